package unnamed;

public class LabeledValue {
    public String label;

    public LabeledValue(String value, String label) {
        this.label = label;
    }
}
