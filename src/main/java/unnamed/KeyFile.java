/*
 * Pairs a download URL with the local path it is saved to. create reparses the URL with its port
 * replaced, then names the local file after the last path segment: a path ending in /a/b.json with
 * storage dir d gives d/b.json. A malformed URL makes HttpUrl.get throw.
 */
package unnamed;

import java.util.List;

import okhttp3.HttpUrl;

/**
 * A file to fetch from a controller's web end: its URL, on the app's web port, and the local
 * path it is saved to: the storage folder, under the file's own name.
 */
public class KeyFile {

    public String url;
    public String path;

    public KeyFile(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public static KeyFile create(String url, String storageDirPath) {
        HttpUrl parsed = HttpUrl.get(url).newBuilder().port(AppSettings.getDefaultWebPort()).build();
        List<String> segments = parsed.pathSegments();
        return new KeyFile(parsed.toString(), storageDirPath + "/" + segments.get(segments.size() - 1));
    }
}
