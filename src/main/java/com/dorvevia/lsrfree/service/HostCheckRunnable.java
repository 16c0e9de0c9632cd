/*
 * Periodic host check: while the service is playing, it starts a background reachability test
 * whose result is stored in hostReachable.
 */
package com.dorvevia.lsrfree.service;

final class HostCheckRunnable implements Runnable
{
	boolean hostReachable;
	final LSRStreamingService service;
	
	HostCheckRunnable(final LSRStreamingService service)
	{
		this.service = service;
		hostReachable = false;
	}		
	
	@Override
	public final void run()
	{
		if (service.playing)
		{
			final HostCheckTask task = new HostCheckTask(this);
			task.execute();	
		}					
	}	
}
