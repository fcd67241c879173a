package com.milavio.contaazul.util;

/**
 * The server's address, the application's own header values and the paths of the server's
 * actions. Paths ending in "/" have an id appended by their callers; the others are MessageFormat
 * patterns or plain paths.
 */
public class ApplicationData {

	/**
	 * Address of the accounting server; tests point it at their own port.
	 */
	public static String SERVER_URL = "http://localhost:8080/";

	public static final String APP_FONT = "fonts/DejaVuSans.ttf";
	public static final String APP_TOKEN = "android-app";
	public static final String INTERNAL_API_ACCESS_TOKEN = "android-internal";
	public static final String ALBUM_NAME = "/ContaAzul";

	public static final String LOGIN_URL = "login";
	public static final String ADD_ACCOUNT = "accounts";
	public static final String GET_USER_ACCOUNT_INFO = "account";
	public static final String GET_USER_INFO = "user";
	public static final String GET_REDIRECT_URL = "redirect";
	/**
	 * Fill these patterns with strings, as FinanceListActivity does. A number given to
	 * MessageFormat is written with grouping separators, which would break a value in
	 * milliseconds.
	 */
	public static final String GET_WEBVIEW_URL = "webview?token={0}";
	public static final String GET_CITY_URL = "cities";
	public static final String GET_USER_TASK_URL = "tasks";
	public static final String GET_USER_PRODUCT_URL = "products";
	public static final String GET_USER_COST_CENTRE_URL = "costcentres";
	public static final String GET_USER_BANK_URL = "banks";
	public static final String GET_USER_FINANCE_CATEGORY_URL = "categories/";
	public static final String GET_USER_CONTACT_CUSTOMER_URL = "customers/";
	public static final String GET_USER_CONTACT_SUPPLIER_URL = "suppliers/";
	public static final String ADD_USER_FINANCE_STATEMENT_URL = "statements/";
	public static final String GET_USER_FINANCE_STATEMENT_URL = "statements/?startDate={0}&endDate={1}&{2}={3}";
	public static final String PAY_FINANCE = "pay/";
	public static final String SEND_PHOTO = "images";
	public static final String GET_PHOTO = "images/";
	/**
	 * The pattern takes the report's name, then the date, then the bank.
	 */
	public static final String GET_USER_FINANCE_REPORT = "reports/{0}?date={1}&bank={2}";
	public static final String GET_USER_FINANCE_REPORT_MONTHLY_REVENUE_PER_CATEGORY = "reports/MonthlyRevenuePerCategory?startDate={0}&endDate={1}&limit={2}";
	public static final String GET_USER_FINANCE_REPORT_MONTHLY_EXPENSE_PER_CATEGORY = "reports/MonthlyExpensePerCategory?startDate={0}&endDate={1}&limit={2}";

	/**
	 * Plain concatenation, so SERVER_URL must end with "/" and action must not start with one.
	 */
	public static String getAction(String action) {
		return SERVER_URL + action;
	}
}
