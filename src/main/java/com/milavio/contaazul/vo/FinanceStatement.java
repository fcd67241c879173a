/*
 * Builds one statement from the server's JSON. id, valor, date and statementType are required and
 * throw JSONException when absent. The other fields fall back through the opt getters to an empty
 * string, false or 0. The date is kept in epoch milliseconds and is formatted only when asked for;
 * isExpired compares it with the start of today.
 */
package com.milavio.contaazul.vo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bill to pay or to receive as the server sends it, with the bank, category and contact names.
 */
public class FinanceStatement {
	private int id;
	private String memo;
	private double valor;
	/**
	 * Epoch milliseconds exactly as sent by the server.
	 */
	private long date;
	/**
	 * The server's type name, matched against StatementType names such as "EXPENSE".
	 */
	private String statementType;
	private boolean done;
	private int bankAccountId;
	private String bankAccountName;
	private int categoryId;
	private String categoryName;
	private int contactId;
	private String contactName;
	private ArrayList<CaImage> images = new ArrayList<CaImage>();

	public FinanceStatement(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		// optString gives the empty string when the key is missing.
		memo = jo.optString("memo");
		valor = jo.getDouble("valor");
		date = jo.getLong("date");
		statementType = jo.getString("statementType");
		done = jo.optBoolean("done");
		// A missing bank id becomes 0. The bank filter then compares it as new Bank(0).
		bankAccountId = jo.optInt("bankAccountId");
		bankAccountName = jo.optString("bankAccountName");
		categoryId = jo.optInt("categoryId");
		categoryName = jo.optString("categoryName");
		contactId = jo.optInt("contactId");
		contactName = jo.optString("contactName");
		JSONArray ja = jo.optJSONArray("images");
		// The images array is optional, but each element in it must have an "id".
		for (int i = 0; ja != null && i < ja.length(); i++)
			images.add(new CaImage(ja.getJSONObject(i).getInt("id")));
	}

	public int getId() {
		return id;
	}

	public String getMemo() {
		return memo;
	}

	public double getValor() {
		return valor;
	}

	public long getDate() {
		return date;
	}

	public String getDay() {
		// A new formatter is built on each call and prints the two-digit day of the month in the
		// default time zone.
		return new SimpleDateFormat("dd").format(new Date(date));
	}

	public String getMonth() {
		return new SimpleDateFormat("MMM").format(new Date(date));
	}

	public String getStatementType() {
		return statementType;
	}

	public boolean isDone() {
		return done;
	}

	/**
	 * Not paid and due before today.
	 */
	public boolean isExpired() {
		// Moves the calendar to today's local midnight. A statement due earlier today is therefore
		// not expired, while an unpaid one due yesterday at noon is.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return !done && date < today.getTimeInMillis();
	}

	public int getBankAccountId() {
		return bankAccountId;
	}

	public String getBankAccountName() {
		return bankAccountName;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getContactId() {
		return contactId;
	}

	public String getContactName() {
		return contactName;
	}

	/**
	 * Returns the internal list itself, so changes to it change this statement.
	 */
	public ArrayList<CaImage> getImages() {
		return images;
	}
}
