/*
 * A city name and its state, read from the "name" and "state" keys of a JSON object. A missing key
 * throws JSONException.
 */
package com.milavio.contaazul.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class City {
	private String name;
	private String state;

	public City(JSONObject jo) throws JSONException {
		name = jo.getString("name");
		state = jo.getString("state");
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}
}
