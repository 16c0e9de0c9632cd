/*
 * Called by ProxyServer with each key and value pair found in the stream's metadata.
 */
package com.dorvevia.lsrfree.stream;

public interface PlayerListener
{
	void broadcastMetadata(String key, String value);
}
