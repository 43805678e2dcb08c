/*
 * Builds the download URL for one file from ServiceBase's clientId and hands a one-item KeyFile
 * list to a new FileSyncClient, which fetches it with the user's credentials. If the KeyFile
 * cannot be built, the client reports ACTION_LOAD_FAILED instead. onStop cancels the client, so a
 * stop before any load does nothing.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one file of the room from the controller's web end into the storage folder, as a
 * session the page can release; the file-sync client reports the result.
 */
public class PageLoader extends ServiceBase {

    public Context context;
    public String user;
    public String password;
    public String storage;
    public String hostKey;
    public FileSyncClient client;

    public PageLoader(Context context, String host, int port, String user, String password, String file,
                      String storage, String hostKey) {
        super(host, port, file, hostKey);
        this.context = context;
        this.user = user;
        this.password = password;
        this.storage = storage;
        this.hostKey = hostKey;
    }

    public void load(String file) {
        String url = Strings.URL_PREFIX + clientId + Strings.URL_SUFFIX + "/" + file;
        // Each call replaces client, so onStop cancels only the latest fetch.
        client = new FileSyncClient(clientId, url, user, password, context, 1, hostKey);
        List<KeyFile> files = new ArrayList<KeyFile>();
        try {
            // KeyFile.create swaps in AppSettings' default web port, whatever port the URL string
            // carries.
            files.add(KeyFile.create(url, storage));
            client.startFetch(files);
        } catch (IOException e) {
            client.report(Strings.ACTION_LOAD_FAILED, null);
        }
    }

    @Override
    public void onStop() {
        if (client != null) {
            client.cancel();
        }
    }
}
