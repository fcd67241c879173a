/*
 * Fills TextViews with a text field fetched from a url, off the UI thread. DisplayData records
 * which url each view now expects and answers from the memory cache when it can; otherwise it
 * submits a DatasLoader to a pool of five threads. The loader reads the file cache or falls back
 * to a web request for the "name" field, caches the result in memory, and posts a StringDisplayer
 * to the view's Activity. Each stage checks textViews first, so a view that was rebound or
 * cancelled never gets a stale result.
 */
package com.milavio.contaazul.cache;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.milavio.contaazul.request.RequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDataLoader {

	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache;
	/**
	 * Weak keys let a discarded view drop out of the map; the synchronized wrapper is needed
	 * because pool threads read it while the UI thread writes it.
	 */
	private Map<TextView, String> textViews = Collections
			.synchronizedMap(new WeakHashMap<TextView, String>());
	ExecutorService executorService;

	public ContactDataLoader(Context context) {
		fileCache = new FileCache(context);
		executorService = Executors.newFixedThreadPool(5);
	}

	// Shows the cached text for the url, or queues it for loading
	public void DisplayData(String url, TextView textView) {
		// Must be recorded before queueing, because the loader compares against this entry to
		// decide whether its result still applies.
		textViews.put(textView, url);
		String s = memoryCache.get(url);
		if (s != null)
			textView.setText(s);
		else {
			queueData(url, textView);
			// The blank placeholder clears text left from the view's previous url while the load
			// runs.
			textView.setText("      ");
		}
	}

	// Forgets the url that the view waits for, so a late load leaves the view's new text alone
	public void cancelDisplay(TextView textView) {
		textViews.remove(textView);
	}

	private void queueData(String url, TextView textView) {
		//Create data to be loaded
		DataToLoad p = new DataToLoad(url, textView);
		executorService.submit(new DatasLoader(p));
	}

	private String getString(String url) {
		File f = fileCache.getFile(url);

		// from file cache
		String s = decodeFile(f);

		if (s == null) {
			// from web
			JSONObject jo = RequestHandler.Request(url);
			// Stays "" when the response has no "name" key or reading it throws, so the cache
			// holds "" and the view shows empty text.
			String result = "";
			try {
				if (jo.has("name")) {
					result = jo.getString("name");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = "";
			}
			s = result;
		}
		return s;
	}

	private String decodeFile(File f) {
		String s = null;

		FileInputStream fis;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			return null;
		}

		// The \A delimiter matches only the start of input, so next() returns the whole file; an
		// empty file has no token and yields "".
		Scanner s1 = new Scanner(fis).useDelimiter("\\A");
		s = s1.hasNext() ? s1.next() : "";
		// closing the scanner closes the file stream too
		s1.close();
		return s;
	}

	// Used to display text in the UI thread
	class StringDisplayer implements Runnable {
		String s;
		DataToLoad dataToLoad;

		public StringDisplayer(String s, DataToLoad d) {
			this.s = s;
			dataToLoad = d;
		}

		public void run() {
			// Rechecked on the UI thread, since DisplayData or cancelDisplay may run between
			// posting and running.
			if (textViewReused(dataToLoad))
				return;
			if (s != null)
				dataToLoad.textView.setText(s);
			else {
				dataToLoad.textView.setText("---");
			}
		}
	}

	// Task for the queue
	private class DataToLoad {
		public String url;
		public TextView textView;

		public DataToLoad(String u, TextView i) {
			url = u;
			textView = i;
		}
	}

	class DatasLoader implements Runnable {
		DataToLoad dataToLoad;

		DatasLoader(DataToLoad dataToLoad) {
			this.dataToLoad = dataToLoad;
		}

		@Override
		public void run() {
			// Checked before the fetch to skip work for a rebound view, and again after it because
			// the view may be rebound while the fetch runs.
			if (textViewReused(dataToLoad))
				return;
			String s = getString(dataToLoad.url);
			// Cached even if the view has moved on, so a later DisplayData for the same url is
			// answered at once.
			memoryCache.put(dataToLoad.url, s);
			if (textViewReused(dataToLoad))
				return;
			StringDisplayer sd = new StringDisplayer(s, dataToLoad);
			// The view's context must be an Activity, or this cast throws.
			Activity a = (Activity) dataToLoad.textView.getContext();
			a.runOnUiThread(sd);
		}
	}

	boolean textViewReused(DataToLoad dataToLoad) {
		String tag = textViews.get(dataToLoad.textView);
		// True when the view has no entry or now waits for another url; e.g. a view bound to url A
		// and then B makes a loader for A return true.
		if (tag == null || !tag.equals(dataToLoad.url))
			return true;
		return false;
	}

	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}
}
