/*
 * A custom Android view that draws the frame gains of a CheapSoundFile as a row of vertical bars.
 * It also draws bookmark markers and a playback marker, and forwards touch, fling and pinch
 * gestures to a WaveformListener. setSoundFile smooths and normalizes the gains through a 256-bin
 * histogram and builds the zoom table, reading the measured width, so the view should be laid out
 * before it is called. onDraw walks every pixel column and draws a bar every waveformGapPixels
 * columns. Each bar's paint comes from the selection range or from time-stamped segments.
 * Pixel-to-second ratios are cached lazily and reset when a new sound file is set.
 */
package com.philips.dictation.speechlive.util.waveform;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.philips.dictation.speechlive.R;
import com.philips.dictation.speechlive.util.audio.CheapSoundFile;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

public class WaveformView extends View {

    public static final String TAG = "WaveformView";
    /**
     * Bookmark times in milliseconds; setBookmarks replaces the list reference as given.
     */
    private List<Long> bookmarks = Collections.emptyList();
    /**
     * Bookmarks already drawn in the current frame, so that each bookmark is drawn at most once
     * per onDraw pass.
     */
    private Set<Long> drawnBookmarks = new HashSet<>();
    /**
     * Zero means "not computed yet"; the converters below call calculatePixelsAndSeconds while it
     * is still zero.
     */
    private double pixelsPerSecond = 0;
    private double secondsPerPixel = 0;
    protected float mInitialScaleSpan;
    protected int mZoomLevel;
    protected int mNumZoomLevels;
    protected int mSampleRate;
    protected int mSamplesPerFrame;
    protected int[] mLenByZoomLevel;
    protected float[] mZoomFactorByZoomLevel;
    /**
     * Horizontal scroll position in pixels at the current zoom level; it is added to the column
     * index to get an absolute position.
     */
    protected int mOffset;
    /**
     * Selection bounds in absolute pixel positions, treated as the half-open range [start, end) by
     * selectWaveformPaint.
     */
    protected int mSelectionStart;
    protected int mSelectionEnd;
    protected float mDensity;
    protected boolean mInitialized;
    protected GestureDetector mGestureDetector;
    protected ScaleGestureDetector mScaleGestureDetector;
    protected CheapSoundFile mSoundFile;
    /**
     * Absolute pixel position of the playback marker; it starts at -1, which matches no column
     * while the offset is not negative.
     */
    protected int mPlaybackPos;
    protected float scaleFactor;
    protected float minGain;
    protected float range;
    protected Paint mGridPaint;
    protected Paint mSelectedLinePaint;
    protected Paint mBookmarkPaint;
    protected Paint mUnselectedLinePaint;
    protected Paint mUnselectedBkgndLinePaint;
    protected Paint mBorderLinePaint;
    protected Paint mPlaybackLinePaint;
    protected Paint mTimecodePaint;
    protected WaveformListener mListener;
    /**
     * Segments keyed by their stop time in seconds, so ceilingKey(t) yields the first segment that
     * ends at or after t.
     */
    protected NavigableMap<Double, Segment> segmentsMap;
    //To prevent search for the next segment in every computation of the normal height
    //only recompute it when it is already passed
    protected Segment nextSegment;

    // Notification of touch, draw and zoom events
    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        /**
         * Receives the horizontal fling velocity from the gesture detector, not a position.
         */
        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(false);

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // One density-independent pixel converted to whole pixels; for example, density 2.0 gives
        // 2, so bars sit 4 pixels apart with an 8-pixel vertical margin.
        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            1, metrics);

        int bkgndColorId = ContextCompat.getColor(context, R.color.colorAccent);
        int waveformColorId = ContextCompat.getColor(context, R.color.group_blue_45);
        int bookmarkColorId = ContextCompat.getColor(context, R.color.group_blue_45);

        TypedArray attrsArray =
            context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.WaveformView, 0, 0);

        // Styleable index 1 supplies the selected-bar color; index 0 supplies both the waveform
        // color and the bookmark color.
        bkgndColorId = attrsArray.getColor(1, bkgndColorId);
        waveformColorId = attrsArray.getColor(0, waveformColorId);
        bookmarkColorId = attrsArray.getColor(0, bookmarkColorId);

        waveformGapPixels = strokeWidth * 2;
        waveformVerticalMargin = strokeWidth * 4;

        mGridPaint = new Paint();
        mGridPaint.setAntiAlias(false);
        mGridPaint.setColor(Color.TRANSPARENT);

        mSelectedLinePaint = new Paint();
        mSelectedLinePaint.setAntiAlias(false);
        mSelectedLinePaint.setStrokeWidth(strokeWidth);
        mSelectedLinePaint.setColor(bkgndColorId);

        mBookmarkPaint = new Paint();
        mBookmarkPaint.setAntiAlias(false);
        mBookmarkPaint.setColor(bookmarkColorId);
        mBookmarkPaint.setStrokeWidth(strokeWidth);

        mUnselectedLinePaint = new Paint();
        mUnselectedLinePaint.setAntiAlias(false);
        mUnselectedLinePaint.setColor(waveformColorId);
        mUnselectedLinePaint.setStrokeWidth(strokeWidth);
        mUnselectedBkgndLinePaint = new Paint();
        mUnselectedBkgndLinePaint.setAntiAlias(false);
        mUnselectedBkgndLinePaint.setColor(Color.TRANSPARENT);

        mBorderLinePaint = new Paint();
        mBorderLinePaint.setAntiAlias(true);
        mBorderLinePaint.setStrokeWidth(1.5f);
        mBorderLinePaint.setPathEffect(new DashPathEffect(new float[]{3.0f, 2.0f}, 0.0f));
        mBorderLinePaint.setColor(Color.TRANSPARENT);

        mPlaybackLinePaint = new Paint();
        mPlaybackLinePaint.setAntiAlias(false);
        mPlaybackLinePaint.setColor(Color.TRANSPARENT);

        mTimecodePaint = new Paint();
        mTimecodePaint.setTextSize(12);
        mTimecodePaint.setAntiAlias(true);
        mTimecodePaint.setColor(Color.TRANSPARENT);

        mGestureDetector = new GestureDetector(
            context,
            new GestureDetector.SimpleOnGestureListener() {
                public boolean onFling(
                    MotionEvent e1, MotionEvent e2, float vx, float vy) {
                    mListener.waveformFling(vx);
                    return true;
                }
            }
        );

        mScaleGestureDetector = new ScaleGestureDetector(
            context,
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                public boolean onScaleBegin(ScaleGestureDetector d) {
                    // Only the horizontal span is tracked, so a vertical pinch does not zoom.
                    mInitialScaleSpan = Math.abs(d.getCurrentSpanX());
                    return true;
                }

                public boolean onScale(ScaleGestureDetector d) {
                    float scale = Math.abs(d.getCurrentSpanX());
                    // Each 40-pixel change in span fires one zoom step, and the baseline is reset,
                    // so a long pinch gives several steps: spreading from 100 to 190 pixels zooms
                    // in twice.
                    if (scale - mInitialScaleSpan > 40) {
                        mListener.waveformZoomIn();
                        mInitialScaleSpan = scale;
                    }
                    if (scale - mInitialScaleSpan < -40) {
                        mListener.waveformZoomOut();
                        mInitialScaleSpan = scale;
                    }
                    return true;
                }
            }
        );

        mSoundFile = null;
        mLenByZoomLevel = null;
        mOffset = 0;
        mPlaybackPos = -1;
        mSelectionStart = 0;
        mSelectionEnd = 0;
        mDensity = 1.0f;
        mInitialized = false;
        segmentsMap = new TreeMap<>();
        nextSegment = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches are tracked even when the gesture
        // detector consumes the event as a fling.
        mScaleGestureDetector.onTouchEvent(event);
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        // Without a listener the event is reported as unhandled, letting it go to parent views.
        if (mListener == null) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.waveformTouchEnd();
                break;
        }
        return true;
    }

    public boolean hasSoundFile() {
        return mSoundFile != null;
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        // Reading the rates here dereferences soundFile, so a null argument throws instead of
        // clearing the view.
        mSampleRate = mSoundFile.getSampleRate();
        mSamplesPerFrame = mSoundFile.getSamplesPerFrame();
        // Resetting the cached ratios forces them to be recomputed against the new file's duration
        // on the next conversion.
        pixelsPerSecond = 0;
        secondsPerPixel = 0;
        computeDoublesForAllZoomLevels();
    }

    private void calculatePixelsAndSeconds() {
        Log.d(getClass().getSimpleName(), "Calculating pixels and seconds...");

        int measuredWidth = getMeasuredWidth();

        // If the view is not yet measured, the ratios stay zero and are retried on the next
        // conversion call.
        if (mSoundFile != null && measuredWidth != 0) {
            // Duration is frames times samples per frame over sample rate; for example, 1000 ×
            // 1152 / 44100 ≈ 26.1 s, so a width of 1080 gives about 41.3 pixels per second.
            pixelsPerSecond = measuredWidth / ((double) mSoundFile.getNumFrames() * mSoundFile.getSamplesPerFrame() /
                mSoundFile.getSampleRate());
            secondsPerPixel = ((double) mSoundFile.getNumFrames() * mSoundFile.getSamplesPerFrame() /
                mSoundFile.getSampleRate()) / measuredWidth;
        }
    }

    public void setBookmarks(List<Long> bookmarks) {
        this.bookmarks = bookmarks;
        // Clearing the drawn set lets bookmarks from the new list be drawn even if their times
        // appeared before.
        drawnBookmarks.clear();
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        mZoomLevel = zoomLevel;
    }

    public boolean canZoomIn() {
        return (mZoomLevel < mNumZoomLevels - 1);
    }

    public void zoomIn() {
        if (canZoomIn()) {
            mZoomLevel++;
            // Ratio of the content lengths of the two levels; going from level 1 to 2 gives 2.0.
            float scale = (float) mLenByZoomLevel[mZoomLevel] /
                mLenByZoomLevel[mZoomLevel - 1];
            mSelectionStart = (int) (mSelectionStart * scale);
            mSelectionEnd = (int) (mSelectionEnd * scale);
            // Rescales the offset around a point one scaled width into the view: with offset 100,
            // width 1080 and scale 2, (100 + 540) × 2 − 540 = 740.
            mOffset = (int) ((mOffset +
                (int) (getMeasuredWidth() / scale)) *
                scale) - (int) (getMeasuredWidth() / scale);
            if (mOffset < 0) {
                mOffset = 0;
            }
            invalidate();
        }
    }

    public boolean canZoomOut() {
        return (mZoomLevel > 0);
    }

    public void zoomOut() {
        if (canZoomOut()) {
            mZoomLevel--;
            float scale = (float) mLenByZoomLevel[mZoomLevel + 1] /
                mLenByZoomLevel[mZoomLevel];
            // Division undoes zoomIn's scaling; for the same numbers, (740 + 540) / 2 − 540 = 100
            // restores the earlier offset.
            mSelectionStart = (int) (mSelectionStart / scale);
            mSelectionEnd = (int) (mSelectionEnd / scale);
            mOffset =
                (int) ((
                    ((int) (mOffset + getMeasuredWidth() / scale))
                        / scale)) -
                    (int) (getMeasuredWidth() / scale);
            if (mOffset < 0) {
                mOffset = 0;
            }
            invalidate();
        }
    }

    public int maxPos() {
        return mLenByZoomLevel[mZoomLevel];
    }

    public int secondsToFrames(double seconds) {
        // Adding 0.5 before truncation rounds to the nearest frame: 1 s at 44100 Hz with 1152
        // samples per frame is 38.28, giving 38.
        return (int) (1.0 * seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    public int secondsToPixels(double seconds) {
        if (pixelsPerSecond == 0) {
            calculatePixelsAndSeconds();
        }
        return (int) (seconds * pixelsPerSecond);
    }

    public double pixelsToSeconds(int pixels) {
        if (secondsPerPixel == 0) {
            calculatePixelsAndSeconds();
        }
        return pixels * secondsPerPixel;
    }

    public int millisecsToPixels(long milliseconds) {
        if (pixelsPerSecond == 0) {
            calculatePixelsAndSeconds();
        }
        // Milliseconds are rounded to whole seconds before scaling, so 1499 ms maps to the same
        // column as 1000 ms, and 1500 ms maps to the column for 2 s.
        return (int) (Math.round(((double) milliseconds) / 1000) * pixelsPerSecond);
    }

    /**
     * Values are stored as given, with no clamping or redraw; the caller must invalidate.
     */
    public void setParameters(int start, int end, int offset) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
    }

    public int getStart() {
        return mSelectionStart;
    }

    public int getEnd() {
        return mSelectionEnd;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setPlayback(int pos) {
        mPlaybackPos = pos;
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    /**
     * Segments are added to the existing map without clearing it, and a segment whose stop time
     * equals an earlier one replaces it.
     */
    public void setSegments(List<Segment> segments) {
        if (segments != null) {
            for (Segment segment : segments) {
                segmentsMap.put(segment.getStop(), segment);
            }
        }
    }

    public void recomputeHeights(float density) {
        mDensity = density;

        // Only the timecode text size and the redraw depend on density; bar geometry keeps the
        // stroke width set in the constructor.
        mTimecodePaint.setTextSize((int) (12 * density));

        invalidate();
    }

    protected void drawWaveformLine(Canvas canvas,
        int x, int y0, int y1,
        Paint paint) {
        // Both ends are pulled inward by the vertical margin, so a zero-height bar becomes a short
        // line drawn upward from the center.
        canvas.drawLine(x, y0 + waveformVerticalMargin, x, y1 - waveformVerticalMargin, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawnBookmarks.clear();
        if (mSoundFile == null) {
            return;
        }

        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();
        final int start = mOffset;
        final int width = measuredWidth;
        final int height = measuredHeight;
        final int offset = mOffset;
        final int centerY = height / 2;
        // Seconds covered by one pixel; this call also triggers the lazy ratio computation on the
        // first draw.
        final double pixelTimeUnit = pixelsToSeconds(1);
        int counter = 1;
        double timeUnit = 1.0D;
        // Time at the left edge of the view, in seconds; each column x adds x × pixelTimeUnit to
        // it.
        final double timeUnitOffset = offset * pixelTimeUnit;

        while (timeUnit / pixelTimeUnit < 50) {
            timeUnit = 5 * counter++;
        }

        for (int x = 0; x < width; x++) {
            // Columns between bars still get bookmark checks, so bookmarks can land between bars.
            if (x % waveformGapPixels != 0) {
                drawBookmark(x, canvas, height);
                continue;
            }

            drawWaveform(canvas, x, start, height, centerY,
                selectWaveformPaint(x, offset, timeUnitOffset + x * pixelTimeUnit));
            drawBookmark(x, canvas, height);
        }

        // The listener is told about each finished draw pass, after all columns are painted.
        if (mListener != null) {
            mListener.waveformDraw();
        }
    }

    private void drawBookmark(int x, Canvas canvas, int height) {
        for(Long bookmark : bookmarks) {
            if (!drawnBookmarks.contains(bookmark)) {
                // Bookmarks are matched against view columns counted from the left edge, and the
                // loop stops at the first match, so only one bookmark line is drawn per column.
                if (millisecsToPixels(bookmark) == x) {
                    canvas.drawLine(x, 0, x, height, mBookmarkPaint);
                    drawnBookmarks.add(bookmark);
                    break;
                }
            }
        }
    }

    private int waveformGapPixels;
    private int waveformVerticalMargin;

    protected void drawWaveform(Canvas canvas, int x, int start, int height, int centerY, Paint linePaint) {
        // The normalized height in [0, 1] is scaled to half the view height; for example, 0.5 in a
        // 200-pixel view gives 50 pixels above and 51 below the center before margins.
        int halfLineHeight = (int) (getNormalHeight(start + x) * getMeasuredHeight() / 2.0f);

        drawWaveformLine(canvas, x,
            centerY - halfLineHeight,
            centerY + 1 + halfLineHeight,
            linePaint);

        /* Draw the time indicator line */
        if (start + x == mPlaybackPos) {
            canvas.drawLine(x, 0, x, height, mPlaybackLinePaint);
        }
    }

    protected Paint selectWaveformPaint(int x, int start, double timeUnit) {
        // The column is selected when its absolute position lies in [mSelectionStart,
        // mSelectionEnd); otherwise it gets the unselected paint.
        Paint linePaint = ((start + x) >= mSelectionStart && (start + x) < mSelectionEnd)
            ? mSelectedLinePaint : mUnselectedLinePaint;

        if (segmentsMap != null && !segmentsMap.isEmpty()) {
            // The cached segment is looked up only once the cache is empty, so columns that keep
            // falling inside one segment avoid a map search.
            if (nextSegment == null && segmentsMap.ceilingKey(timeUnit) != null) {
                nextSegment = segmentsMap.get(segmentsMap.ceilingKey(timeUnit));
            }
            if (nextSegment != null) {
                // The time is inside the cached segment (bounds inclusive), so a fresh paint in
                // that segment's color overrides the selection paint for this column.
                if (nextSegment.getStart().compareTo(timeUnit) <= 0
                    && nextSegment.getStop().compareTo(timeUnit) >= 0) {
                    linePaint = new Paint();
                    linePaint.setAntiAlias(false);
                    linePaint.setColor(nextSegment.getColor());
                } else if (segmentsMap.ceilingKey(timeUnit) != null) {
                    nextSegment = segmentsMap.get(segmentsMap.ceilingKey(timeUnit));
                }
            }
        }
        return linePaint;
    }

    protected float getGain(int i, int numFrames, int[] heights) {
        // Converts the pixel column to seconds and then to a frame index, clamping past-the-end
        // indices to the last frame.
        int index = (int) (pixelsToSeconds(i) * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame());

        if (index >= numFrames) {
            index = numFrames - 1;
        }
        return getFrameGain(index, numFrames, heights);
    }

    private float getFrameGain(int index, int numFrames, int[] heights) {
        // With fewer than two frames there is no neighbour to average, so the single raw value is
        // returned.
        if (numFrames < 2) {
            return heights[index];
        }

        // Edge frames average with their one neighbour; for example, heights 10 and 20 at indices
        // 0 and 1 give 15.
        if (index == 0) {
            return heights[0] / 2.0f + heights[1] / 2.0f;
        }
        if (index == numFrames - 1) {
            return heights[numFrames - 2] / 2.0f + heights[numFrames - 1] / 2.0f;
        }

        // Interior frames use a three-frame moving average: 3, 6 and 9 give 6.
        return heights[index - 1] / 3f + heights[index] / 3f + heights[index + 1] / 3f;
    }

    protected float getHeight(int i, int numFrames, int[] heights, float scaleFactor, float minGain, float range) {
        // Maps the scaled gain into [0, 1] relative to the calibrated floor and range, then
        // clamps; with minGain 10 and range 100, a gain of 60 gives 0.5.
        float value = (getGain(i, numFrames, heights) * scaleFactor - minGain) / range;
        if (value < 0.0)
            value = 0.0f;
        if (value > 1.0)
            value = 1.0f;
        return value;
    }

    protected void computeDoublesForAllZoomLevels() {
        int numFrames = mSoundFile.getNumFrames();
        // The search starts at 1.0, so scaleFactor is only below 1 when some smoothed gain exceeds
        // 255.
        float maximumGain = 1.0f;
        for (int x = 0; x < numFrames; x++) {
            float value = getFrameGain(x, numFrames, mSoundFile.getFrameGains());
            if (value > maximumGain) {
                maximumGain = value;
            }
        }
        scaleFactor = 1.0f;
        if (maximumGain > 255.0) {
            // Scales gains down so the loudest smoothed frame maps to 255; a maximum of 510 gives
            // a factor of 0.5.
            scaleFactor = 255 / maximumGain;
        }

        // Build histogram of 256 bins and figure out the new scaled max
        maximumGain = 0;
        int gainHistogram[] = new int[256];
        for (int i = 0; i < numFrames; i++) {
            int smoothGain = (int) (getFrameGain(i, numFrames, mSoundFile.getFrameGains()) * scaleFactor);
            if (smoothGain < 0)
                smoothGain = 0;
            if (smoothGain > 255)
                smoothGain = 255;

            if (smoothGain > maximumGain) {
                maximumGain = smoothGain;
            }

            gainHistogram[smoothGain]++;
        }

        // Re-calibrate the min to be 5%
        minGain = 0;
        int sum = 0;
        // Walks up from bin 0 until at least numFrames / 20 frames are counted; with 1000 frames
        // that is 50, and minGain ends one bin past the last bin counted.
        while (minGain < 255 && sum < numFrames / 20) {
            sum += gainHistogram[(int) minGain];
            minGain++;
        }

        // Re-calibrate the max to be 99%
        sum = 0;
        // Walks down from the top bin until numFrames / 100 frames are counted, stopping at 2, so
        // the loudest 1% are clamped to full height by getHeight.
        while (maximumGain > 2 && sum < numFrames / 100) {
            sum += gainHistogram[(int) maximumGain];
            maximumGain--;
        }

        range = maximumGain - minGain;

        mNumZoomLevels = 4;
        mLenByZoomLevel = new int[4];
        mZoomFactorByZoomLevel = new float[4];

        // Level 0 fits the whole sound file into the view width
        float initialZoomLevelFactor = getMeasuredWidth() / (float) numFrames;
        if (initialZoomLevelFactor < 1.0f) {
            mLenByZoomLevel[0] = Math.round(numFrames * initialZoomLevelFactor);
            mZoomFactorByZoomLevel[0] = initialZoomLevelFactor;
            // Level 1 is normal
            mLenByZoomLevel[1] = numFrames;
            mZoomFactorByZoomLevel[1] = 1.0f;
            mLenByZoomLevel[2] = numFrames * 2;
            mZoomFactorByZoomLevel[2] = 2.0f;
            mLenByZoomLevel[3] = numFrames * 3;
            mZoomFactorByZoomLevel[3] = 3.0f;
            mZoomLevel = 0;
        } else {
            // When all frames fit in the width, only the fitted level exists, so canZoomIn stays
            // false.
            mNumZoomLevels = 1;
            mLenByZoomLevel[0] = Math.round(numFrames * initialZoomLevelFactor);
            mZoomFactorByZoomLevel[0] = initialZoomLevelFactor;
            mZoomLevel = 0;
        }
        mInitialized = true;
    }

    protected float getNormalHeight(int position) {
        // Uses the calibration values from computeDoublesForAllZoomLevels, which must have run
        // through setSoundFile first.
        return getHeight(position, mSoundFile.getNumFrames(), mSoundFile.getFrameGains(), scaleFactor, minGain, range);
    }

    public void waveBackgroundColor(int bkgndColor) {
        // Sets the color of bars outside the selection and outside any segment.
        mUnselectedLinePaint.setColor(bkgndColor);
    }

    public void waveProgressColor(int progressColor) {
        // Sets the color of bars inside the selection range.
        mSelectedLinePaint.setColor(progressColor);
    }
}
