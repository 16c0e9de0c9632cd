/*
 * onBind returns this binder, so clients in the same process can reach the service instance
 * directly.
 */
package com.dorvevia.lsrfree.service;

import android.os.Binder;

public final class LocalBinder extends Binder 
{
	final LSRStreamingService service;
	
	public LocalBinder(final LSRStreamingService service) 
	{
		this.service = service;
	}

    public final LSRStreamingService getService() 
    {
        return service;
    }
}
