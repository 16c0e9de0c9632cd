/*
 * Playback states passed to animations; only PLAY keeps frames being redrawn.
 */
package com.dorvevia.widget;

public enum PlaybackState 
{
	PLAY,
	PAUSE,
	STOP
}
