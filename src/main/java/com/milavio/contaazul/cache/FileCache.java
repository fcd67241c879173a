package com.milavio.contaazul.cache;

import android.content.Context;

import java.io.File;

/**
 * Files in the app's cache folder, one per url, named by the url's hash.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
	}

	public File getFile(String url) {
		// The name is the url's decimal hashCode, which can be negative. Two urls with equal
		// hashes share one file.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles gives null when the folder is missing or unreadable.
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
