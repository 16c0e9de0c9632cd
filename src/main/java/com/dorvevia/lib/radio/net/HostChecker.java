/*
 * Tests whether a TCP connection to a URL's host and port, 80 when none is given, opens within
 * three seconds.
 */
package com.dorvevia.lib.radio.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public final class HostChecker
{
	private static final int TIMEOUT_MS = 3000;

	public static boolean isReachable(final String url)
	{
		try (Socket socket = new Socket())
		{
			final URL target = new URL(url);
			socket.connect(new InetSocketAddress(target.getHost(), target.getPort() == -1 ? 80 : target.getPort()), TIMEOUT_MS);
			return true;
		}
		catch (IOException e)
		{
			// A malformed URL also lands here, as MalformedURLException is an IOException.
			return false;
		}
	}
}
