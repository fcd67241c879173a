package com.milavio.contaazul.vo;

/**
 * Kind of a statement: the extract (every kind), an expense to pay or a revenue to receive. The
 * name is the server's value, the general name the label shown to a person.
 */
public enum StatementType {
	/**
	 * These ids are what screens pass as the "type" extra.
	 */
	EXTRACT(0, "EXTRACT", "Extrato"),
	EXPENSE(1, "EXPENSE", "Despesa"),
	REVENUE(2, "REVENUE", "Receita");

	private int id;
	/**
	 * getName returns this field, not Enum.name(). The two are spelled alike for each constant.
	 */
	private String name;
	private String nameGeneral;

	private StatementType(int id, String name, String nameGeneral) {
		this.id = id;
		this.name = name;
		this.nameGeneral = nameGeneral;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNameGeneral() {
		return nameGeneral;
	}

	/**
	 * Any unknown id returns EXTRACT, including the 0 given for a missing extra.
	 */
	public static StatementType Convert(int id) {
		for (StatementType t : values())
			if (t.id == id)
				return t;
		return EXTRACT;
	}
}
