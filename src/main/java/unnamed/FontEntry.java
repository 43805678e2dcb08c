/*
 * A plain pair of strings: the name a control asks for, and the archive entry that holds the
 * font's file.
 */
package unnamed;

/**
 * A font of a resource package: the name controls use and its file in the archive.
 */
public class FontEntry {

    public String name;
    public String fileName;

    public FontEntry(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }
}
