/*
 * Writes debug and warning lines to the Android log only when BuildConfig.DEBUG is true; in other
 * builds every method returns without logging. Method-based entries put the method name in front
 * of the message.
 */
package com.milavio.contaazul.util;

import android.util.Log;

import com.milavio.contaazul.BuildConfig;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Debug and warning log lines, written only in debug builds.
 */
public class AppLog {

	public static void logString(String className, String method, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(className, method + ": " + msg);
	}

	public static void logStringW(String className, String method, String msg) {
		if (BuildConfig.DEBUG)
			Log.w(className, method + ": " + msg);
	}

	public static void logStringW(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.w(tag, msg);
	}

	/**
	 * Builds the request line, "METHOD uri", then adds one "Name: value" line per header, and logs
	 * the whole text as a single warning.
	 */
	public static void logHttpW(String className, String method, HttpRequestBase request) {
		if (!BuildConfig.DEBUG)
			return;
		StringBuilder sb = new StringBuilder(request.getMethod() + " " + request.getURI());
		// getAllHeaders gives headers in the order they were added to the request.
		for (Header h : request.getAllHeaders())
			sb.append("\n").append(h.getName()).append(": ").append(h.getValue());
		logStringW(className, method, sb.toString());
	}
}
