package com.tallarix.common.lnf;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Look and feel settings and resources shared by the touch components.
 * <p>
 * Narrow mode and large fonts are user settings, both off by default; a user switches them on
 * with the system properties {@code tallarix.narrowMode=true} and
 * {@code tallarix.largeFonts=true}.
 */
public class UIUtils {

	/**
	 * @return true when the large fonts setting is on
	 */
	public static boolean isLargeFonts() {
		// Boolean.getBoolean is true only when the property is "true", ignoring case; unset or any
		// other value gives false.
		return Boolean.getBoolean("tallarix.largeFonts");
	}

	/**
	 * @return true when the narrow mode setting is on
	 */
	public static boolean isNarrowMode() {
		return Boolean.getBoolean("tallarix.narrowMode");
	}

	/**
	 * @return height of a touch item such as a toolbar or a button row, taller with large fonts
	 */
	public static int getTouchItemHeight() {
		// 56 pixels with large fonts, 40 otherwise.
		return isLargeFonts() ? 56 : 40;
	}

	/**
	 * @return cell size of a touch item grid
	 */
	public static Dimension getTouchTreeObjectDim() {
		// For example 160 by 40 by default and 220 by 56 with large fonts.
		return new Dimension(isLargeFonts() ? 220 : 160, getTouchItemHeight());
	}

	public static ImageIcon getPlusMinusIcon() {
		return getIcon("plusMinus.png");
	}

	public static Icon getUpArrowIcon() {
		return getIcon("upArrow.png");
	}

	public static Icon getDownArrowIcon() {
		return getIcon("downArrow.png");
	}

	public static Icon getBackspaceIcon() {
		return getIcon("backspace.png");
	}

	private static ImageIcon getIcon(String name) {
		// The path is resolved against this class's package, so the icons sit in an "icons" folder
		// beside it.
		return new ImageIcon(UIUtils.class.getResource("icons/" + name));
	}
}
