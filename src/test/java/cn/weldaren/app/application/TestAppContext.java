/*
 * Extends AppContext only to set JVM system properties before the real start-up runs. The static
 * backend is filled on the first onCreate within its class loader; later starts reuse it and only
 * rewrite the properties.
 */
package cn.weldaren.app.application;

import cn.weldaren.backend.BackendStandIn;

/**
 * Robolectric takes this in place of AppContext: it starts the backend and upload stand-ins once and points the
 * app's settings at them before AppContext.onCreate makes its first request. Plain HTTP (Glide's images) goes
 * through the backend stand-in as a proxy, so no run leaves this machine.
 */
public class TestAppContext extends AppContext {

	public static BackendStandIn backend;

	@Override
	public void onCreate() {
		if (backend == null) {
			try {
				backend = BackendStandIn.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// Each Robolectric sandbox has its own backend; the settings are the JVM's, so set them on every start.
		System.setProperty(BackendStandIn.API_BASE_PROPERTY, backend.getBaseUrl());
		System.setProperty(BackendStandIn.UPLOAD_HOST_PROPERTY, backend.getUploadHost());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", backend.getBaseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
		super.onCreate();
	}
}
