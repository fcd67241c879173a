/*
 * A customer or supplier with an id and a name. The JSON constructor requires both keys. equals is
 * not overridden, so two contacts with the same id are still different objects.
 */
package com.milavio.contaazul.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customer or a supplier.
 */
public class Contact {
	private int id;
	private String name;

	public Contact() {
	}

	public Contact(int id) {
		this.id = id;
	}

	public Contact(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		name = jo.getString("name");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
