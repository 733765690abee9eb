package com.ZenvaVex.rokya_chamila;

import android.app.Service;
import android.os.Binder;

/**
 * The binder the app's services return from onBind. It only works in the same process: the
 * client casts getService() to the service class it bound to.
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
