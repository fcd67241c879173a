/*
 * Builds a single DefaultHttpClient over a pooling connection manager on the first call to
 * execute, and sends each later request through that same client.
 */
package com.milavio.contaazul.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * One HTTP client for the whole app, safe for the several threads that load names at once.
 */
public class HttpManager {

	private static HttpClient client;

	/**
	 * Synchronized so that two threads making the first call at the same moment cannot each build
	 * a client.
	 */
	private static synchronized HttpClient getClient() {
		if (client == null) {
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
			// Allows 50 connections in all and 50 to any one host, so requests to a single server
			// can use the whole pool.
			manager.setMaxTotal(50);
			manager.setDefaultMaxPerRoute(50);
			client = new DefaultHttpClient(manager);
		}
		return client;
	}

	public static HttpResponse execute(HttpUriRequest request) throws ClientProtocolException, IOException {
		return getClient().execute(request);
	}
}
