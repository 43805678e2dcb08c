/*
 * A plain holder for a download's outcome code, the files it covered and the responses keyed by
 * text. FileSyncClient singles out code 401 among the failure codes and reports it as an auth
 * rejection.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * How a download ended: 200 when every file came, -1 when the connection failed, otherwise the
 * HTTP code of the failed response.
 */
public class DownloadResult {

    public int code;
    public List<KeyFile> files;
    public Map<String, Response> responses;

    public DownloadResult(int code, List<KeyFile> files, Map<String, Response> responses) {
        this.code = code;
        this.files = files;
        this.responses = responses;
    }
}
