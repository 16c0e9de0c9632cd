/*
 * Calls stop on the proxy given to the constructor from the task's background thread, so its
 * sockets close off the calling thread.
 */
package com.dorvevia.lsrfree.stream;

import android.os.AsyncTask;

public final class ProxyStopTask extends AsyncTask<ProxyServer, Void, Void>
{
	final ProxyServer server;

	public ProxyStopTask(final ProxyServer server)
	{
		this.server = server;
	}

	@Override
	protected final Void doInBackground(final ProxyServer... servers)
	{
		server.stop();
		return null;
	}
}
