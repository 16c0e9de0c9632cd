/*
 * Base class for animations drawn by AnimationImageView. Subclasses supply drawFrame.
 * drawWithTiming tracks progress over a 30-second span and, while the state is PLAY, schedules the
 * view's next redraw 80 ms later.
 */
package com.dorvevia.widget;

import android.graphics.Canvas;
import android.view.View;

import java.util.Random;

public abstract class CanvasAnimation {
	public static final Random random = new Random();

	public boolean started;
	public boolean finished;
	public boolean active;                        
	private final long durationMs = 30 * 1000;
	private long startTime;
	private final boolean repeats = true;
	
	private AnimationListener listener;

	public CanvasAnimation() 
	{
		super();
	}

	public final void reset() 
	{
		started = false;
		finished = false;
		active = false;
		// -1 marks the start time as unset, so the next drawWithTiming takes the current time as
		// the start.
		startTime = -1;
	}

    protected abstract void drawFrame(Canvas canvas, PlaybackState state);

	protected final void drawWithTiming(final View view, final Canvas canvas, final PlaybackState state)
	{					
		if (startTime == -1) 
		{
			startTime = System.currentTimeMillis();
		}

		final long currentTime = System.currentTimeMillis();
		// Fraction of the 30 s duration that has passed: 15000 ms after the start gives 0.5, and
		// from 30000 ms on, finished is true.
		float percent = durationMs != 0 ? (float) (currentTime - startTime) / durationMs :
			(currentTime < startTime ? 0 : 1);
		finished = percent >= 1;
		
		if (percent >= 0 && percent <= 1) 
		{
			if (!started) 
			{
				this.started = true;
			}
		}
		
		drawFrame(canvas, state);

		// keep redrawing while playing
		if (state == PlaybackState.PLAY)
		{
			final AnimationImageView _view = (AnimationImageView)view;
			_view.handler.postDelayed(_view.redrawRunnable, 80);			
		}
	}
}
