package com.milavio.contaazul.util;

import com.milavio.contaazul.vo.Bank;
import com.milavio.contaazul.vo.City;
import com.milavio.contaazul.vo.Contact;
import com.milavio.contaazul.vo.FinanceCategory;
import com.milavio.contaazul.vo.FinanceStatement;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Choices shared between screens: a screen that picks something stores it here before it
 * finishes with RESULT_OK.
 */
public class ApplicationBundle {
	/**
	 * These static fields live as long as the process. The tests reset them before each run.
	 */
	public static Bank CHOOSEN_BANK;
	public static FinanceCategory CHOOSEN_CATEGORY;
	public static Contact CHOOSEN_CONTACT;
	public static City CHOOSEN_CITY;
	/**
	 * Banks whose statements are listed; null means no filter.
	 */
	public static ArrayList<Bank> FILTER_BANK;
	public static FinanceStatement FINANCE_STATEMENT_TO_EDIT;
	/**
	 * Set to now when the class loads. Screens change it in place with add, so every reader sees
	 * the same month.
	 */
	public static Calendar CHOOSEN_MONTH = Calendar.getInstance();
}
