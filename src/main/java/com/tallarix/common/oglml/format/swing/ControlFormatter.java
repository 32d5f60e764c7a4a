package com.tallarix.common.oglml.format.swing;

import com.tallarix.common.oglml.format.GenericControlFormatter;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

import javax.swing.UIManager;

/**
 * Formats Swing controls from style strings: {@code <entry;entry;...>}, possibly after a label.
 * <ul>
 * <li>{@code bg#RRGGBB}, {@code fg#RRGGBB}: background and foreground colour; instead of the hex
 * value a name may stand: selectbg, selectfg, panelbg, panelfg, the look and feel's selection
 * and panel colours.</li>
 * <li>{@code t:entry}, {@code f:entry}: the entry applies only to a selected, or an unselected,
 * control.</li>
 * <li>{@code style:name}: a named style, expanded in place.</li>
 * <li>{@code look:} and {@code nudge:} entries are painting hints of the touch look and feel,
 * which plain Swing does not read; they are skipped.</li>
 * </ul>
 * Later entries override earlier ones.
 */
public class ControlFormatter extends GenericControlFormatter {

	/**
	 * The formatter keeps no state per control, so one instance serves every caller.
	 */
	private static final ControlFormatter DEFAULT = new ControlFormatter();

	/**
	 * toggleButton: the selection colours when selected, the panel colours otherwise.
	 */
	private static final String STYLE_TOGGLE_BUTTON = "t:bg#selectbg;t:fg#selectfg;f:bg#panelbg;f:fg#panelfg";

	/**
	 * The colour names and the look and feel's colours they stand for.
	 */
	private static final Map<String, String> LOOK_AND_FEEL_COLORS = Map.of("selectbg", "List.selectionBackground",
			"selectfg", "List.selectionForeground", "panelbg", "Panel.background", "panelfg", "Panel.foreground");

	public static ControlFormatter getDefault() {
		return DEFAULT;
	}

	/**
	 * Formats an unselected control.
	 */
	public void formatControl(String format, Component c) {
		formatControl(format, c, false);
	}

	@Override
	public void formatControl(String format, Component c, boolean selected) {
		// The last '<' and '>' are taken, so a label before the style may hold angle brackets. For
		// example, "Red<bg#aa2222>" gives the single entry "bg#aa2222".
		int start = format.lastIndexOf('<');
		int end = format.lastIndexOf('>');
		// A format without a style, or with '>' before the last '<', leaves the control unchanged.
		if (start < 0 || end < start) {
			return;
		}
		// Entries apply in order, so a later colour overrides an earlier one. Empty entries match
		// no branch and are skipped.
		for (String entry : format.substring(start + 1, end).split(";")) {
			applyEntry(entry.trim(), c, selected);
		}
	}

	private void applyEntry(String entry, Component c, boolean selected) {
		if (entry.startsWith("t:") || entry.startsWith("f:")) {
			// A "t:" entry applies only to a selected control and an "f:" entry only to an
			// unselected one; the prefix is stripped before applying.
			if (entry.startsWith("t:") == selected) {
				applyEntry(entry.substring(2), c, selected);
			}
		} else if (entry.equals("style:toggleButton")) {
			for (String styleEntry : STYLE_TOGGLE_BUTTON.split(";")) {
				applyEntry(styleEntry, c, selected);
			}
		} else if (entry.startsWith("bg#")) {
			c.setBackground(getColor(entry.substring(3)));
		} else if (entry.startsWith("fg#")) {
			c.setForeground(getColor(entry.substring(3)));
		}
	}

	/**
	 * A plain copy of the colour, so that the look and feel neither replaces nor repaints over it
	 * as it does with its own colour resources.
	 */
	private Color getColor(String value) {
		String key = LOOK_AND_FEEL_COLORS.get(value);
		// A value that is neither a listed name nor hex digits makes Color.decode throw
		// NumberFormatException.
		return key != null ? new Color(UIManager.getColor(key).getRGB()) : Color.decode("#" + value);
	}
}
