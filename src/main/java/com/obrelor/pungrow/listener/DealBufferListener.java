package com.obrelor.pungrow.listener;

import java.nio.ByteBuffer;

/**
 * <p>==================================</p>
 * <p> 处理 buffer 监听</p>
 */

public interface DealBufferListener {
    /**
     * Receives a ByteBuffer for the implementer to process.
     */
    void dealWithBuffer(ByteBuffer buffer);
}
