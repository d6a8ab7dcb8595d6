/*
 * Runs GET requests off the main thread with AsyncTask and returns the response text to an
 * optional callback on the UI thread. get() creates a GetRequest. Its doInBackground calls
 * HttpUtil.GetJson, which never throws and returns "" on failure, and onPostExecute passes that
 * String to onGot. Cancellation is reported through onCancel. The class also holds the result code
 * and endpoint URLs shared with the ad code.
 */
package org.cocos2dx.javascript.network;

import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.Executors;

public class STaskTool {
    public static final int SUCCESS = 1;
    public static final String URL_BASE_AD = "https://ad.adservice.example/api";
    public static final String URL_BASE_SERVER = "https://box.userlog.example/api/";

    public static final String URL_GET_AD_CONFIG = URL_BASE_AD + "/v2/advertising/get-by-channel";
    public static final String URL_USER_LOG_AD = URL_BASE_SERVER + "saveUserLog";

    /**
     * Callback
     */
    public interface RequestCallback {
        void onGot(String response);
        void onProgress(Integer progress);
        void onCancel(String reason);
    }

    /**
     * GET task
     */
    public static class GetRequest extends AsyncTask<Void, Integer, String> {

        /**
         * Each task owns its parameters, callback and URL, and a task can run only once, so each
         * request needs a new GetRequest.
         */
        private HashMap<String, String> params;
        private RequestCallback callback;
        private String url;


        public GetRequest(HashMap<String, String> params,RequestCallback callback,String url) {
            this.params = params;
            this.callback = callback;
            this.url = url;
        }

        @Override
        protected String doInBackground(Void[] id) {
            // GetJson iterates params.keySet(), so a null map is replaced with an empty one, which
            // yields the bare URL.
            if(params == null){
                params = new HashMap<>();
            }
            return HttpUtil.GetJson(url, params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // onGot runs on the UI thread and receives "" for any failure, because GetJson
            // swallows errors.
            super.onPostExecute(s);
            if (callback != null) {
                callback.onGot(s);
            }
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            super.onProgressUpdate(values);
            if (callback != null) {
                // Only the first progress value is forwarded.
                callback.onProgress(values[0]);
            }
        }

        @Override
        protected void onCancelled(String s) {
            // AsyncTask's default onCancelled(result) would call onCancelled(), which reports null
            // first, so it is not called: callback.onCancel hears once, with s.
            if (callback != null) {
                callback.onCancel(s);
            }
        }

        @Override
        protected void onCancelled() {
            // This also reports cancellation, but with a null reason.
            super.onCancelled();
            if (callback != null) {
                callback.onCancel(null);
            }
        }
    }

    /**
     * GET
     */
    public static void get(String url,HashMap<String, String> params, RequestCallback callback) {

        // A new cached thread pool is created for each call, so requests run in parallel rather
        // than on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GetRequest(params, callback,url).executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            // Before Honeycomb, execute() uses the platform default executor.
            new GetRequest(params, callback,url).execute();
        }
    }
}
