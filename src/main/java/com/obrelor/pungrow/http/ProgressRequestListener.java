/*
 * Callback reporting upload progress: bytes written, total length, completion.
 */
package com.obrelor.pungrow.http;

/**
 * <p>==================================</p>
 * <p>实现注册上传监听 </p>
 */

public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
