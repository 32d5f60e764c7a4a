package com.tallarix.common.oglml.widgets;

import com.tallarix.common.oglml.format.GenericControlFormatter;
import com.tallarix.common.oglml.format.swing.ControlFormatter;
import com.tallarix.common.util.NamedChoice;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List cell renderer that styles a NamedChoice item with the style after its name, when its name
 * ends in "&gt;".
 */
public class StyledListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * The shared default formatter; getFormatter exposes this same instance.
	 */
	private final GenericControlFormatter formatter = ControlFormatter.getDefault();

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// The superclass sets the text from toString, so a NamedChoice shows its label without the
		// style, and it sets the selection colours. The style applied below overrides them.
		Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof NamedChoice) {
			String name = ((NamedChoice) value).getName();
			// Choices with a null name, or a name not ending in ">", keep the default look.
			if (name != null && name.endsWith(">")) {
				formatter.formatControl(name, c, isSelected);
			}
		}
		return c;
	}

	/**
	 * @return the formatter that styles the items
	 */
	public GenericControlFormatter getFormatter() {
		return formatter;
	}
}
