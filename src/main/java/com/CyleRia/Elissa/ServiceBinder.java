package com.CyleRia.Elissa;

import android.app.Service;
import android.os.Binder;

/**
 * The binder AudioService and AudioCacheService return from onBind. A client in the same process
 * casts it and takes the service itself from getService.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
