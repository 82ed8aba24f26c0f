/*
 * Runs one OkHttp request on an AsyncTask background thread and returns a typed result to an
 * HttpCallBack. The callback's onPreExecute runs first. On status 200 the task reads the string at
 * Data.Data in the JSON body and hands it to the subclass's dealWithMsgInBackground. onPostExecute
 * then passes that result to the callback's onResult on the UI thread. Any other status, or any IO
 * or JSON failure, gives onResult null.
 */
package com.obrelor.pungrow.http;

import android.os.AsyncTask;

import com.obrelor.pungrow.manager.HttpManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpTask<Result> extends AsyncTask<Request, Void, Result> {

    private OkHttpClient okHttpClient;

    private HttpCallBack<Result> httpCallBack;

    public HttpTask(OkHttpClient okHttpClient, HttpCallBack<Result> httpCallBack) {
        this.okHttpClient = okHttpClient;
        this.httpCallBack = httpCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (httpCallBack != null) {
            httpCallBack.onPreExecute();
        }
    }

    @Override
    protected Result doInBackground(Request... params) {
        Result result = null;
        // execute must be given at least one request, and only the first one is sent.
        Call call = okHttpClient.newCall(params[0]);
        try {
            Response response = call.execute();
            if (response.code() == HttpManager.CODE_SUCCESS) {
                String jsonData = response.body().string();
                JSONObject json = new JSONObject(jsonData);
                // A body like {"Data":{"Data":"[...]"}} yields the inner string, which must itself
                // be a string that the subclass parses again.
                String msg = json.getJSONObject("Data").getString("Data");
                result = dealWithMsgInBackground(msg);
            } else {
                // Close the unread response so its connection goes back to the pool.
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * deal response msg in background(doInBackground) and encapsulated into the Result
     *
     * @param msg response msg
     */
    public abstract Result dealWithMsgInBackground(String msg) throws JSONException;

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (httpCallBack != null) {
            // Failures reach the callback as a null result here, not through onException.
            httpCallBack.onResult(result);
        }
    }
}
