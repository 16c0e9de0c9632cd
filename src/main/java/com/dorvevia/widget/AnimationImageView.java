/*
 * Image view that can draw a CanvasAnimation over its image. With an animation set, each draw
 * renders the image and the animation frame into an offscreen bitmap, then copies that bitmap to
 * the screen. While the state is PLAY, the animation posts ViewRedrawRunnable through this view's
 * handler, so a new frame is drawn every 80 ms until stop is called.
 */
package com.dorvevia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimationImageView extends ImageView {    

	private Bitmap buffer;
	private Canvas bufferCanvas;
	private CanvasAnimation canvasAnimation;
	
	protected Runnable redrawRunnable;
	protected Handler handler;
	
	/**
	 * Passed to the animation on each frame; only PLAY keeps the redraw loop going.
	 */
	PlaybackState state = PlaybackState.STOP;

	public AnimationImageView(final Context context)
	{
		this(context, null);
		redrawRunnable = new ViewRedrawRunnable(this);
		handler = new Handler();
	}

	public AnimationImageView(final Context context, final AttributeSet attrs) 
	{
		this(context, attrs, 0);
		redrawRunnable = new ViewRedrawRunnable(this);
		handler = new Handler();
	}
	
	public AnimationImageView(final Context context, final AttributeSet attrs, final int defStyle) 
	{
		super(context, attrs, defStyle);
		redrawRunnable = new ViewRedrawRunnable(this);
		handler = new Handler();
	}		
	
	public final void play()
	{
		if (getCanvasAnimation() != null)
		{
			getCanvasAnimation().reset();		
			state = PlaybackState.PLAY;
			invalidate();
		}		
	}
	
	public final void stop()
	{
		if (getCanvasAnimation() != null)
		{		
			state = PlaybackState.STOP;
			invalidate();
		}
	}
	
	public CanvasAnimation getCanvasAnimation() 
	{
		return canvasAnimation;
	}

	@Override
	protected void onDraw(final Canvas canvas) 
	{
		if (getCanvasAnimation() != null) 
		{			
			// The buffer is made on the first draw that has an animation, since width and height
			// are known only after layout. It is kept until setCanvasAnimation discards it.
			if (buffer == null) 
			{
				buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				bufferCanvas = new Canvas(buffer);
			} 

			bufferCanvas.drawColor(Color.TRANSPARENT);
			super.onDraw(bufferCanvas);
			getCanvasAnimation().drawWithTiming(this, bufferCanvas, this.state);
			canvas.drawBitmap(buffer, 0, 0, null);
		} 
		else
		{
			super.onDraw(canvas);
		}
	}

	public void setCanvasAnimation(final CanvasAnimation animation) 
	{
		this.canvasAnimation = animation;
		
		if (buffer != null) 
		{
			buffer.recycle(); 
			buffer = null;
		}
		
		bufferCanvas = null;
	}
}
