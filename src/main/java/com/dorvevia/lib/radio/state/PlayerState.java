/*
 * Playback states, read and set through LSRStreamingService's static accessors.
 */
package com.dorvevia.lib.radio.state;

public enum PlayerState
{
	UNINITIALIZED,
	STOP,
	PLAY_RADIO
}
