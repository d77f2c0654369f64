// Stand-in for the com.android.pc.ioc framework's Ioc: a singleton whose init(Application)
// only keeps the application (the framework's start, of which the app uses nothing else).
package com.android.pc.ioc.app;

import android.app.Application;

public class Ioc {

	private static final Ioc IOC = new Ioc();

	private Application application;

	private Ioc() {
	}

	public static Ioc getIoc() {
		return IOC;
	}

	public void init(Application application) {
		this.application = application;
	}
}
