/*
 * Draws only a span of the inherited widening ring, sharing its radius cycle and paint setup, and
 * moves the span's start a few degrees on each update so it spins.
 */
package com.dorvevia.widget.particle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dorvevia.widget.CanvasAnimation;

// An arc of a widening ring that turns around its centre.
public final class ArcParticle extends CircleParticle
{
	/**
	 * Degrees per update, a full turn every 60 updates.
	 */
	private static final int TURN = 6;

	private final RectF bounds = new RectF();
	private int startAngle;
	private final int sweepAngle;

	public ArcParticle(final int x, final int y, final int minRadius, final int maxRadius, final int startAngle, final int sweepAngle, final int color)
	{
		super(x, y, minRadius, maxRadius, color);
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
	}

	public ArcParticle(final int x, final int y, final int minRadius, final int maxRadius, final int color)
	{
		// Random start from 0 to 359 degrees and sweep from 30 to 89.
		this(x, y, minRadius, maxRadius, CanvasAnimation.random.nextInt(360), 30 + CanvasAnimation.random.nextInt(60), color);
	}

	@Override
	public final void update()
	{
		super.update();
		// Wraps past 360: 357 becomes 3.
		startAngle = (startAngle + TURN) % 360;
	}

	@Override
	public final void draw(final Canvas canvas, final Paint paint)
	{
		setUp(paint);
		// The arc's circle is the square bounding the ring at its current radius.
		bounds.set(x - radius, y - radius, x + radius, y + radius);
		canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
	}
}
