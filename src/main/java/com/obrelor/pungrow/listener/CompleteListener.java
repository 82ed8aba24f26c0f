package com.obrelor.pungrow.listener;

/**
 * <p>==================================</p>
 * <p>  完成监听 </p>
 */

public interface CompleteListener {

    /**
     * RecordManager passes the composed video path; fail() is called when that path is null or
     * empty.
     */
    void success(String path);

    void fail();

}
