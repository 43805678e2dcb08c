/*
 * A plain value set as a view's tag to describe a layer, with no logic of its own.
 */
package unnamed;

/**
 * The tag of a layer of the page: which kind of layer it is (Strings.frameLayerName,
 * pageLayerName or popupLayerName), which tells how the controls in it are placed, and its size.
 */
public class LayoutSpec {

    public String kind;
    public int width;
    public int height;
    /**
     * ItemPanel fills left and top with the control's unscaled position, while width and height
     * are already scaled to the screen.
     */
    public int left;
    public int top;
    public boolean clipped;

    public LayoutSpec(String kind, int width, int height, int left, int top, boolean clipped) {
        this.kind = kind;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.clipped = clipped;
    }
}
