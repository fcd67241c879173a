package com.milavio.contaazul.vo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One category's total in one month; the month is its short name, as the pie chart's key.
 */
public class MonthlyReport {
	private String month;
	private String categoryName;
	private double categoryValue;

	public MonthlyReport(JSONObject jo) throws JSONException {
		// The month in epoch milliseconds becomes its short name in the default locale. The same
		// month in different years gives the same key.
		month = new SimpleDateFormat("MMM").format(new Date(jo.getLong("month")));
		categoryName = jo.getString("categoryName");
		categoryValue = jo.getDouble("categoryValue");
	}

	public String getMonth() {
		return month;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public double getCategoryValue() {
		return categoryValue;
	}
}
