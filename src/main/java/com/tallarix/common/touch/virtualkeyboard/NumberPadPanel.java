/*
 * Builds the number entry overlay: a text field with a Done button, above a NumberPad that types
 * into that field. Every edit of the field is mirrored into the component being edited.
 * setNumPadConfigs binds that component, copies its text in, and passes it to the pad as the
 * source for parsing and spinner stepping; it has to be called before the field changes. Done, or
 * Enter in the field, hides VirtualKeyboard and sends a synthetic Enter key press to the bound
 * component.
 */
package com.tallarix.common.touch.virtualkeyboard;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.common.oglml.format.swing.ControlFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class NumberPadPanel extends JPanel {
	
	private static final long serialVersionUID = -7524727776389468302L;
	private JTextComponent currentTextComponent;
	private Image doneIcon;
	private JTextField textField;
	private NumberPad numPad;
	/**
	 * Key size passed to the pad; the narrow, small-font variant below gives 10x10 keys.
	 */
	private static final Dimension NUMPAD_BUTTON_SIZE = new Dimension(50, 30);
	private static final Dimension NUMPAD_BUTTON_SIZE_NARROWMODE_SMALLFONTS = new Dimension(10, 10);

	/**
	 * Constructor
	 */
	public NumberPadPanel() {
		
		super(new BorderLayout());
		setOpaque(true);
		setBackground(new Color(76, 86, 103));
		setBorder(BorderFactory.createEmptyBorder(4, 20, 4, 20));

		// Create the top panel of the popup which contains the textField and
		// done button
		JPanel textEntryPanel = new JPanel(new BorderLayout(5, 0));

		textField = new JTextField();
		// The overlay never takes the focus, so the caret is shown without it.
		textField.getCaret().setVisible(true);
		// Enter typed in the overlay field acts like the Done button.
		textField.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				if(e.getKeyCode() == KeyEvent.VK_ENTER) {
					handleDoneButton();
				} 
			}
		});
		// Mirrors every edit, including each digit the pad inserts, into the bound component;
		// currentTextComponent must be set by setNumPadConfigs before the field's text changes.
		textField.getDocument().addDocumentListener(new DocumentListener(){
			@Override
			public void changedUpdate(DocumentEvent event) {
				changed();
			}
			@Override
			public void insertUpdate(DocumentEvent event) {
				changed();
			}
			@Override
			public void removeUpdate(DocumentEvent event) {
				changed();
			}
			public void changed() {
				currentTextComponent.setText(textField.getText());
			}
			
		});
		
		JScrollPane scrollPaneText = new JScrollPane(textField);
		scrollPaneText.setFocusable(false);
		ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_TEXT_DARK, textField);
		ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_TEXT_DARK, scrollPaneText);
		textEntryPanel.add(scrollPaneText, BorderLayout.CENTER);
		
	
		try {
			// Loaded before createDoneButton, which wraps doneIcon in an ImageIcon.
			doneIcon = ImageIO.read(getClass().getResource("icons/done.png"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		JButton doneBtn = createDoneButton();
		ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_NORMAL,doneBtn);
		doneBtn.putClientProperty("roundness", 7);
		doneBtn.setPreferredSize(new Dimension(50, UIUtils.getTouchItemHeight()));
		textEntryPanel.add(doneBtn, BorderLayout.EAST);

		/* Create the NumPad */
		if(UIUtils.isNarrowMode() && !UIUtils.isLargeFonts()) {
			// Narrow mode without large fonts uses 10x10 keys, so the pad's key spacing shrinks to
			// 1 px.
			numPad = new NumberPad(this.textField, NUMPAD_BUTTON_SIZE_NARROWMODE_SMALLFONTS, true);
		} else { 
			numPad = new NumberPad(this.textField, NUMPAD_BUTTON_SIZE, true); 
		}
		
		numPad.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		// Only the width of 350 matters here; BorderLayout gives the centre the remaining height
		// anyway.
		numPad.setPreferredSize(new Dimension(350, 0));

		// Add the top and bottom panels to the keyboard popup
		add(textEntryPanel, BorderLayout.NORTH);
		add(numPad, BorderLayout.CENTER);
	}
	

	// Set the options for the number pad from the source text component
	public void setNumPadConfigs(JTextComponent sourceTextField) {
		
		// Set before setText, because the document listener writes the field's text into this
		// component; the source therefore receives its own text back.
		currentTextComponent = sourceTextField;
		textField.setText(sourceTextField.getText());
		// Lets the pad parse through the source's formatter and bind its spinner.
		numPad.setEditor(currentTextComponent);
		

	}

	private JButton createDoneButton() {
		JButton doneBtn = new JButton();
		doneBtn.setIcon(new ImageIcon(doneIcon));
		doneBtn.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		// Add functionality to the done button
		doneBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleDoneButton();
			}
		});
		doneBtn.setFocusable(false);
		return doneBtn;
	}
	
	
	private void handleDoneButton() {
		// Hides the keyboard first, then sends a synthetic Enter press to the bound component so
		// its own Enter handling runs as if the key were typed there.
		VirtualKeyboard.hideKeyboard();
		currentTextComponent.dispatchEvent(new KeyEvent(currentTextComponent, KeyEvent.KEY_PRESSED, 1, 0,
				KeyEvent.VK_ENTER, '\n'));
	}

}
