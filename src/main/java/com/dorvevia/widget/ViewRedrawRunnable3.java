package com.dorvevia.widget;

final class ViewRedrawRunnable3 implements Runnable
{
	final AnimationImageView view;
	
	ViewRedrawRunnable3(final AnimationImageView view)
	{
		this.view = view;
	}
	
	@Override
	public final void run() 
	{
		view.invalidate();
	}
}
