/*
 * One animated shape: update steps its state, draw paints that state.
 */
package com.dorvevia.widget.particle;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Particle
{
	void update();

	void draw(Canvas canvas, Paint paint);
}
