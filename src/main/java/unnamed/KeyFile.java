package unnamed;

import okhttp3.HttpUrl;

/**
 * A file to fetch from a controller's web end: its URL, on the app's web port, and the local
 * path it is saved to under the storage folder.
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
        return new KeyFile(parsed.toString(), storageDirPath + "/" + parsed.host() + parsed.encodedPath());
    }
}
