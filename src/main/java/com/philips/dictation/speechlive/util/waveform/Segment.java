/*
 * Holds one waveform stretch that never changes: the constructor takes primitive doubles and boxes
 * them into the Double fields, so the getters never return null.
 */
package com.philips.dictation.speechlive.util.waveform;

/**
 * A stretch of the waveform, from start to stop in seconds, drawn in its own colour.
 */
public class Segment {
    private final Double start;
    private final Double stop;
    private final int color;

    public Segment(double start, double stop, int color) {
        this.start = start;
        this.stop = stop;
        this.color = color;
    }

    public Double getStart() {
        return start;
    }

    public Double getStop() {
        return stop;
    }

    public int getColor() {
        return color;
    }
}
