/*
 * Draws an audio file's per-frame gains as vertical lines across the view's width, over a
 * background split into untrimmed, trimmed and untrimmed bands by the trim positions taken as
 * fractions of maxProgress. setSoundFile must run before drawing: it reads the file's rate and
 * frames, normalizes the gains through a histogram into scaleFactor, minGain and range, and builds
 * the zoom tables. onDraw then maps each pixel column to a position and a time, picks a paint from
 * the selection bounds or a colored segment, and marks bookmarks at their pixel positions.
 * Touches, flings and pinches are only forwarded to a WaveformListener, which is also told after
 * each draw.
 */
package com.philips.dictation.speechlive.util.waveform;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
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

import timber.log.Timber;

public class TrimWaveformView extends View {
    public static final String TAG = "WaveformView";

    /**
     * Callbacks through which the host receives raw touch x positions, fling velocity, discrete
     * zoom steps and a notice after each draw; the view changes none of its own state for them.
     */
    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    // Colors
    protected Paint mGridPaint;
    protected Paint mSelectedLinePaint;
    protected Paint mUnselectedLinePaint;
    protected Paint mUnselectedBkgndLinePaint;
    protected Paint mBorderLinePaint;
    protected Paint mPlaybackLinePaint;
    protected Paint mTimecodePaint;
    protected Paint mBookmarkPaint;

    protected GestureDetector mGestureDetector;
    protected ScaleGestureDetector mScaleGestureDetector;
    /**
     * Horizontal pinch span at the last zoom step; onScale measures change against it and resets
     * it after each step.
     */
    protected float mInitialScaleSpan;
    protected WaveformListener mListener;

    protected CheapSoundFile mSoundFile;
    /**
     * Length for each zoom level, filled by computeDoublesForAllZoomLevels; maxPos returns the
     * current entry, and zoomIn and zoomOut rescale selection and offset by the ratio of
     * neighbouring entries.
     */
    protected int[] mLenByZoomLevel;
    protected float[] mZoomFactorByZoomLevel;
    protected int mZoomLevel;
    protected int mNumZoomLevels;
    protected int mSampleRate;
    protected int mSamplesPerFrame;
    /**
     * Position shown at the left edge; onDraw adds it to each column index, and the zoom methods
     * rescale it and clamp it at zero.
     */
    protected int mOffset;
    /**
     * Position where onDraw draws a full-height playback line; the constructor's -1 matches no
     * column while offset and column are non-negative.
     */
    protected int mPlaybackPos;
    /**
     * Half-open range [start, end) of positions drawn with the selected paint.
     */
    protected int mSelectionStart;
    protected int mSelectionEnd;
    protected float mDensity;
    protected boolean mInitialized;

    /**
     * Denominator for the trim positions; with the defaults 0 and 100 out of 100 the trimmed band
     * spans the whole width.
     */
    private int maxProgress;
    protected float scaleFactor;
    /**
     * Normalization set once per sound file: a gain g maps to (g * scaleFactor - minGain) / range,
     * clamped to 0..1 in getHeight.
     */
    protected float minGain, range;

    private List<Long> bookmarks;
    /**
     * Bookmarks already drawn in the current pass, so each gets at most one line; cleared at the
     * start of every draw and whenever bookmarks change.
     */
    private Set<Long> drawnBookmarks;
    /**
     * Cached conversion between the whole file's duration and the measured width; zero means not
     * yet computed.
     */
    private double pixelsPerSecond;
    private double secondsPerPixel;
    /**
     * Colored segments keyed by stop time in seconds, so ceilingKey(t) yields the first segment
     * ending at or after t.
     */
    protected NavigableMap<Double, Segment> segmentsMap;
    /**
     * Segment cursor kept across calls to selectWaveformPaint, including across draw passes.
     */
    protected Segment nextSegment;

    /**
     * Only columns divisible by this gap get a waveform line.
     */
    private int waveformGapPixels;
    private int waveformVerticalMargin;

    private Paint trimmedBackgroundPaint;
    private Paint untrimmedBackgroundPaint;
    private int startTrimPosition;
    private int endTrimPosition;


    public TrimWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);

        startTrimPosition = 0;
        endTrimPosition = 100;
        maxProgress = 100;

        // Empty list so drawBookmark can iterate before setBookmarks is called.
        bookmarks = Collections.emptyList();
        drawnBookmarks = new HashSet<>();
        pixelsPerSecond = 0;
        secondsPerPixel = 0;

        // Runs first so the trim background paints exist; it reads colors through getContext,
        // which the super constructor has set.
        init();

        // One density-independent pixel in device pixels; stroke widths, gap and margin are
        // multiples of it, so at density 2.0 the gap is 4px and the margin 8px.
        int candyApple = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
        int colorTenPercent = ContextCompat.getColor(context, R.color.group_blue_45);
        int colorUnseletedWaveform = ContextCompat.getColor(context, R.color.group_blue_45);

        // Index 1 supplies the selected color and index 0 both unselected colors, each falling
        // back to the resource colors above.
        final TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.WaveformView, 0, 0);
        int colorProgress = styledAttrs.getColor(1, colorAccent);
        int colorBkgd = styledAttrs.getColor(0, colorTenPercent);
        int colorUnselectedWaveform = styledAttrs.getColor(0, colorUnseletedWaveform);

        waveformGapPixels = 2 * candyApple;
        waveformVerticalMargin = 4 * candyApple;

        setFocusable(false);

        mGridPaint = new Paint();
        mGridPaint.setAntiAlias(false);
        mGridPaint.setColor(0);

        mSelectedLinePaint = new Paint();
        mSelectedLinePaint.setAntiAlias(false);
        mSelectedLinePaint.setStrokeWidth(candyApple);
        mSelectedLinePaint.setColor(colorProgress);

        mBookmarkPaint = new Paint();
        mBookmarkPaint.setAntiAlias(false);
        mBookmarkPaint.setColor(colorUnselectedWaveform);
        mBookmarkPaint.setStrokeWidth(candyApple);

        mUnselectedLinePaint = new Paint();
        mUnselectedLinePaint.setAntiAlias(false);
        mUnselectedLinePaint.setColor(colorBkgd);
        mUnselectedLinePaint.setStrokeWidth(candyApple);

        mUnselectedBkgndLinePaint = new Paint();
        mUnselectedBkgndLinePaint.setAntiAlias(false);
        mUnselectedBkgndLinePaint.setColor(0);

        mBorderLinePaint = new Paint();
        mBorderLinePaint.setAntiAlias(true);
        mBorderLinePaint.setStrokeWidth(1.5f);
        mBorderLinePaint.setPathEffect(new DashPathEffect(new float[]{3.0f, 2.0f}, 0.0f));
        mBorderLinePaint.setColor(0);

        mPlaybackLinePaint = new Paint();
        mPlaybackLinePaint.setAntiAlias(false);
        mPlaybackLinePaint.setColor(0);

        mTimecodePaint = new Paint();
        mTimecodePaint.setTextSize(12);
        mTimecodePaint.setAntiAlias(true);
        mTimecodePaint.setColor(0);

        // Only flings are handled here, passing on the horizontal velocity; returning true makes
        // onTouchEvent stop for that event.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (mListener != null) {
                    mListener.waveformFling(vx);
                }
                return true;
            }
        });

        mScaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                // Only the horizontal span counts, so a purely vertical pinch never zooms.
                mInitialScaleSpan = Math.abs(d.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float scale = Math.abs(d.getCurrentSpanX());
                // Each 40px change of the pinch span triggers one zoom step
                if (scale - mInitialScaleSpan > 40) {
                    if (mListener != null) {
                        mListener.waveformZoomIn();
                    }
                    // Resetting the baseline makes each further 40px a separate step: a span
                    // growing from 100 to 150 fires one zoom-in and moves the baseline to 150, so
                    // the next fires only past 190.
                    mInitialScaleSpan = scale;
                }
                if (scale - mInitialScaleSpan < -40) {
                    if (mListener != null) {
                        mListener.waveformZoomOut();
                    }
                    mInitialScaleSpan = scale;
                }
                return true;
            }
        });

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
        // The scale detector sees every event and its result is ignored, so a pinch does not stop
        // the fling and touch handling below.
        mScaleGestureDetector.onTouchEvent(event);
        // A consumed fling returns here, so its ACTION_UP does not also reach waveformTouchEnd.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        // Returning false on a down event means the view receives no further events of that
        // gesture.
        if (mListener == null)
            return false;

        // Down and move forward the raw x, up only signals the end; other actions such as cancel
        // are ignored yet still reported as handled.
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

    /**
     * Must precede drawing and zooming; the zoom tables use the measured width, so calling it
     * before layout builds them from a width of 0.
     */
    public void setSoundFile(CheapSoundFile cheapSoundFile) {
        mSoundFile = cheapSoundFile;
        mSampleRate = mSoundFile.getSampleRate();
        mSamplesPerFrame = mSoundFile.getSamplesPerFrame();
        computeDoublesForAllZoomLevels();
        // Clearing the cached conversions makes the next conversion recompute them for the new
        // file's duration.
        pixelsPerSecond = 0;
        secondsPerPixel = 0;
    }

    private void init() {
        trimmedBackgroundPaint = new Paint();
        int pinkTrimedBackground = ContextCompat.getColor(getContext(), R.color.milk_punch);
        trimmedBackgroundPaint.setColor(pinkTrimedBackground);

        untrimmedBackgroundPaint = new Paint();
        int greyUntrimedBackground = ContextCompat.getColor(getContext(), R.color.porcelain);
        untrimmedBackgroundPaint.setColor(greyUntrimedBackground);

    }

    /**
     * Spreads the whole file over the width: 1000 frames of 1152 samples at 44100 Hz last about
     * 26.1 s, so a 522px view gives about 20 pixels per second. Without a file or width both stay
     * 0 and later calls retry.
     */
    private void calculatePixelsAndSeconds() {
        Timber.tag(getClass().getSimpleName()).d("Calculating pixels and seconds...");
        int width = getMeasuredWidth();
        if (mSoundFile != null && width != 0) {
            pixelsPerSecond = width / ((double) mSoundFile.getNumFrames() * mSoundFile.getSamplesPerFrame() / mSoundFile.getSampleRate());
            secondsPerPixel = ((double) mSoundFile.getNumFrames() * mSoundFile.getSamplesPerFrame() / mSoundFile.getSampleRate()) / width;
        }
    }

    public void setBookmarks(List<Long> bookmarks) {
        this.bookmarks = bookmarks;
        this.drawnBookmarks.clear();
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    /**
     * Sets the level directly, without the selection and offset rescaling that zoomIn and zoomOut
     * perform.
     */
    public void setZoomLevel(int zoomLevel) {
        this.mZoomLevel = zoomLevel;
    }

    /**
     * With a single level, as when the file fits the width, this is always false.
     */
    public boolean canZoomIn() {
        return (mZoomLevel < mNumZoomLevels - 1);
    }

    public void zoomIn() {
        if (canZoomIn()) {
            mZoomLevel++;
            // Ratio of the new level's length to the old; going from 1000 to 2000 gives 2,
            // doubling both selection bounds.
            float scale = (float) mLenByZoomLevel[mZoomLevel] /
                    mLenByZoomLevel[mZoomLevel - 1];
            mSelectionStart = (int) (mSelectionStart * scale);
            mSelectionEnd = (int) (mSelectionEnd * scale);
            // E.g. offset 100, width 500 and scale 2 give (100 + 250) * 2 - 250 = 450; negative
            // results are clamped to 0 below.
            mOffset = (int) ((mOffset + (int) (getMeasuredWidth() / scale)) * scale) -
                    (int) (getMeasuredWidth() / scale);
            if (mOffset < 0)
                mOffset = 0;
            invalidate();
        }
    }

    public boolean canZoomOut() {
        return (mZoomLevel > 0);
    }

    public void zoomOut() {
        if (canZoomOut()) {
            mZoomLevel--;
            // Ratio of the level being left to the new one; dividing by it shrinks positions, so
            // 2000/1000 halves a selection end of 800 to 400.
            float scale = (float) mLenByZoomLevel[mZoomLevel + 1] /
                    mLenByZoomLevel[mZoomLevel];
            mSelectionStart = (int) (mSelectionStart / scale);
            mSelectionEnd = (int) (mSelectionEnd / scale);
            // Mirrors zoomIn: offset 450, width 500 and scale 2 give (450 + 250) / 2 - 250 = 100,
            // restoring the earlier offset.
            mOffset = (int) ((int) (mOffset + getMeasuredWidth() / scale) / scale) -
                    (int) (getMeasuredWidth() / scale);
            if (mOffset < 0)
                mOffset = 0;
            invalidate();
        }
    }

    /**
     * Throws if called before setSoundFile has built the table.
     */
    public int maxPos() {
        return mLenByZoomLevel[mZoomLevel];
    }

    public int secondsToFrames(double seconds) {
        // Adding 0.5 before truncation rounds to the nearest frame: 1.0 s at 44100 Hz with 1152
        // samples per frame is 38.28, giving 38.
        return (int)(1.0 * seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // Computed lazily; while file or width is missing the ratio stays 0 and the result is 0.
        if(pixelsPerSecond == 0.0) {
            calculatePixelsAndSeconds();
        }

        return (int)(pixelsPerSecond * seconds);
    }

    public double pixelsToSeconds(int pixels) {
        if (secondsPerPixel == 0.0) {
            calculatePixelsAndSeconds();
        }

        return pixels * secondsPerPixel;
    }

    public int millisecsToPixels(long millisecs) {
        if(pixelsPerSecond == 0.0) {
            calculatePixelsAndSeconds();
        }
        // Milliseconds are rounded to whole seconds before scaling, so at 20 pixels per second
        // 1499 ms maps to 20px and 1500 ms to 40px.
        return (int) (Math.round(millisecs / 1000.0) * pixelsPerSecond);
    }

    /**
     * Sets selection and offset together without invalidating, so the caller must trigger the
     * redraw.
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
     * Segments are added to the existing map by stop time, so one sharing an earlier stop replaces
     * it; null leaves the map unchanged.
     */
    public void setSegments(List<Segment> segments) {
        if (segments != null) {
            for (Segment s : segments) {
                segmentsMap.put(s.getStop(), s);
            }
        }
    }

    /**
     * Only the timecode text size follows density: 12 at density 2.0 becomes 24.
     */
    public void recomputeHeights(float density) {
        mDensity = density;

        mTimecodePaint.setTextSize((int)(12 * density));

        invalidate();
    }

    protected void drawWaveformLine(Canvas canvas,
                                    int x, int starty, int stopy,
                                    Paint paint) {
        // Insets both ends by the vertical margin, keeping lines off the top and bottom edges.
        canvas.drawLine(x, starty + waveformVerticalMargin , x, stopy - waveformVerticalMargin, paint);
    }

    public int getStartTrimPosition() {
        return startTrimPosition;
    }

    public int getEndTrimPosition() {
        return endTrimPosition;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Invalidates so the trimmed band moves at once; setMaxProgress does not, so its change shows
     * only at the next draw.
     */
    public void setStartTrimPosition(int startTrimPosition) {
        this.startTrimPosition = startTrimPosition;
        invalidate();
    }

    public void setEndTrimPosition(int endTrimPosition) {
        this.endTrimPosition = endTrimPosition;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawnBookmarks.clear();
        if (mSoundFile == null)
            return;

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int start = mOffset;

        int halfHeight = measuredHeight / 2;

        // Trim positions map linearly onto the width: 25 and 75 of 100 on a 400px view give a
        // trimmed band from 100 to 300.
        float trimStartX = measuredWidth * ((float) startTrimPosition / (float) maxProgress);
        float trimEndX = measuredWidth * ((float) endTrimPosition / (float) maxProgress);

        canvas.drawRect(0, 0, trimStartX, measuredHeight, untrimmedBackgroundPaint);
        canvas.drawRect(trimStartX, 0, trimEndX, measuredHeight, trimmedBackgroundPaint);
        canvas.drawRect(trimEndX, 0, measuredWidth, measuredHeight, untrimmedBackgroundPaint);

        // This local shadows the field and triggers the lazy conversion if needed.
        double secondsPerPixel = pixelsToSeconds(1);
        double offsetMarkerTime = start * secondsPerPixel;
        double pixelMarkerOffset = 1;
        int markerStep = 1;
        // Finds the first multiple of 5 seconds at least 50px wide: at 0.05 s per pixel, 1 s is
        // 20px, so it moves to 5 s, which is 100px, and stops.
        while (pixelMarkerOffset / secondsPerPixel < 50) {
            pixelMarkerOffset = 5 * markerStep;
            markerStep++;
        }

        // Every column is checked for bookmarks, but only gap columns get a waveform line; with a
        // gap of 2 those are 0, 2, 4 and so on.
        for (int i = 0; i < measuredWidth; i++) {
            Paint paint = null;
            if (i % waveformGapPixels == 0) {
                paint = selectWaveformPaint(i, start, offsetMarkerTime + i * secondsPerPixel);
                drawWaveform(canvas, i, start, measuredHeight, halfHeight, paint);
            }
            drawBookmark(i, canvas, measuredHeight);
        }
        // Called after each completed draw; the early return without a sound file skips it.
        if (this.mListener != null) {
            this.mListener.waveformDraw();
        }
    }

    /**
     * Scans all bookmarks for one whose pixel equals this column and draws at most one per call,
     * so the list is converted again for every column.
     */
    private void drawBookmark(int i, Canvas canvas, int measuredHeight) {
        for (Long bookmark : this.bookmarks) {
            if (!this.drawnBookmarks.contains(bookmark)) {
                if (this.millisecsToPixels(bookmark) == i) {
                    canvas.drawLine(i, 0, i, measuredHeight, this.mBookmarkPaint);
                    this.drawnBookmarks.add(bookmark);
                    break;
                }
            }
        }
    }

    protected void drawWaveform(Canvas canvas, int i, int start, int measuredHeight, int halfHeight, Paint paint) {
        // Column i shows position offset + i; normalized height times half the view height gives
        // the half-length, so 0.5 on a 200px view draws from 50 to 151 before the margins.
        int ctr = start + i;
        int value = (int) (getNormalHeight(ctr) * getMeasuredHeight() / 2);
        drawWaveformLine(canvas, i, halfHeight - value, halfHeight + 1 + value, paint);
        // Runs only for gap columns, so the playback line appears only where the position lands on
        // one of them.
        if (ctr == mPlaybackPos) {
            canvas.drawLine(i, 0, i, measuredHeight, mPlaybackLinePaint);
        }
    }

    /**
     * The selection range picks the base paint; a segment covering the given time overrides it
     * with a new paint in the segment's color.
     */
    protected Paint selectWaveformPaint(int i, int start, double offsetMarkerTime) {
        Paint paint;
        int ctr = i + start;
        if (ctr >= mSelectionStart &&
                ctr < mSelectionEnd) {
            paint = mSelectedLinePaint;
        } else {
            paint = mUnselectedLinePaint;
        }
        if (segmentsMap != null && !segmentsMap.isEmpty()) {
            // The cursor starts at the first segment ending at or after the time.
            if (nextSegment == null && segmentsMap.ceilingKey(offsetMarkerTime) != null) {
                nextSegment = segmentsMap.get(segmentsMap.ceilingKey(offsetMarkerTime));
            }
            if (nextSegment != null) {
                // Start and stop are both inclusive; otherwise the cursor moves to the ceiling
                // segment and this column keeps the base paint.
                if (nextSegment.getStart().compareTo(offsetMarkerTime) <= 0 &&
                        nextSegment.getStop().compareTo(offsetMarkerTime) >= 0) {
                    paint = new Paint();
                    paint.setAntiAlias(false);
                    paint.setColor(nextSegment.getColor());
                } else if (segmentsMap.ceilingKey(offsetMarkerTime) != null) {
                    nextSegment = segmentsMap.get(segmentsMap.ceilingKey(offsetMarkerTime));
                }
            }
        }
        return paint;
    }

    protected float getGain(int pos, int end, int[] values) {
        double time = pixelsToSeconds(pos);
        // Converts the pixel to seconds on the whole-file scale, then to a truncated frame index:
        // 1.0 s at 44100 Hz and 1152 samples per frame is frame 38, clamped to the last frame.
        int frameIndex = (int) (time * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame());
        if (frameIndex >= end) {
            frameIndex = end - 1;
        }
        return getFrameGain(frameIndex, end, values);
    }

    /**
     * Averages a gain with its neighbours, three frames inside and two at either end, using the
     * raw value with fewer than two frames; for 3, 6, 9, frame 1 gives 6 and frame 0 gives 4.5.
     */
    private float getFrameGain(int frameIndex, int end, int[] values) {
        if (end < 2)
            return values[frameIndex];
        if (frameIndex == 0) {
            return values[0] / 2.0f + values[1] / 2.0f;
        }
        if (frameIndex == end - 1) {
            return values[end - 2] / 2.0f + values[end - 1] / 2.0f;
        }
        return values[frameIndex - 1] / 3.0f + values[frameIndex] / 3.0f + values[frameIndex + 1] / 3.0f;
    }

    /**
     * Returns the gain at the given pixel position, scaled and normalized to the range 0..1.
     */
    protected float getHeight(int value, int end, int[] values, float scaleFactor, float minGain, float range) {
        // E.g. gain 55 with scale 1, minGain 10 and range 90 gives (55 - 10) / 90 = 0.5.
        float value2 = (getGain(value, end, values) * scaleFactor - minGain) / range;
        if (value2 < 0.0)
            value2 = 0.0f;
        if (value2 > 1.0)
            value2 = 1.0f;
        return value2;
    }

    protected void computeDoublesForAllZoomLevels() {
        int numFrames = mSoundFile.getNumFrames();

        // Starting at 1 means files whose gains never exceed 1 keep scaleFactor 1.
        float maxGain = 1.0f;
        for (int i = 0; i < numFrames; i++) {
            float x = getFrameGain(i, numFrames, mSoundFile.getFrameGains());
            if (x > maxGain)
                maxGain = x;
        }
        scaleFactor = 1.0f;

        // Only peaks above 255 are scaled down so smoothed gains fit the 256 bins; a peak of 510
        // gives 0.5.
        if (maxGain > 255.0) {
            scaleFactor = 255.0f / maxGain;
        }

        // Build histogram of 256 bins and figure out the new scaled max
        int[] histogram = new int[256];
        float newMax = 0;
        for (int i = 0; i < numFrames; i++) {
            int value = (int) (getFrameGain(i, numFrames, mSoundFile.getFrameGains()) * scaleFactor);
            if (value < 0)
                value = 0;
            if (value > 255)
                value = 255;
            if (value > newMax)
                newMax = value;

            histogram[value]++;
        }

        minGain = 0;
        int total = 0;
        // minGain ends just past the bins holding the quietest 5% of frames by integer division;
        // for 1000 frames it stops once 50 are counted.
        while (minGain < 255 && total < numFrames / 20) {
            total += histogram[(int) minGain];
            minGain++;
        }

        total = 0;
        // newMax steps down from the top until 1% of frames lie above it, never below 2; for 1000
        // frames that is 10 frames.
        while (newMax > 2 && total < numFrames / 100) {
            total += histogram[(int) newMax];
            newMax--;
        }

        // E.g. minGain 12 and newMax 200 give a range of 188 for getHeight.
        range = newMax - minGain;

        mNumZoomLevels = 4;
        mLenByZoomLevel = new int[4];
        mZoomFactorByZoomLevel = new float[4];

        // Level 0 fits the whole file into the view width
        float zoomFactor = getMeasuredWidth() / (float)numFrames;
        // With more frames than pixels, level 0 squeezes the file into the width and levels 1 to 3
        // use one, two and three units per frame: 2000 frames on 500px give factor 0.25 and
        // lengths 500, 2000, 4000, 6000.
        if (zoomFactor < 1.0f) {
            mLenByZoomLevel[0] = Math.round(numFrames * zoomFactor);
            mZoomFactorByZoomLevel[0] = zoomFactor;

            mLenByZoomLevel[1] = numFrames;
            mZoomFactorByZoomLevel[1] = 1.0f;

            mLenByZoomLevel[2] = numFrames * 2;
            mZoomFactorByZoomLevel[2] = 2.0f;

            mLenByZoomLevel[3] = numFrames * 3;
            mZoomFactorByZoomLevel[3] = 3.0f;

            mZoomLevel = 0;
        } else {
            // A file that fits gets one level stretched to the width: 200 frames on 500px give
            // factor 2.5 and length 500.
            mLenByZoomLevel[0] = Math.round(numFrames * zoomFactor);
            mZoomFactorByZoomLevel[0] = zoomFactor;

            mNumZoomLevels = 1;
            mZoomLevel = 0;
        }

        mInitialized = true;
    }

    protected float getNormalHeight(int value) {
        // Normalized height for a position, from the file's full frame count and gains with the
        // stored normalization.
        return getHeight(value, mSoundFile.getNumFrames(), mSoundFile.getFrameGains(), scaleFactor, minGain, range);
    }



    public void waveBackgroundColor(int color) {
        // Affects following draws only, since no invalidate is called.
        mUnselectedLinePaint.setColor(color);
    }

    public void waveProgressColor(int color) {
        mSelectedLinePaint.setColor(color);
    }
}
