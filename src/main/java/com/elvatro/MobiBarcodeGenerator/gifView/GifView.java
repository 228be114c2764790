/*
 * setGifImage decodes synchronously, and the decoder calls parseOk back during that same call.
 * Only the final success callback starts the display. After that, mNextFrame steps along the frame
 * chain, wrapping to the first frame, and reposts itself with each frame's delay until clean
 * removes it.
 */
package com.elvatro.MobiBarcodeGenerator.gifView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a GIF: setGifImage decodes it with GifDecoder and steps through its frames by their
 * delays, over and over, each drawn at the size given to setShowDimension.
 */
public class GifView extends View implements GifAction
{
	/** Delay for frames that give none, as GIF viewers commonly do. */
	private static final int DEFAULT_DELAY = 100;

	private GifDecoder mDecoder;
	private GifFrame mCurrentFrame;
	private int mShowWidth = -1;
	private int mShowHeight = -1;
	private final Rect mShowRect = new Rect();

	private final Runnable mNextFrame = new Runnable()
	{
		public void run()
		{
			// At the end of the chain the animation starts over from the first frame.
			mCurrentFrame = mCurrentFrame.nextFrame != null ? mCurrentFrame.nextFrame : mDecoder.getFrames();
			invalidate();
			scheduleNextFrame();
		}
	};

	public GifView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// View itself ignores android:enabled, and the layout starts this view disabled.
		setEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true));
	}

	public void setShowDimension(int width, int height)
	{
		mShowWidth = width;
		mShowHeight = height;
		requestLayout();
	}

	public void setGifImage(byte[] gif)
	{
		// Removes the old GIF's pending frame step before the decoder is replaced.
		clean();
		// mDecoder is assigned before run because parseOk reads it while run is still going.
		mDecoder = new GifDecoder(gif, this);
		mDecoder.run();
	}

	/** Shows the GIF once all of it is read; bytes that fail to parse show nothing. */
	public void parseOk(boolean parseStatus, int frameIndex)
	{
		if (parseStatus && frameIndex == -1)
		{
			mCurrentFrame = mDecoder.getFrames();
			invalidate();
			scheduleNextFrame();
		}
	}

	private void scheduleNextFrame()
	{
		// A single-frame GIF is drawn once and never rescheduled.
		if (mDecoder.getFrames().nextFrame != null)
		{
			// A delay of 0 falls back to DEFAULT_DELAY.
			postDelayed(mNextFrame, mCurrentFrame.delay > 0 ? mCurrentFrame.delay : DEFAULT_DELAY);
		}
	}

	/** Stops the animation and lets the frames go. */
	public void clean()
	{
		removeCallbacks(mNextFrame);
		mDecoder = null;
		mCurrentFrame = null;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Only the width is checked; the height is used as given.
		if (mShowWidth > 0)
		{
			setMeasuredDimension(mShowWidth, mShowHeight);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mCurrentFrame != null)
		{
			// The frame is stretched to the view's bounds, whatever its own size. mShowRect is
			// reused, so drawing allocates nothing.
			mShowRect.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(mCurrentFrame.image, null, mShowRect, null);
		}
	}
}
