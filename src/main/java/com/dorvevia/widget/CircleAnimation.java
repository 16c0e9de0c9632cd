/*
 * Animation that updates and draws a list of particles on each frame, but only while the state is
 * PLAY.
 */
package com.dorvevia.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.dorvevia.widget.particle.Particle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class CircleAnimation extends CanvasAnimation {

    public static Random random2 = new Random();
    private final List<Particle> circles = new ArrayList<Particle>();
    private Paint paint;

    public CircleAnimation() 
    {
        super();
    }

    @Override
    protected final void drawFrame(final Canvas canvas, final PlaybackState state) 
    {
        if (circles.size()==0) 
        {
        	return;
        }
        
        // PorterDuff CLEAR erases everything in the buffer, including the image drawn just before,
        // so only the particles show.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        
        if (state == PlaybackState.PLAY)
        {
	        for (Iterator<Particle> i = circles.iterator(); i.hasNext(); ) 
	        {
	            final Particle circle = i.next();
	            circle.update();
	            circle.draw(canvas, paint);
	        }
        }
    }

    /**
     * Copies the given list into this animation's own list, so later changes to the caller's list
     * have no effect here; a new Paint is made on each call.
     */
    public final void setCircles(final List<Particle> circles) 
    {
        this.circles.clear();
        this.circles.addAll(circles);
        this.paint = new Paint();
    }

}
