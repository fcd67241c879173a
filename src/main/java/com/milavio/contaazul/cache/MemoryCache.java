/*
 * Holds texts by url in a HashMap wrapped by Collections.synchronizedMap, so several threads may
 * read and write it at once. get returns null for a url never put or cleared since.
 */
package com.milavio.contaazul.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Texts already loaded, by url.
 */
public class MemoryCache {

	private Map<String, String> cache = Collections.synchronizedMap(new HashMap<String, String>());

	public String get(String url) {
		return cache.get(url);
	}

	public void put(String url, String data) {
		cache.put(url, data);
	}

	public void clear() {
		cache.clear();
	}
}
