/*
 * Process-wide flag, set true when the main activity is created.
 */
package com.dorvevia.lib.radio.app;

public final class AppFlags
{
	public static boolean active = false;
}
