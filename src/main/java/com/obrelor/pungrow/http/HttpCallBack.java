package com.obrelor.pungrow.http;

/**
 * <p>==================================</p>
 * <p>get data from service result : CallBack Result </p>
 */
public abstract class HttpCallBack<Result> {

    public void onPreExecute() {

    }

    public Result doInPreBackground() {
        return null;
    }

    public void onPreResult(Result result) {

    }

    /**
     * Receives null when the status isn't 200 or the body can't be read or parsed.
     */
    public abstract void onResult(Result result);

    public abstract void onException(Exception e);

}
