package jalberex.com.jalberex.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import jalberex.com.jalberex.interfaces.ServerResponseListener;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * The converter's API: the app's preferences file, the formats it converts to and the requests it
 * sends.
 */
public class API {

    public static final String PREFERENCE_FILE_NAME = "JALBEREX_PREFERENCES";
    public static final int GET = 0;
    public static final int POST = 1;
    /**
     * Given to errorListener when no HTTP answer came at all.
     */
    public static final int NO_RESPONSE = -1;

    /**
     * The formats_array entries without their spaces.
     */
    public enum Format {
        MP3, MP4, MP4HD
    }

    /**
     * Sends params off the main thread, as a form when method is POST and in the query string
     * otherwise, then calls the listener back on the main thread: with the body on HTTP 200, else
     * with the HTTP code or NO_RESPONSE.
     */
    public static void sendConvertRequest(Context context, final Map<String, String> params, final String url,
                                          final int method, final ServerResponseListener listener) {
        final Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = NO_RESPONSE;
                String body = null;
                try {
                    String query = encode(params);
                    boolean inQuery = method != POST && !query.isEmpty();
                    HttpURLConnection connection = (HttpURLConnection) new URL(inQuery ? url + "?" + query : url).openConnection();
                    if (method == POST) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    }
                    code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                        body = scanner.hasNext() ? scanner.next() : "";
                        scanner.close();
                    }
                } catch (IOException e) {
                    Log.d("API", url + ": " + e);
                }
                final int responseCode = code;
                final String response = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            listener.responseListener(response);
                        } else {
                            listener.errorListener(responseCode);
                        }
                    }
                });
            }
        }).start();
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
