/*
 * Builds a window of different editable Swing fields, each printing its value to standard output
 * when it commits or changes, and installs the shared virtual keyboard on the window's content
 * pane. main only schedules show on the event dispatch thread. show builds every field and hands
 * it to add, which puts a label and the field into a two-column grid. Client properties mark a
 * plain field as numeric and a panel as having the keyboard disabled.
 */
import com.tallarix.common.oglml.widgets.StyledListCellRenderer;
import com.tallarix.common.touch.virtualkeyboard.SharedKeyboard;
import com.tallarix.common.util.NamedChoice;

import java.awt.Color;
import java.awt.GridLayout;
import java.text.NumberFormat;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A host program: a window of fields that prints each committed value, with the virtual keyboard
 * installed on it.
 */
public class Example {

	public static void main(String[] args) {
		// Swing components must be built and shown on the event dispatch thread, so main only
		// queues show there.
		SwingUtilities.invokeLater(Example::show);
	}

	private static void show() {
		// The keys are dark: the touch look and feel gives panels a light foreground.
		UIManager.put("Panel.foreground", Color.WHITE);
		JFrame frame = new JFrame("Virtual keyboard example");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Zero rows lets the grid grow as needed, and two columns put each label on the left with
		// its field on the right.
		JPanel fields = new JPanel(new GridLayout(0, 2, 10, 10));

		JTextField text = new JTextField("Hello");
		text.addActionListener(e -> System.out.println("text: " + text.getText()));
		add(fields, "Text", text);

		JPasswordField password = new JPasswordField();
		// getPassword returns a char array, so it is wrapped in a String to print it.
		password.addActionListener(e -> System.out.println("password: " + new String(password.getPassword())));
		add(fields, "Password", password);

		JTextArea area = new JTextArea("first line\nsecond line");
		// Only insertions print, with newlines shown as \n so that each print stays on one line;
		// removals and attribute changes print nothing.
		area.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				System.out.println("area: " + area.getText().replace("\n", "\\n"));
			}

			public void removeUpdate(DocumentEvent e) {
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		add(fields, "Text area", new JScrollPane(area));

		JFormattedTextField number = new JFormattedTextField(NumberFormat.getInstance());
		number.setValue(5);
		// Listening to the "value" property prints only when the formatted value commits, not on
		// each keystroke.
		number.addPropertyChangeListener("value", e -> System.out.println("number: " + e.getNewValue()));
		add(fields, "Number", number);

		JTextField numeric = new JTextField("42");
		// The "numeric" client property marks a plain text field for the number pad, as
		// NumberPadTest's numeric field expects.
		numeric.putClientProperty("numeric", Boolean.TRUE);
		numeric.addActionListener(e -> System.out.println("numeric: " + numeric.getText()));
		add(fields, "Numeric", numeric);

		JSpinner spinner = new JSpinner(new SpinnerNumberModel(8, 0, 10, 1));
		spinner.addChangeListener(e -> System.out.println("spinner: " + spinner.getValue()));
		add(fields, "Spinner (0 to 10)", spinner);

		// The NamedChoice names end in a style, which StyledListCellRenderer applies, while
		// toString shows only the label, such as "Red".
		Object[] items = { "Apple", "Banana", "Cherry", new NamedChoice("Red<bg#aa2222;fg#ffffff>"),
				new NamedChoice("Green<bg#22aa22>"), new NamedChoice("Plain") };
		JComboBox<Object> choice = new JComboBox<Object>(items);
		choice.setRenderer(new StyledListCellRenderer());
		choice.addActionListener(e -> System.out.println("choice: " + choice.getSelectedItem()));
		add(fields, "Choice", choice);

		// This combo has no StyledListCellRenderer, so its items show their labels without the
		// colours.
		JComboBox<Object> editable = new JComboBox<Object>(items);
		editable.setEditable(true);
		editable.addActionListener(e -> System.out.println("editable: " + editable.getSelectedItem()));
		add(fields, "Editable choice", editable);

		JPanel noKeyboard = new JPanel(new GridLayout(1, 1));
		noKeyboard.putClientProperty("w.keyboard", "disabled");
		JTextField plain = new JTextField("no keyboard here");
		plain.addActionListener(e -> System.out.println("plain: " + plain.getText()));
		noKeyboard.add(plain);
		add(fields, "Keyboard disabled", noKeyboard);

		frame.getContentPane().add(fields);
		frame.setSize(1440, 800);
		frame.setVisible(true);
		// The keyboard is installed on the content pane that holds every field, after the frame is
		// shown.
		SharedKeyboard.install(frame.getContentPane());
	}

	private static void add(JPanel fields, String label, java.awt.Component field) {
		fields.add(new JLabel(label));
		fields.add(field);
	}
}
