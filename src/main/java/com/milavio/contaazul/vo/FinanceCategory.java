/*
 * A finance category with an id and a description. The JSON constructor requires both keys and
 * throws JSONException otherwise. The id-only constructor leaves the description null.
 */
package com.milavio.contaazul.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceCategory {
	private int id;
	private String description;

	public FinanceCategory() {
	}

	public FinanceCategory(int id) {
		this.id = id;
	}

	public FinanceCategory(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		description = jo.getString("description");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
