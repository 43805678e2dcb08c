/*
 * build writes the path into the held card and returns that same card, so repeated calls overwrite
 * linkUrl.
 */
package unnamed;

/**
 * Gives the card of one panel of a room's panel list, with the path its layout lies at.
 */
public class ResourceHandler {

    public CardItem item;

    public ResourceHandler(CardItem item) {
        this.item = item;
    }

    public CardItem build(String path) {
        item.linkUrl = path;
        return item;
    }
}
