package com.tallarix.common.util;

/**
 * A choice known by its name. The name may end in a style in angle brackets, such as
 * {@code Red<bg#ff0000>}; the label is the name without it.
 */
public class NamedChoice {

	private final String name;

	public NamedChoice(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the label: the name without the style after it
	 */
	@Override
	public String toString() {
		// The name is cut only when it ends in ">" and holds a '<'. For example, "Red<bg#aa2222>"
		// gives "Red", while "a>" stays whole.
		int style = name.endsWith(">") ? name.lastIndexOf('<') : -1;
		return style < 0 ? name : name.substring(0, style);
	}

	/**
	 * Choices with the same name are equal.
	 */
	@Override
	public boolean equals(Object o) {
		// Equality uses the full name including the style, so two choices both labelled "Red" but
		// styled differently are not equal.
		return o instanceof NamedChoice && name.equals(((NamedChoice) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
