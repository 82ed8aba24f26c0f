package com.obrelor.pungrow.listener;

/**
 * <p>==================================</p>
 * <p>修改 View 大小监听 </p>
 */

public interface ChangeSizeListener {

    /**
     * Receives the width and height to apply to a View.
     */
    void changeSize(int width, int height);
}
