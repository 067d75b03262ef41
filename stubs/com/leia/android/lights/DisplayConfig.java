// Stand-in for the Leia display service's display configuration (a device service, not rebuilt
// here): the numbers of one display, set here.
package com.leia.android.lights;

public class DisplayConfig {
    public static class XyPair<T> {
        public T x;
        public T y;

        public XyPair(T x, T y) {
            this.x = x;
            this.y = y;
        }
    }

    private final XyPair<Integer> viewResolution = new XyPair<>(1280, 1600);
    private final XyPair<Float> alignmentOffset = new XyPair<>(0f, 0f);

    public int getSystemDisparity() {
        return 8;
    }

    public XyPair<Integer> getViewResolution() {
        return viewResolution;
    }

    public XyPair<Float> getAlignmentOffset() {
        return alignmentOffset;
    }
}
