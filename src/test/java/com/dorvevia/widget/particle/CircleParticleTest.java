/*
 * Checks the radius cycle of a ring from 60 to 65.
 */
package com.dorvevia.widget.particle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CircleParticleTest
{
	@Test
	public void ringStartsAgainFromMinRadiusAfterMaxRadius()
	{
		final CircleParticle circle = new CircleParticle(0, 0, 60, 65, 0);

		// Steps of two reach 64, clamp to 65, then restart at 60.
		for (final int radius : new int[] { 62, 64, 65, 60, 62 })
		{
			circle.update();
			assertEquals(radius, circle.radius);
		}
	}
}
