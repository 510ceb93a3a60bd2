// Stand-in for tess-two's Leptonica Pixa: the boxes that TessBaseAPI found, each as a Pix.
package com.googlecode.leptonica.android;

import android.graphics.Rect;
import java.util.ArrayList;
import java.util.Iterator;

public class Pixa implements Iterable<Pix> {
    private final ArrayList<Rect> rects = new ArrayList<>();

    public void add(Rect rect) {
        rects.add(rect);
    }

    public ArrayList<Rect> getBoxRects() {
        return new ArrayList<>(rects);
    }

    /** Releases the boxes. */
    public void recycle() {
        rects.clear();
    }

    @Override
    public Iterator<Pix> iterator() {
        return rects.stream().map(Pix::new).iterator();
    }
}
