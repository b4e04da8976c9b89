/*
 * Bundles three memory texts into an abstract Runnable; a subclass supplies run(), which reads the
 * fields the constructor stored.
 */
package com.renvania.androtics;

/**
 * One tick's free, cached and buffer memory texts, posted by Memorytab's Timer to the main thread.
 */
public abstract class MemoryUpdate implements Runnable {
    String freeRam;
    String cachedRam;
    String bufferRam;

    public MemoryUpdate(String freeRam, String cachedRam, String bufferRam) {
        this.freeRam = freeRam;
        this.cachedRam = cachedRam;
        this.bufferRam = bufferRam;
    }
}
