/*
 * Holds one decoded GIF frame bitmap and its delay, linked to the following frame through
 * nextFrame.
 */
package com.melvetro.gc.widget;

import android.graphics.Bitmap;

/**
 * gif每帧的信息
 */
public class GifFrame {
    public GifFrame(Bitmap im, int del) {
        image = im;
        delay = del;
    }
    public Bitmap image;
    public int delay;
    public GifFrame nextFrame = null;
}
