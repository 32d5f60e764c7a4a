/*
 * Tests the overlay's item grid for combo boxes in one host window that is opened once for the
 * class. The window holds a styled non-editable combo, an editable combo with the same items, and
 * a plain field whose Enter actions are recorded. Grid items are found as JButtons whose parent is
 * a ScrollingGrid, and labels() gives their texts in order. The combos keep their selection from
 * test to test, so a test that depends on the selection sets it first.
 */
package com.tallarix.common.touch.virtualkeyboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.common.oglml.widgets.StyledListCellRenderer;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.swingbean.ScrollingGrid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The item grid of combo boxes (jobs 6, 7 and the combo's side of 8).
 */
class ComboTest extends OverlayTestSupport {

	/**
	 * red is kept so that the selected item can be compared by equality, and its style gives its
	 * grid button a red background.
	 */
	static NamedChoice red = new NamedChoice("Red<bg#aa2222>");
	static Object[] items = { "Apple", "Banana", "Cherry", red, new NamedChoice("Plain") };
	static JComboBox<Object> choice = new JComboBox<Object>(items);
	static JComboBox<Object> editable = new JComboBox<Object>(items);
	static JTextField other = new JTextField("other");
	/**
	 * Records each Enter on the plain field, so a test can check that Enter in the overlay reaches
	 * no host field.
	 */
	static List<String> actions = new ArrayList<String>();

	@BeforeAll
	static void setUp() throws Exception {
		choice.setRenderer(new StyledListCellRenderer());
		// Banana is selected so that the first test can check that the selected item's button
		// takes the list selection background.
		choice.setSelectedItem("Banana");
		editable.setEditable(true);
		other.addActionListener(e -> actions.add(other.getText()));
		openWindow(choice, editable, other);
	}

	static List<JButton> grid() {
		return find(JButton.class, b -> b.getParent() instanceof ScrollingGrid);
	}

	static List<String> labels() {
		return grid().stream().map(b -> b.getText()).collect(Collectors.toList());
	}

	static JButton item(String label) {
		return one(JButton.class, b -> b.getParent() instanceof ScrollingGrid && b.getText().equals(label));
	}

	/** The icon-only button at that side of its panel: the keyboard button (north) or the language button (south). */
	static AbstractButton sideButton(String side) {
		// Matches a text-less button by the BorderLayout constraint it was added with. one fails
		// unless exactly one button matches.
		return one(JButton.class, b -> b.getParent().getLayout() instanceof BorderLayout
				&& side.equals(((BorderLayout) b.getParent().getLayout()).getConstraints(b)) && b.getText().isEmpty());
	}

	@Test
	void itemGridSelectsAnItem() throws Exception {
		press(choice);
		// Labels come from NamedChoice.toString, so "Red<bg#aa2222>" shows as Red, and no "q" key
		// means that the non-editable combo gets no letter keys.
		assertEquals(List.of("Apple", "Banana", "Cherry", "Red", "Plain"), labels());
		assertEquals(selectedBackground(), item("Banana").getBackground());
		assertEquals(new Color(0xaa2222), item("Red").getBackground());
		assertTrue(find(AbstractButton.class, b -> "q".equals(b.getText())).isEmpty());
		JButton redButton = item("Red");
		edt(() -> redButton.doClick(0));
		settle();
		assertNull(overlay());
		assertEquals(red, choice.getSelectedItem());
	}

	@Test
	void typingFiltersTheItemsAndDoneMakesItTheSelection() throws Exception {
		edt(() -> editable.setSelectedItem("Apple"));
		press(editable);
		// The selection Apple matches an item, so the typed text starts empty.
		JTextField typed = one(JTextField.class, t -> true);
		assertEquals("", typed.getText());
		// Shift then A types "A". The items that contain it regardless of case remain: Apple,
		// Banana and Plain, but not Cherry or Red. Adding "n" leaves only Banana.
		click("shift", "A");
		assertEquals(List.of("Apple", "Banana", "Plain"), labels());
		click("n");
		assertEquals(List.of("Banana"), labels());
		click("backspace", "backspace");
		// Two backspaces clear the typed text, so all five items return.
		assertEquals(5, grid().size());

		// The first click hides the letter keys and the second brings them back.
		AbstractButton keyboard = sideButton(BorderLayout.NORTH);
		edt(() -> keyboard.doClick(0));
		settle();
		assertTrue(find(AbstractButton.class, b -> "q".equals(b.getText())).isEmpty());
		edt(() -> keyboard.doClick(0));
		settle();
		// "kiwi" matches no item, yet Done makes it the editable combo's selection.
		click("k", "i", "w", "i", "Done");
		assertNull(overlay());
		assertEquals("kiwi", editable.getSelectedItem());
	}

	@Test
	void enterOnTheTypedTextActsOnNoHostField() throws Exception {
		press(other);
		click("Done");
		// Cleared after the plain field's own visit, so that only presses made through the
		// editable combo can add to actions.
		actions.clear();
		press(editable);
		click("x", "enter");
		assertTrue(actions.isEmpty());
		click("Done");
	}

	@Test
	void onlyASelectionMatchingNoItemShowsAsTypedText() throws Exception {
		edt(() -> editable.setSelectedItem("Cherry"));
		press(editable);
		assertEquals("", one(JTextField.class, t -> true).getText());
		assertEquals(5, grid().size());
		click("Done");

		// "Cher" is no whole item, so it shows as typed text and filters the grid to Cherry,
		// unlike "Cherry" above.
		edt(() -> editable.setSelectedItem("Cher"));
		press(editable);
		assertEquals("Cher", one(JTextField.class, t -> true).getText());
		assertEquals(List.of("Cherry"), labels());
		click("Done");
	}

	@Test
	void languageButtonBringsBackTheComboPanel() throws Exception {
		press(editable);
		AbstractButton language = sideButton(BorderLayout.SOUTH);
		edt(() -> language.doClick(0));
		settle();
		assertTrue(one(LanguagePanel.class, p -> true).isShowing());
		click("French");
		assertTrue(one(ComboBoxPanel.class, p -> true).isShowing());
		click("\u00f9");
		assertEquals("\u00f9", one(JTextField.class, t -> true).getText());
		edt(() -> language.doClick(0));
		settle();
		// English is chosen again so that the combo panel's keys have English labels once more.
		click("English", "Done");
	}
}
