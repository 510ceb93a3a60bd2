// Stand-in for tess-two's Leptonica Pix: only the box of a region that TessBaseAPI found.
package com.googlecode.leptonica.android;

import android.graphics.Rect;

public class Pix {
    private final Rect rect;

    Pix(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}
