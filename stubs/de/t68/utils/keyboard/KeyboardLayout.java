/*
 * Stand-in for the third party's on-screen keyboard (de.t68.utils.keyboard), which no registry
 * serves: a small working replacement written from this project's callers only.
 */
package de.t68.utils.keyboard;

/**
 * One keyboard layout: its name and the characters of its four character rows, plain and with
 * shift.
 */
public class KeyboardLayout {

	private final String name;
	final String[] lower;
	final String[] upper;

	/**
	 * @param name  "Language-Variant"
	 * @param lower the rows of plain characters, separated by spaces
	 * @param upper the same rows with shift, character for character
	 */
	KeyboardLayout(String name, String lower, String upper) {
		this.name = name;
		this.lower = lower.split(" ");
		this.upper = upper.split(" ");
	}

	@Override
	public String toString() {
		return name;
	}
}
