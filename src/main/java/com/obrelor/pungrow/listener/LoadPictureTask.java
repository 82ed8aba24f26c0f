/*
 * One-method callback with no arguments or result, invoked to load a picture.
 */
package com.obrelor.pungrow.listener;

public interface LoadPictureTask {
    void loadPicture();
}
