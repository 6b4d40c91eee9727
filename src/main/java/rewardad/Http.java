/*
 * Runs an HTTP request on a new background thread and reports the response body or an error code
 * through Callback. get is the only public entry and uses GET. The callback runs on that worker
 * thread, not on the caller's thread.
 */
package rewardad;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http
{
    public enum ErrorCode {
        OK,
        HttpFail,
        HttpBackFail,
    }

    public interface Callback{
        void success(String response);
        void fail(ErrorCode result);
    }

    public static void get(String url, Callback callback) {
        request("GET", url, callback);
    }


    private static void request(final String method, final String strUrl, final Callback cb) {
        Thread sThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    URL url = new URL(strUrl);
                    HttpURLConnection conn =
                            (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod(method);
                    // Connect and read each give up after 5000 ms; a timeout throws and ends in
                    // HttpFail.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = null;
                    // Any status other than 200 leaves the stream null, so the request ends in
                    // HttpBackFail.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                    }
                    // Read before disconnecting, which closes the stream.
                    String ret = is != null ? streamToString(is) : null;
                    conn.disconnect();

                    if (ret != null) {
                        cb.success(ret);
                    } else {
                        cb.fail(ErrorCode.HttpBackFail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Bad URLs, timeouts and I/O errors all land here as HttpFail.
                    cb.fail(ErrorCode.HttpFail);
                }
            }
        });
        sThread.start();
    }

    private static String streamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // Lines are appended without separators and the result is trimmed, so a body a\nb\n
        // becomes ab; an empty 200 body gives an empty string and still counts as success.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString().trim();
    }
}
