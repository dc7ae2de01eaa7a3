/*
 * Downloads a URL's body as a string on a background thread with OkHttp and reports to a
 * DataDownloadListener on the UI thread. dataStartDownload runs before the request, then
 * dataDownloadedSuccessfully gets the body, or dataDownloadFailed runs when the result is null.
 * The listener must be set before execute, because onPreExecute and onPostExecute call it without
 * a null check.
 */
package com.cylatra.docbaomoi.common;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class GetStringFromURL extends AsyncTask<String, String, String> {

   private String url;
    private DataDownloadListener dataDownloadListener;
    /**
     * A null URL is rejected here. Otherwise a junk parameter with the current time is appended,
     * joined with & when a query already exists: a?x=1 becomes a?x=1&junk=<millis>, and a becomes
     * a?junk=<millis>.
     */
    public GetStringFromURL(String url) throws Exception {
        if (url!=null)
            this.url = url;
        else throw new Exception();

        if(this.url.contains("?"))
            this.url += "&junk=" + String.valueOf(System.currentTimeMillis());
        else
            this.url += "?junk=" + String.valueOf(System.currentTimeMillis());
    }
    public void setDataDownloadListener(DataDownloadListener listener){
        dataDownloadListener= listener;
    }

    @Override
    protected String doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Only the connect timeout is set, to 30 seconds; read and write timeouts keep the
        // client's defaults.
        client.setConnectTimeout(30000, TimeUnit.MILLISECONDS);

        try {
            Response response = client.newCall(request).execute();
            // The body is read before the status check, so an error response's body is consumed
            // and then thrown away.
            String r = response.body().string();
            if (!response.isSuccessful())
                return null;

            return r;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null means the request failed or got an HTTP error status, and is routed to
        // dataDownloadFailed. An empty body still counts as success.
        return null;
    }

    @Override
    protected void onPreExecute() {
        dataDownloadListener.dataStartDownload();
    }

    @Override
    protected void onPostExecute(String str) {
        if(str == null){
            dataDownloadListener.dataDownloadFailed();
        }
        else {
            dataDownloadListener.dataDownloadedSuccessfully(str);
        }
    }
    public interface DataDownloadListener{

        void dataDownloadedSuccessfully(String json);
        void dataDownloadFailed();
        void dataStartDownload();
    }
}
