/*
 * Mutable pair of a value string and a label string.
 */
package unnamed;

public class LabeledValue {
    public String value;
    public String label;

    public LabeledValue(String value, String label) {
        this.value = value;
        this.label = label;
    }
}
