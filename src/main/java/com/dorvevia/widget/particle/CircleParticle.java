/*
 * Both update and draw read the shared radius, and ArcParticle reuses setUp so both shapes fade
 * alike.
 */
package com.dorvevia.widget.particle;

import android.graphics.Canvas;
import android.graphics.Paint;

// A ring around (x, y) that widens from minRadius to maxRadius, fading, and then starts again.
public class CircleParticle implements Particle
{
	private static final int GROWTH = 2;
	private static final float STROKE_WIDTH = 4f;

	final int x;
	final int y;
	final int minRadius;
	final int maxRadius;
	final int color;
	int radius;

	public CircleParticle(final int x, final int y, final int minRadius, final int maxRadius, final int color)
	{
		this.x = x;
		this.y = y;
		this.minRadius = minRadius;
		this.maxRadius = maxRadius;
		this.color = color;
		radius = minRadius;
	}

	@Override
	public void update()
	{
		// At maxRadius it snaps back instead of growing: for 60 to 65 the radius runs 60, 62, 64,
		// 65 by clamping, then 60.
		radius = radius >= maxRadius ? minRadius : Math.min(radius + GROWTH, maxRadius);
	}

	@Override
	public void draw(final Canvas canvas, final Paint paint)
	{
		setUp(paint);
		canvas.drawCircle(x, y, radius, paint);
	}

	final void setUp(final Paint paint)
	{
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setColor(color);
		// Must follow setColor, which sets alpha from the color; for radii 60 to 65 this gives 255
		// at 60 and 255*1/6 = 42 at 65, and the +1 keeps the divisor nonzero when both radii
		// match.
		paint.setAlpha(255 * (maxRadius - radius + 1) / (maxRadius - minRadius + 1));
	}
}
