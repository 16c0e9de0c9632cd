/*
 * CanvasAnimation posts this to invalidate the view, which brings on its next onDraw frame.
 */
package com.dorvevia.widget;

final class ViewRedrawRunnable implements Runnable
{
	final AnimationImageView view;
	
	ViewRedrawRunnable(final AnimationImageView view)
	{
		this.view = view;
	}
	
	@Override
	public final void run() 
	{
		view.invalidate();
	}
}
