/*
 * Checks that pressing components which should get no keyboard opens no overlay. A plain field in
 * the same window must still open one, so the null results cannot come from a broken setup.
 */
package com.tallarix.common.touch.virtualkeyboard;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;

import org.junit.jupiter.api.Test;

/**
 * Components that get no keyboard (job 10).
 */
class SuppressionTest extends OverlayTestSupport {

	@Test
	void noKeyboardForDisabledPropertyReadOnlyDisabledOrNonNumberSpinner() throws Exception {
		JPanel noKeyboard = new JPanel(new GridLayout());
		// Set on the parent panel only, so the field inside is suppressed through its container.
		noKeyboard.putClientProperty("w.keyboard", "disabled");
		JTextField inside = new JTextField("inside");
		noKeyboard.add(inside);
		JTextField readOnly = new JTextField("read only");
		readOnly.setEditable(false);
		JTextField disabled = new JTextField("disabled");
		disabled.setEnabled(false);
		JSpinner words = new JSpinner(new SpinnerListModel(List.of("one", "two")));
		JTextField plain = new JTextField("plain");
		openWindow(noKeyboard, readOnly, disabled, words, plain);

		// The spinner is pressed through its editor's text field, and its list model holds words
		// rather than numbers.
		for (Component c : List.of(inside, readOnly, disabled, ((JSpinner.DefaultEditor) words.getEditor()).getTextField())) {
			press(c);
			assertNull(overlay());
		}
		press(plain);
		assertNotNull(overlay());
	}
}
