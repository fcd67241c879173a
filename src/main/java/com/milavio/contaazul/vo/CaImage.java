package com.milavio.contaazul.vo;

/**
 * A picture kept on the server, such as a statement's receipt.
 */
public class CaImage {
	private int id;

	/**
	 * Only the server's id is held.
	 */
	public CaImage(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
