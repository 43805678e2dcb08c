/*
 * Downloads a list of files from a controller, but only after checking that the certificate it
 * presents is one the user has accepted. startFetch creates the target folders and builds a
 * DownloadTask. On a background thread it then reads the certificate's SHA-256 fingerprint and
 * looks it up in a private file of known certificates. An unknown fingerprint stops the fetch with
 * a new-host-key broadcast; a known one lets the task run on the main thread, and
 * onDownloadComplete turns its result into one more broadcast. The volatile cancelled flag, read
 * on both threads, silences all later reports and keeps the task from starting.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.ralmetix.control.util.App;

import okhttp3.HttpUrl;

/**
 * Fetches files from one controller's web end through DownloadTask, and reports each outcome to
 * the add-room wizard and the page as a local broadcast carrying the host and the request type. Before the
 * first request it checks the controller's certificate against the certificates the user has
 * accepted; an unknown one is reported as a new host key.
 */
public class FileSyncClient implements DownloadListener {

    /**
     * The name of the file inside the private trust folder; it holds one accepted certificate line
     * per line.
     */
    public static String KNOWN_CERTIFICATES = "knowncerts";

    public String host;
    public String url;
    public String user;
    public String password;
    public Context context;
    public int requestType;
    public String token;
    public DownloadTask task;
    /**
     * Written by cancel on any thread and read on the check thread and the main thread, which is
     * why it is volatile.
     */
    public volatile boolean cancelled = false;

    public FileSyncClient(String host, String url, String user, String password, Context context, int requestType, String token) {
        this.host = host;
        this.url = url;
        this.user = user;
        this.password = password;
        this.context = context;
        this.requestType = requestType;
        this.token = token;
    }

    /**
     * Throws before any network work if a folder cannot be made, and in that case no thread is
     * started.
     */
    public void startFetch(final List<KeyFile> files) throws IOException {
        for (KeyFile file : files) {
            File folder = new File(file.path).getParentFile();
            // A folder that already exists passes; mkdirs also creates any missing parents.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
        }
        // The task is stored before the thread starts, so cancel can reach it at once.
        task = new DownloadTask(url, user, password, files, this, token);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Android does not allow socket work on the main thread, so the handshake runs on its own
        // thread and only task.execute is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fingerprint;
                try {
                    // The certificate comes from the first file's host and port, or from the base
                    // url when the list is empty. Any failure, including a url HttpUrl cannot
                    // parse, is reported as a closing connection.
                    fingerprint = fingerprint(HttpUrl.get(files.isEmpty() ? url : files.get(0).url));
                } catch (Exception e) {
                    report(AppStrings.ACTION_TUNNEL_SOCKET_CLOSING, null);
                    return;
                }
                // The stored form is the host, a fixed label and the fingerprint, e.g. "room1
                // x509-sha256 0A:1B:...". The whole file is searched as text for it. Because the
                // host is part of the line, the same certificate reached under another host
                // address counts as new.
                String line = host + " x509-sha256 " + fingerprint;
                if (!knownCertificates().contains(line)) {
                    report(AppStrings.ACTION_TUNNEL_HOST_KEY_NEW, new Intent()
                            .putExtra(Strings.EXTRA_HOST_KEY_TOKEN, line).putExtra(Strings.EXTRA_FINGERPRINT, fingerprint));
                    return;
                }
                report(AppStrings.ACTION_HOST_KEY_CHECKED, new Intent().putExtra(Strings.EXTRA_KEY_CHECK_RESULT, Strings.KEY_CHECK_OK));
                // Checked again on the main thread, so a cancel that arrives between the check and
                // this post still keeps the task from running.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            task.execute();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The flag is set before the task is cancelled, so any report the task makes while stopping is
     * already dropped.
     */
    public void cancel() {
        cancelled = true;
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void onDownloadComplete(DownloadResult result) {
        // For example, code 200 with one file reports that file's path, 200 with an empty list
        // reports an empty path, and 404 falls through to the wrong-panel branch.
        if (result.code == 200) {
            String path = result.files.isEmpty() ? "" : result.files.get(0).path;
            report(AppStrings.ACTION_TUNNEL_CONNECTION_COMPLETE, new Intent().putExtra(Strings.EXTRA_FILE_PATH, path));
        } else if (result.code == 401) {
            report(AppStrings.ACTION_TUNNEL_AUTH_REJECT, null);
        } else if (result.code == -1) {
            report(AppStrings.ACTION_TUNNEL_SOCKET_CLOSING, null);
        } else {
            report(AppStrings.ACTION_TUNNEL_WRONG_PANEL, null);
        }
    }

    /**
     * Every broadcast goes through here, so once cancelled is set nothing more is sent, including
     * results already on their way.
     */
    public void report(String action, Intent extras) {
        if (cancelled) {
            return;
        }
        Intent intent = new Intent(action);
        if (extras != null) {
            // The caller's extras go in first; the connection id, request type and category added
            // after them win on a clash.
            intent.putExtras(extras);
        }
        intent.putExtra(AppStrings.EXTRA_CONNECTION_ID, host);
        intent.putExtra(AppStrings.EXTRA_REQUEST_TYPE, requestType);
        // The page hears only the transfers of its own category, and a finished one as status 0.
        intent.putExtra(Strings.EXTRA_CATEGORY, Strings.CATEGORY_CONTROL);
        if (action.equals(AppStrings.ACTION_TUNNEL_CONNECTION_COMPLETE)) {
            intent.putExtra(AppStrings.EXTRA_STATUS, 0);
        }
        // A local broadcast is delivered only within this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The SHA-256 fingerprint of the certificate the web end presents.
     */
    public static String fingerprint(HttpUrl url) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        // This trust manager accepts any chain, so the handshake completes whatever the
        // certificate; acceptance is decided afterwards, when startFetch compares the fingerprint
        // with the known list.
        ssl.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, new SecureRandom());
        try (SSLSocket socket = (SSLSocket) ssl.getSocketFactory().createSocket()) {
            // Both connecting and reading the handshake are limited to 5000 ms, so an unreachable
            // controller fails fast instead of holding the check thread. HttpUrl.port() gives the
            // scheme's default port when the url names none.
            socket.connect(new InetSocketAddress(url.host(), url.port()), 5000);
            socket.setSoTimeout(5000);
            socket.startHandshake();
            // Index 0 is the certificate of the server itself, the first one in the chain it sent.
            byte[] encoded = socket.getSession().getPeerCertificates()[0].getEncoded();
            // Hex pairs joined by colons, as HashUtils.hex writes them.
            return HashUtils.hex(MessageDigest.getInstance("SHA-256").digest(encoded));
        }
    }

    public static File knownCertificatesFile() {
        return new File(App.getAppContext().getDir(Strings.TRUST_DIR, Context.MODE_PRIVATE), KNOWN_CERTIFICATES);
    }

    public static String knownCertificates() {
        File file = knownCertificatesFile();
        // With no file yet nothing is known, so every first contact reports a new host key.
        return file.exists() ? ExternalStorageHelper.readFile(file) : "";
    }

    /**
     * Trusts the certificate of a new host key report from now on.
     */
    public static void acceptHostKey(String line) {
        knownCertificatesFile().getParentFile().mkdirs();
        // Opened in append mode, so earlier lines are kept. If the write fails the error is only
        // printed, and the next fetch reports the key as new again.
        try (FileWriter writer = new FileWriter(knownCertificatesFile(), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
