package com.milavio.contaazul.vo;

/**
 * The signed-in company; its key is the company token sent with every request.
 */
public class UserSession {
	private static UserSession instance;
	private String key;

	/**
	 * Built lazily and synchronized, so every thread gets the same instance.
	 */
	public static synchronized UserSession getInstance() {
		if (instance == null)
			instance = new UserSession();
		return instance;
	}

	public String getKey() {
		return key;
	}
}
