/*
 * Downloads a list of files over HTTPS on an AsyncTask background thread and reports one
 * DownloadResult to a listener. Static state is shared by all tasks: the client key store loaded
 * by initKeyStore, and the session cookie and per-host cookie map. The constructor stores the auth
 * token as the cookie before createClient reads it, which decides whether a client certificate is
 * offered. doInBackground enqueues one asynchronous call per KeyFile, then polls until every
 * response is recorded or the task is cancelled. Callbacks write each body, or a captured cookie,
 * to the KeyFile path, and onPostExecute hands the result to the listener once.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import com.ralmetix.control.util.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Runs once per instance; the input parameters and the String result are unused, since the outcome
 * travels through the result field.
 */
public class DownloadTask extends AsyncTask<String, Void, String> {
    public static InputStream certStream;
    public static KeyStore keyStore;
    public static KeyManagerFactory keyManagerFactory;
    public static String tag = DownloadTask.class.getSimpleName();
    public DownloadListener listener;
    /**
     * Stays null until a failure callback sets it or the wait loop in executeRequests fills in a
     * 200 result.
     */
    public DownloadResult result;
    public String url = "", username = "", password = "";
    /**
     * Its size is the target count for the wait loop in executeRequests.
     */
    public List<KeyFile> requests = new ArrayList<>();
    /**
     * Keyed by KeyFile url; successful entries hold responses already closed by
     * saveResponseToFile, so only their status and headers remain usable.
     */
    public Map<String, Response> responses = new HashMap<>();
    /**
     * Set by cancel() and by failing callbacks on OkHttp threads; it ends the wait loop and makes
     * later failures be ignored.
     */
    public boolean cancelled = false;
    public Lock lock = new ReentrantLock();
    /**
     * Maps a lowercased host to the cookie segment captured from that host's response.
     */
    public static Map<String, String> cookies = new HashMap<>();
    /**
     * Starts as the constructor's auth token and is replaced by a captured cookie; while it is
     * empty, responses are scanned for a cookie instead of a client certificate being offered.
     */
    public static String cookie = "";
    /**
     * Kept as a builder; enqueueRequests builds a fresh client from it for every request.
     */
    public final OkHttpClient.Builder client;

    public DownloadTask(String url, String username, String password, List<KeyFile> keyFiles, DownloadListener listener, String authToken) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.requests.addAll(keyFiles);
        this.listener = listener;
        // This must happen before createClient below, which reads the static cookie to choose
        // between presenting the client key or none.
        DownloadTask.cookie = authToken;

        Interceptor headerInterceptor = chain -> {
            Request request = chain.request();
            request = request.newBuilder().addHeader(Strings.REQUEST_HEADER_NAME, Strings.REQUEST_HEADER_VALUE).build();
            return chain.proceed(request);
        };

        // These timeouts replace the 5-second defaults set in createClient: 10 seconds to connect
        // and write, 30 to read.
        this.client = createClient().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).cache(null)
                .addInterceptor(headerInterceptor).readTimeout(30, TimeUnit.SECONDS);

        // The built client is discarded; the authenticator added next still applies because every
        // later call builds from this same builder.
        client.build();

        // On a 401, retries with Basic credentials from the constructor arguments. responseCount
        // is 1 for the first reply, so after a first 401 (count 1) and a second (count 2) it
        // retries, and on the third (count 3) it returns null and the 401 is delivered.
        client.authenticator((route, response) -> {
            if (responseCount(response) >= 3) {
                return null;
            }
            String credential = Credentials.basic(username, password);
            return response.request().newBuilder().header("Authorization", credential).build();
        });
    }

    /**
     * Must run before a task is constructed for the client key to be used. The given password is
     * hashed before it opens the PKCS12 store, and the key itself is read with an empty password.
     * Each failure is only printed, which can leave keyStore set while keyManagerFactory is still
     * null.
     */
    public static void initKeyStore(InputStream stream, String password) {
        certStream = stream;
        try {
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(certStream, HashUtils.hash(password).toCharArray());
            keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, "".toCharArray());
        }catch (KeyStoreException e) {
            e.printStackTrace();
        }catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }catch (CertificateException e) {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a builder whose TLS layer accepts a server only if its leaf certificate is not
     * expired and appears in the accepted-certificate list, with 5-second timeouts that callers
     * may override.
     */
    public static OkHttpClient.Builder createClient() {
        try {
            final X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) { }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        // Only the leaf certificate's validity dates are checked; the rest of the
                        // chain is not examined.
                        chain[0].checkValidity();
                    } catch (CertificateExpiredException e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                    catch (CertificateNotYetValidException e) {
                        // A certificate that is not yet valid is still accepted
                    }
                    catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                    // Only a certificate the user accepted for a controller is trusted.
                    if (!isAccepted(chain[0], "")) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };

            final SSLContext ssl = SSLContext.getInstance("SSL");

            // The client key is offered only when a cookie or auth token is present and
            // initKeyStore produced a key manager factory.
            if(!cookie.isEmpty() && keyManagerFactory != null) {
                ssl.init(keyManagerFactory.getKeyManagers(), new X509TrustManager[] { trustManager }, new SecureRandom());
            } else {
                ssl.init(null, new X509TrustManager[]{ trustManager }, new java.security.SecureRandom());
            }

            final SSLSocketFactory factory = ssl.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).cache(null);
            builder.sslSocketFactory(factory, trustManager);
            // The host must present the certificate the user accepted for it.
            builder.hostnameVerifier((hostname, sslSession) -> {
                try {
                    // Host and certificate must match the same accepted entry; any exception, such
                    // as a session without peer certificates, rejects the connection.
                    return isAccepted(sslSession.getPeerCertificates()[0], hostname);
                } catch (Exception e) {
                    return false;
                }
            });
            return builder;

        } catch (Exception e) {
            // Any setup failure in the TLS context surfaces as an unchecked exception from the
            // constructor.
            throw new RuntimeException(e);
        }
    }

    /**
     * Whether the certificate is one the user accepted, as FileSyncClient records it: for the host,
     * or for any host when the host is empty.
     */
    public static boolean isAccepted(Certificate certificate, String host) throws CertificateException {
        try {
            // The certificate is matched by the SHA-256 digest of its DER encoding. For host
            // "dev.local" the search text is "\ndev.local x509-sha256 <hex>\n"; with an empty host
            // it is just " x509-sha256 <hex>\n", matching that digest on any line.
            String line = " x509-sha256 " + HashUtils.hex(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())) + "\n";
            // The leading newline lets the first recorded line match, and lowercasing both sides
            // makes host and hex comparisons case-insensitive.
            return ("\n" + FileSyncClient.knownCertificates()).toLowerCase().contains(((host.isEmpty() ? "" : "\n" + host) + line).toLowerCase());
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        }
    }

    /**
     * Reports the path both through MediaScannerConnection and through the scan-file broadcast.
     */
    public static void scanMediaFile(File file, Context ctx) {
        MediaScannerConnection.scanFile(ctx, new String[]{ file.getPath() }, null, null);
        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Only sets the flag: calls already enqueued keep running, but the wait loop stops and
     * onPostExecute fires.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Blocks the background thread, polling every 100 ms until each request has a recorded
     * response or the task is cancelled.
     */
    public void executeRequests(List<KeyFile> keyFiles, String username, String password) {
        enqueueRequests(keyFiles, username, password);

        while (responses.size() < requests.size() && !cancelled) {
            // Wait until every response has arrived or the task is cancelled
            try {Thread.sleep(100);}catch (Exception e) {}
        }

        // A failure callback or a build error may already have set the result; it is kept, and
        // only a full, uncancelled run reaches this 200 default.
        if(result == null) {
            result = new DownloadResult(200, keyFiles, responses);
        }
    }

    /**
     * Counts this response plus every prior response in its redirect or auth chain, so a first
     * reply gives 1 and a reply after two retries gives 3.
     */
    public final int responseCount( Response response) {
        int result = 1;
        while( ( response = response.priorResponse() ) != null ) {
            result++;
        }
        return result;
    }

    /**
     * The KeyFile path must contain '/', since the directory is everything before its last slash;
     * without one, substring throws.
     */
    public void saveResponseToFile(Response okHttpResponse) {
        Context ctx = App.getAppContext();
        String filePath = ((KeyFile)okHttpResponse.request().tag()).path;
        String fileDirectory = filePath.substring(0, filePath.lastIndexOf('/'));
        File directory = new File(fileDirectory);

        if(!directory.exists()) {
            directory.mkdirs();
            scanMediaFile(directory, ctx);
        }

        Headers responseHeaders = okHttpResponse.headers();

        // Headers are scanned only while no cookie is known; the first ';'-separated segment
        // starting with the cookie prefix is stored for this host and globally.
        if(cookie.isEmpty()) {
            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                if (responseHeaders.name(i).compareToIgnoreCase(Strings.COOKIE_HEADER_NAME) == 0) {
                    String[] cookies = responseHeaders.value(i).split(";");
                    for (String cookie : cookies) {
                        if (cookie.startsWith(Strings.COOKIE_PREFIX)) {
                            DownloadTask.cookies.put(okHttpResponse.request().url().host().toLowerCase(), cookie);
                            DownloadTask.cookie = cookie;
                            break;
                        }
                    }
                }

                // The cookie header carries the session, so it is kept out of the log
                if (responseHeaders.name(i).compareToIgnoreCase(Strings.COOKIE_HEADER_NAME) != 0) {
                    System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }

                // Once a cookie is known, the file receives the cookie text instead of the body
                // and the response is closed unread, so headers after it are not printed.
                if(!cookie.isEmpty()) {
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
                        writer.write(cookie);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    okHttpResponse.close();
                    return;
                }

            }
        }

        // Otherwise the body is streamed to the file in reads of up to 8 KiB; emitCompleteSegments
        // writes full segments as they fill and flush writes the remainder.
        ResponseBody body = okHttpResponse.body();

        BufferedSource bufferedSource = body.source();

        File file = new File(filePath);

        try {
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
            Buffer sink = bufferedSink.buffer();
            long bufferSize = 8 * 1024;

            while (bufferedSource.read(sink, bufferSize) != -1) {
                bufferedSink.emitCompleteSegments();
            }

            bufferedSink.flush();
            bufferedSink.close();
            bufferedSource.close();
        } catch (IOException e) {
        } finally {
            // An IOException is swallowed, so the file may be partial, but the response is always
            // closed here.
            okHttpResponse.close();
        }
    }

    /**
     * Each request bypasses caches and is tagged with its KeyFile so callbacks can recover the
     * path and url. Any exception while building, such as a bad url, cancels the task with result
     * code -1.
     */
    public void enqueueRequests(List<KeyFile> keyFiles, String username, String password) {
        try {
            for (KeyFile keyFile : keyFiles) {
                Request.Builder builder = new Request.Builder()
                        .cacheControl(new CacheControl.Builder().noCache().noStore().build())
                        .url(keyFile.url).tag(keyFile);

                if (cookies.containsKey(url.split("/")[2].toLowerCase())) {
                    if(!cookie.isEmpty()) {
                        builder.addHeader("cookie", cookies.get(url.split("/")[2].toLowerCase()));
                    }
                }

                Request okHttpRequest = builder.build();

                // A new client is built from the shared builder for each request, and the calls
                // run concurrently on OkHttp's threads.
                client.build().newCall(okHttpRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException exception) {
                        // Only the first failure sets result -1; later failures, or failures after
                        // cancellation, are ignored.
                        if (!cancelled) {
                            exception.printStackTrace();
                            cancelled = true;
                            result = new DownloadResult(-1, keyFiles, responses);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response okHttpResponse) throws IOException {
                        // The file is written before the response is recorded, so the wait loop
                        // ends only after every successful body is on disk.
                        if(okHttpResponse.isSuccessful()) {
                            KeyFile keyFile = (KeyFile) okHttpResponse.request().tag();
                            saveResponseToFile(okHttpResponse);
                            lock.lock();
                            responses.put(keyFile.url, okHttpResponse);
                            lock.unlock();
                        } else {
                            // A non-success status records the response, cancels the task and
                            // reports that HTTP code as the result.
                            KeyFile keyFile = (KeyFile) okHttpResponse.request().tag();
                            responses.put(keyFile.url, okHttpResponse);
                            okHttpResponse.close();
                            cancelled = true;
                            result = new DownloadResult(okHttpResponse.code(), keyFiles, responses);
                            throw new IOException("Unexpected code " + okHttpResponse);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A request that cannot be built ends the task as a failed connection would.
            cancelled = true;
            result = new DownloadResult(-1, keyFiles, responses);
        }
    }

    @Override
    public String doInBackground(String... args) {
        try {
            // Cleared so the wait loop counts only this run's responses; exceptions are swallowed
            // and the outcome is read from the result field.
            responses.clear();
            executeRequests(requests, username, password);
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void onPostExecute(String result) {
        // This method is executed in the UIThread with access to the result of the long running task
        if (listener != null) {
            // Delivers the result once, then drops the listener and requests, so the task cannot
            // be run again.
            listener.onDownloadComplete(this.result);
            listener = null;
            requests.clear();
            requests = null;
        }
    }
}
