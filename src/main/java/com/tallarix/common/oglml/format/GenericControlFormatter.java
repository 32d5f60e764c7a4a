package com.tallarix.common.oglml.format;

import java.awt.Component;

/**
 * Applies a style string, such as {@code <bg#1f2326;fg#ffffff>}, to a control.
 */
public abstract class GenericControlFormatter {

	/**
	 * Formats the control with the style in angle brackets at the end of the format, which may
	 * follow a label.
	 *
	 * @param format   the style, possibly after a label
	 * @param c        the control to format
	 * @param selected true when the control is selected: picks the {@code t:} entries, else the
	 *                 {@code f:} entries
	 */
	public abstract void formatControl(String format, Component c, boolean selected);
}
