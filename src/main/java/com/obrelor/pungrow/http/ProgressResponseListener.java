/*
 * Callback reporting response read progress: bytes read, total length, completion.
 */
package com.obrelor.pungrow.http;

/**
 * <p>==================================</p>
 * <p>每一次响应体读取完成后，将会响应注册在其中的回调函数 </p>
 */

public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
