package com.dorvevia.widget;

final class ViewRedrawRunnable2 implements Runnable
{
	final AnimationImageView view;
	
	ViewRedrawRunnable2(final AnimationImageView view)
	{
		this.view = view;
	}
	
	@Override
	public final void run() 
	{
		view.invalidate();
	}
}
