/*
 * Builds the animation for this view and installs it: three circles and four arcs, all centred on
 * the view and sized from the measured width of the play button. startAnimation must run after
 * layout, because it reads measured sizes.
 */
package com.dorvevia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.dorvevia.lsr.free.R;
import com.dorvevia.widget.particle.ArcParticle;
import com.dorvevia.widget.particle.CircleParticle;
import com.dorvevia.widget.particle.Particle;

import java.util.ArrayList;
import java.util.List;

public class LSRAnimationView extends AnimationImageView 
{
	private CircleAnimation animation;
	
	public LSRAnimationView(final Context context) 
	{
		super(context);
	}
	
	public LSRAnimationView(final Context context, final AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public LSRAnimationView(final Context context, final AttributeSet attrs, final int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public final void startAnimation(final Activity activity)
	{	
		animation = new CircleAnimation();		
		// buttonSize must be at least 4, because random.nextInt(buttonSize / 4) throws
		// IllegalArgumentException when the bound is 0.
		int buttonSize  = activity.findViewById(R.id.play_button_new).getMeasuredWidth();
			
		final List<Particle> circles = new ArrayList<Particle>();

		int x = this.getMeasuredWidth() / 2;
		int y = this.getMeasuredHeight() / 2;
		final int color = Color.rgb(73, 73, 251);    //lsr color (73, 73, 251)

		for (int i = 0; i < 3; i++) 
		{
			// The fourth argument is half the button width plus a random 0 to width/4 - 1; for a
			// 120 px button that is 60 + 0..29, so 60 to 89.
			final CircleParticle circle = new CircleParticle(
					x,
					y,
					buttonSize / 2,
					(buttonSize / 2) + CanvasAnimation.random.nextInt(buttonSize / 4),
					color);

			circles.add(circle);
		}			
		
		final ArcParticle arc_1 = new ArcParticle(
				x, 
				y, 
				buttonSize / 2, 
				(buttonSize / 2) + CanvasAnimation.random.nextInt(buttonSize / 4),
				90, 45,
				color);
		
		final ArcParticle arc_2 = new ArcParticle(
				x, 
				y, 
				buttonSize / 2, 
				(buttonSize / 2) + CanvasAnimation.random.nextInt(buttonSize / 4),
				190, 75,
				color);
		
		// Unlike the other three arcs, arc_3 uses the constructor without the two extra numbers.
		final ArcParticle arc_3 = new ArcParticle(
				x, 
				y, 
				buttonSize / 2, 
				(buttonSize / 2) + CanvasAnimation.random.nextInt(buttonSize / 4),
				color);
		
		final ArcParticle arc_4 = new ArcParticle(
				x, 
				y, 
				buttonSize / 2, 
				(buttonSize / 2) + CanvasAnimation.random.nextInt(buttonSize / 4),
				120, 75,
				color);
		
		circles.add(arc_1);		
		circles.add(arc_2);
		circles.add(arc_3);
		circles.add(arc_4);
		
		animation.setCircles(circles);
		setCanvasAnimation(animation);
	}	
}
