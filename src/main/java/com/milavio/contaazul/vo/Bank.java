/*
 * A bank account with an id and a name, built from JSON that must carry both keys. Equality and
 * hash depend on the id alone, so a Bank built from just an id matches a full one in lists and
 * sets.
 */
package com.milavio.contaazul.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bank account; two banks are the same when their ids are.
 */
public class Bank {
	private int id;
	private String name;

	public Bank() {
	}

	public Bank(int id) {
		this.id = id;
	}

	public Bank(JSONObject jo) throws JSONException {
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

	@Override
	public boolean equals(Object o) {
		// The name is ignored, so two banks with different names but the same id are equal.
		return (o instanceof Bank) && ((Bank) o).id == id;
	}

	@Override
	public int hashCode() {
		// Using the id as the hash keeps it consistent with equals.
		return id;
	}
}
