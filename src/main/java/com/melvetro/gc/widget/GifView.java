/*
 * Plays an animated GIF by drawing one Movie frame in each onDraw. The frame is picked from the
 * uptime elapsed since the first draw, and a redraw is scheduled 100 ms later, so the animation
 * loops while the view keeps drawing. Data that decodes to no Movie, or to one with zero duration,
 * is shown by ImageView as a plain bitmap.
 */
package com.melvetro.gc.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 播放GIF的ImageView：setGifImage给出GIF数据，按setShowDimension的大小循环播放。
 * 不是动画的图片按普通图片显示。
 */
public class GifView extends ImageView {
	private Movie mMovie;
	private long mMovieStart;
	private int mShowWidth;
	private int mShowHeight;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示大小（像素），为0时用控件自身大小
	 */
	public void setShowDimension(int width, int height) {
		mShowWidth = width;
		mShowHeight = height;
	}

	public void setGifImage(byte[] gif) {
		// Cleared first, so null or empty data drops the old animation, while any bitmap set
		// earlier stays.
		mMovie = null;
		if (gif == null || gif.length == 0) {
			return;
		}
		Movie movie = Movie.decodeByteArray(gif, 0, gif.length);
		if (movie != null && movie.duration() > 0) {
			mMovie = movie;
			// 0 marks "not started"; the first onDraw sets the start time.
			mMovieStart = 0;
			setImageDrawable(null);
		} else {
			setImageBitmap(BitmapFactory.decodeByteArray(gif, 0, gif.length));
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		// Elapsed time wraps by the duration: with a 1000 ms GIF, 2350 ms after the start gives
		// frame time 350.
		mMovie.setTime((int) ((now - mMovieStart) % mMovie.duration()));
		int w = mShowWidth > 0 ? mShowWidth : getWidth();
		int h = mShowHeight > 0 ? mShowHeight : getHeight();
		canvas.save();
		if (w > 0 && h > 0 && mMovie.width() > 0 && mMovie.height() > 0) {
			// Width and height scale separately, so a 100x50 GIF shown at 200x200 scales by 2 and
			// 4 and does not keep its aspect ratio.
			canvas.scale((float) w / mMovie.width(), (float) h / mMovie.height());
		}
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// 下一帧
		postInvalidateDelayed(100);
	}
}
