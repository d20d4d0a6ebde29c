/*
 * Image view that plays a Movie by working out the frame from elapsed time and then requesting
 * another redraw while it is visible, and shows a plain bitmap when no movie is given.
 * setGifResource installs the movie and derives the canvas scale and offset from the scale type
 * and target size. play restarts the timing with a loop count. onDraw uses getCurrentFrameTime to
 * pick the frame and keeps redrawing until the loop count runs out or the view stops being
 * visible. Detaching drops the movie.
 */
package com.lorlabex.tools.imgloader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    /**
     * Used as the cycle length when a movie reports zero duration.
     */
    private static final int DEFAULT_DURATION = 1000;
    private static final int CYCLE_PLAY = -1;

    private Movie mMovie;
    private long mMovieStart;
    private int movieDuration;
    private volatile boolean mPaused;
    private String mSrcPath;
    private volatile boolean hasStart;
    /**
     * Subtracted from the current time when the frame time is computed; play and reset set it to
     * 0.
     */
    private long offsetTime;
    /**
     * -1 loops forever; any other value stops playback after that many full cycles.
     */
    private int counts = -1;
    /**
     * Fraction of the current cycle elapsed, updated each time a frame time is computed.
     */
    float percent;
    private boolean mVisible = true;
    /**
     * The canvas scale and pre-scale draw offsets that calGifScale derives.
     */
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mOffsetX;
    private float mOffsetY;

    public GifImageView(Context context) {
        super(context);
    }

    public void setGifResource(Movie movie, String gifPath, Bitmap bitmap, int targetWidth, int targetHeight) {
        // A new or different path restarts timing and scale, while the same path keeps its
        // playback position.
        if (mSrcPath == null || !mSrcPath.equals(gifPath)) {
            reset();
        }
        if (movie == null) {
            mSrcPath = null;
            mMovie = null;
            movieDuration = 0;
            mScaleX = 1;
            mScaleY = 1;
            setImageBitmap(bitmap);
        } else {
            mSrcPath = gifPath;
            mMovie = movie;
            // A zero duration becomes DEFAULT_DURATION; left at 0, getCurrentFrameTime would keep
            // returning frame 0.
            movieDuration = (movie.duration() == 0 ? DEFAULT_DURATION : movie.duration());
            // Must come after mMovie is set, because calGifScale reads it and throws for
            // unsupported scale types.
            calGifScale(targetWidth, targetHeight);
            setImageBitmap(null);
        }
        postInvalidate();
    }

    public Movie getMovieIfFromSrcPath(String gifPath) {
        // Returns the movie when the path matches and null otherwise.
        if (mMovie == null || mSrcPath == null || gifPath == null || !mSrcPath.equals(gifPath)) {
            return null;
        }
        return mMovie;
    }

    /**
     * Offsets are divided by the scale because drawMovieFrame scales the canvas before drawing at
     * the offset.
     */
    private void calGifScale(int targetWidth, int targetHeight) {
        Movie movie = mMovie;
        // FIT_START draws at the movie's natural size from the top-left corner and ignores the
        // target size.
        if (getScaleType() == ScaleType.FIT_START) {
            mScaleX = 1;
            mScaleY = 1;
            mOffsetX = 0;
            mOffsetY = 0;
        } else if (getScaleType() == ScaleType.FIT_XY) {
            mScaleX = targetWidth * 1.0f / movie.width();
            mScaleY = targetHeight * 1.0f / movie.height();
            mOffsetX = 0;
            mOffsetY = 0;
        } else if (getScaleType() == ScaleType.FIT_CENTER) {
            // Example: target 200x100 with a 100x100 movie gives scale min(2, 1) = 1, offsetX
            // (200-100)/2/1 = 50 and offsetY 0.
            mScaleX = mScaleY = Math.min(1.0f * targetWidth / movie.width(), 1.0f * targetHeight / movie.height());
            mOffsetX = (targetWidth - mScaleX * movie.width()) / 2 / mScaleX;
            mOffsetY = (targetHeight - mScaleY * movie.height()) / 2 / mScaleY;
        } else if (getScaleType() == ScaleType.CENTER_CROP) {
            // Same example: scale max(2, 1) = 2, offsetX 0 and offsetY (100-200)/2/2 = -25, so the
            // top and bottom are cut off.
            mScaleX = mScaleY = Math.max(1.0f * targetWidth / movie.width(), 1.0f * targetHeight / movie.height());
            mOffsetX = (targetWidth - mScaleX * movie.width()) / 2 / mScaleX;
            mOffsetY = (targetHeight - mScaleY * movie.height()) / 2 / mScaleY;
        } else {
            throw new IllegalArgumentException("Unsupported types: " + getScaleType());
        }
    }

    public void play(int counts) {
        this.counts = counts;
        mMovieStart = SystemClock.elapsedRealtime();
        mPaused = false;
        hasStart = true;
        offsetTime = 0L;
        invalidate();
    }

    /**
     * Unlike play, this keeps the current loop count.
     */
    private void reset() {
        mMovieStart = SystemClock.elapsedRealtime();
        mPaused = false;
        hasStart = true;
        // Clears the duration; setGifResource sets it again afterwards for the new movie.
        movieDuration = 0;
        offsetTime = 0L;
        mScaleX = 1;
        mScaleY = 1;
        mOffsetX = 0;
        mOffsetY = 0;
    }

    /**
     * Splits the time since start into whole cycles and a remainder. Example: duration 1000 and
     * 2500 ms elapsed give diff 2, so with counts 2 playback ends on frame 0, and with counts -1
     * it returns 500 with percent 0.5.
     */
    private int getCurrentFrameTime() {
        if (movieDuration == 0) {
            return 0;
        }
        long curSum = SystemClock.elapsedRealtime() - offsetTime;
        int diff = (int) ((curSum - mMovieStart) / movieDuration);
        if (counts != -1 && diff >= counts) {
            // Once finished, later draws skip setTime, so the movie rests on time 0.
            hasStart = false;
            return 0;
        }
        float time = (curSum - mMovieStart) % movieDuration;
        percent = time / movieDuration;
        return (int) time;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Movie movie = mMovie;
        if (movie != null) {
            // Not started or finished: the current frame is drawn without advancing or scheduling
            // another draw.
            if (mPaused || !hasStart) {
                drawMovieFrame(canvas, movie);
            } else {
                movie.setTime(getCurrentFrameTime());
                drawMovieFrame(canvas, movie);
                // Scheduling the next draw is what keeps the animation running.
                invalidateView();
            }
        }
    }

    private void drawMovieFrame(Canvas canvas, Movie movie) {
        canvas.save();
        canvas.scale(mScaleX, mScaleY);
        movie.draw(canvas, mOffsetX, mOffsetY);
        canvas.restore();
    }

    private void invalidateView() {
        if (mVisible) {
            // While hidden no draw is scheduled; the visibility callbacks restart the loop, and
            // since timing follows the clock the movie jumps ahead rather than resuming where it
            // stopped.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The path is kept, so getMovieIfFromSrcPath returns null and setGifResource with the same
        // path does not reset timing.
        mMovie = null;
    }
}
