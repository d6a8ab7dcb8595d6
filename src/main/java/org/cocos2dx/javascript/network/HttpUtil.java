/*
 * Provides blocking HTTP helpers built on HttpURLConnection, plus two image loaders that run on
 * background threads. GetJson appends form-encoded parameters to the URL. httpPost sends them as a
 * form body. Both accept gzip, decompress it when the response says so, and return the body as a
 * String, or an empty or message string on failure. getPostString is the shared encoder for the
 * POST body. The loadImage variants fetch on a new thread, decode a Bitmap and post it to the UI
 * thread, either into an ImageView or to a callback. The two String methods block on network I/O,
 * so callers run them off the main thread.
 */
package org.cocos2dx.javascript.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpUtil {
    /**
     * This is used only as the connect timeout, 60 000 ms. The image loaders use their own 10 000
     * ms value.
     */
    public static final int DEFAULT_TIMEOUT = 60 * 1000; // timeout
    public static final int NET_CODE_SUCCESS = 1;

    /**
     * HTTP GET method
     *
     * @param url    URL
     * @param params parameters
     */
    public static String GetJson(String url, HashMap<String, String> params) {
        // Every exception, and every non-200 response handled inside the private overload, ends up
        // as an empty String, so callers cannot tell failure apart from an empty body.
        try {
            return GetJson(url, true, params);
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * HTTP GET method
     *
     * @param url    URL
     * @param params parameters
     */
    private static String GetJson(String url, boolean gzip, HashMap<String, String> params) throws Exception {
        String result = "";

        HttpURLConnection connection = null;
        InputStream in = null;
        BufferedInputStream bin = null;
        try {
            // parse URL and params
            StringBuilder strUrl = new StringBuilder(url + "?");
            // Keys and values are form-encoded in UTF-8, in the map's iteration order. For example,
            // {a=1, b=2} builds "url?a=1&b=2&" before the last character is trimmed.
            for (String key : params.keySet()) {
                strUrl.append(URLEncoder.encode(key, "UTF-8"));
                strUrl.append('=');
                strUrl.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                strUrl.append('&');
            }
            // Removing the last character strips the trailing '&'. With an empty map it strips the
            // '?' instead, leaving the bare URL.
            strUrl.deleteCharAt(strUrl.length() - 1);
            url = strUrl.toString();

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset", "UTF-8"); // set charset
            if (gzip) {
                // set compress
                connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            }
            connection.setConnectTimeout(DEFAULT_TIMEOUT); // set timeout

            // Only HTTP 200 is read. Any other status leaves result as "".
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                boolean isGzipFormat = false;
                String encoding = connection.getContentEncoding();
                // The response is decompressed only when the server's Content-Encoding names gzip,
                // whatever encodings were requested.
                if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                    isGzipFormat = true;
                }
                // read data including data compress
                in = connection.getInputStream();
                BufferedReader reader;
                if (isGzipFormat) {
                    // The gzip branch builds its InputStreamReader without a charset, so it
                    // decodes with the platform default. The plain branch decodes as UTF-8.
                    bin = new BufferedInputStream(new GZIPInputStream(in));
                    reader = new BufferedReader(new InputStreamReader(bin));
                } else {
                    reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                }
                StringBuilder builder = new StringBuilder();
                char buf[] = new char[1024];
                int len;
                // The body is read in 1024-char chunks until end of stream, so line breaks are
                // kept, unlike httpPost.
                while ((len = reader.read(buf)) != -1) {
                    builder.append(new String(buf, 0, len));
                }
                result = builder.toString();
                reader.close();
                in.close();
                if (bin != null) {
                    bin.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown to the public GetJson, which turns it into "".
            throw e;
        } finally {
            // disconnect runs on every path. The streams are closed only on the success path.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * POST
     *
     * @param strURL URL
     * @param params parameters
     * @return data
     */
    public static String httpPost(String strURL, Map<String, String> params) {
        HttpURLConnection connection = null;
        DataOutputStream out = null;
        BufferedReader reader = null;
        String result = "";
        try {
            connection = (HttpURLConnection) new URL(strURL).openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(DEFAULT_TIMEOUT); // set timeout

            connection.setRequestMethod("POST"); // set POST
            connection.setUseCaches(false); // do not use cache
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate"); // set gzip compress
            connection.setRequestProperty("connection", "Keep-Alive"); // set retain connection

            // The output stream is opened after connect(), and all request properties must be set
            // before this point.
            connection.connect();
            out = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, which is safe because getPostString
            // form-encodes to ASCII. The body is written before getResponseCode, because reading
            // the status completes the request.
            out.writeBytes(getPostString(params));
            out.flush();
            // connect success
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // A non-200 status returns a readable failure message containing the code instead
                // of the body; a 404, for example, ends with "responseCode = 404".
                return "连接失败 responseCode = " + responseCode;
            }
            boolean isGzipFormat = false;
            String encoding = connection.getContentEncoding();
            if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                isGzipFormat = true;
            }
            // read data including data compress
            InputStream in = connection.getInputStream();
            if (isGzipFormat) {
                BufferedInputStream bis = new BufferedInputStream(new GZIPInputStream(in));
                reader = new BufferedReader(new InputStreamReader(bis));
            } else {
                reader = new BufferedReader(new InputStreamReader(in));
            }

            String line;
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "";
            // Socket errors and timeouts return a timeout message. Any other exception returns "",
            // the same value as an empty successful body.
            if (e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
                msg = "连接超时";
            }
            return msg;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * get POST string
     *
     * @param params parameters
     * @return string
     */
    private static String getPostString(Map<String, String> params) throws UnsupportedEncodingException {
        // Null and empty maps both produce an empty body. For an empty map the length check below
        // skips the trim.
        if (params == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        for (String key : params.keySet()) {
            buf.append(URLEncoder.encode(key, "UTF-8"));
            buf.append('=');
            buf.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            buf.append('&');
        }
        // This guard stops deleteCharAt(-1) when nothing was appended.
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    public static void loadImage(final Activity activity, final ImageView imageView, String url) {

        // A new thread is started for every call, and the ImageView is touched only inside
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    // Non-200 responses and IOExceptions are dropped silently, leaving the
                    // ImageView unchanged. decodeStream returns null for data it cannot decode,
                    // and that null is set on the view.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        final Bitmap bitmap = BitmapFactory
                                .decodeStream(inputStream);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                        // The stream is closed after the UI update is queued, not after the bitmap
                        // has been shown. This is fine because the bitmap has already been fully
                        // decoded.
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }).start();

    }

    public interface LoadImageCallback{
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Success is delivered on the UI thread. The null delivered on a failed status or an
     * IOException is called directly on the worker thread, so the callback must not assume it is
     * on the UI thread.
     */
    public static void loadImage(final Activity activity,final String url, final LoadImageCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        final Bitmap bitmap = BitmapFactory
                                .decodeStream(inputStream);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null){
                                    callback.onBitmap(bitmap);
                                }
                            }
                        });
                        inputStream.close();
                    }else{
                        if(callback != null){
                            callback.onBitmap(null);
                        }
                    }
                } catch (IOException e) {
                    if(callback != null){
                        callback.onBitmap(null);
                    }
                }
            }
        }).start();

    }
}
