/*
 * Gender choices with the integer sent to the server: MAN 1, WOMAN 2.
 */
package com.example.moshudriver.protocol;

public enum ENUM_USER_GENDER {
	MAN(1), WOMAN(2);

	private final int value;

	ENUM_USER_GENDER(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
