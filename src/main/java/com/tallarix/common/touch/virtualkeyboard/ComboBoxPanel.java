/*
 * Shows a touch picker for a JComboBox's items as a scrolling grid of buttons, with an optional
 * on-screen keyboard and a text field for filtering or entering a custom value. The constructor
 * builds two cards, a full-width grid and a keyboard view, and setComboBoxConfigs must then be
 * called to fill the grid from the source combo's model and choose the starting card. showCard
 * moves the single grid and the keyboard button between the two cards, since a Swing component can
 * have only one parent. Picking an item, or Done, writes back to the source combo, and closeFrame
 * then clears the grid and hides the keyboard.
 */
package com.tallarix.common.touch.virtualkeyboard;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.common.oglml.format.GenericControlFormatter;
import com.tallarix.common.oglml.format.swing.ControlFormatter;
import com.tallarix.common.oglml.widgets.StyledListCellRenderer;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.swingbean.ScrollingGrid;
import com.tallarix.swingbean.ScrollingGridViewer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A class the creates a panel that can have a combo box configured for it
 */
public class ComboBoxPanel extends JPanel{

	private static final long serialVersionUID = -4498087636834869122L;
	
	/**
	 * Card names; currentCard is compared to them with ==, which works because it is only ever
	 * assigned one of these two constants.
	 */
	private final String COMBO_CARD = "ComboBox Card";
	private final String COMBO_KEYBOARD_CARD = "ComboBox with Keyboard Card";
	
	private String currentCard;

	/**
	 * Size of the host container, captured in setComboBoxConfigs when a frame is given; showCard
	 * uses it for the grid's preferred size, so a null frame leaves the earlier (or zero) values
	 * in place.
	 */
	private int frameWidth;
	private int frameHeight;
	
	private JPanel cardPanel;
	private JPanel comboPanel;
	private JPanel langBtnPanel;
	private JPanel keyboardContentPanel;
	private CardLayout cardLayout;
	private ScrollingGridViewer scrollingGridPanel;
	private JButton keyboardBtn;
	
	/**
	 * Every item button in model order; the grid shows a subset of it, and resetGrid and the text
	 * filter rebuild the grid from this list.
	 */
	private ArrayList<JButton> buttonList;
	
    private JTextField textField;
    
    private boolean isEditable;
    
    private JComboBox<?> sourceCombo;

	private KeyboardFactory keyboard;
        
	/**
	 * Constructor 
	 * 
	 * @param keyboard - the final created keyboard
	 */
    public ComboBoxPanel(KeyboardFactory keyboard) {

		super(new BorderLayout());
		this.keyboard = keyboard;
		Image keyboardIcon = null;
		Image doneIcon = null;
		
		// Load images for icons
		try {
			doneIcon = ImageIO.read(getClass().getResource("icons/done.png"));
			keyboardIcon = ImageIO.read(getClass().getResource("icons/keyboard.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Create the configured Combo Grid Viewer Panel
		comboPanel = new JPanel(new BorderLayout());
	    scrollingGridPanel = new ScrollingGridViewer(
					   	   	   				    new ScrollingGrid(UIUtils.getTouchTreeObjectDim(), 5, 5, false));
        scrollingGridPanel.getScrollingGrid().setBackground(new Color(30, 30, 30));
	    scrollingGridPanel.getToolbarPanel().setLayout(new BorderLayout(5, 0));
	    scrollingGridPanel.getToolbarPanel().setBorder(new LineBorder(new Color(65, 67, 69), 5));
	    scrollingGridPanel.getToolbarPanel().setOpaque(true);
	    // The toolbar is one touch item tall and holds the keyboard button (west), the text field
	    // (center) and the Done button (east).
	    scrollingGridPanel.getToolbarPanel().setPreferredSize(new Dimension(0, UIUtils.getTouchItemHeight()));
	    ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_BUTTON_SCROLLING_GRID, scrollingGridPanel.getToolbarPanel());
	    comboPanel.add(scrollingGridPanel);
	    
		// Create the keyboard button and the done button
	    keyboardBtn = new JButton();
	    ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_BUTTON_DARK, keyboardBtn);
	    keyboardBtn.setIcon(new ImageIcon(keyboardIcon));
	    keyboardBtn.putClientProperty("roundness", 7);
	    keyboardBtn.setPreferredSize(new Dimension(UIUtils.getTouchItemHeight(), UIUtils.getTouchItemHeight()));
	    scrollingGridPanel.getToolbarPanel().add(keyboardBtn, BorderLayout.WEST);
	    JButton doneBtn = createDoneButton(doneIcon);
	    scrollingGridPanel.getToolbarPanel().add(doneBtn, BorderLayout.EAST);
	    
	    keyboardBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
            	switchCards();
            }
        });
	    
	    // Create a panel with Card Layout and add the combo panel 
	    // that was created above along with the keyboard panel.
	    // Switch between cards either with the keyboard button or
	    // with the text field
	    cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
	    cardPanel.add(comboPanel, COMBO_CARD);
	    // createKeyboardPanel creates textField, keyboardContentPanel and langBtnPanel, so it must
	    // run before the text field is added to the toolbar below and before showCard is ever
	    // called.
	    cardPanel.add(createKeyboardPanel(), COMBO_KEYBOARD_CARD);
	    
	    // Add the text field to the center of the grid viewer panel's toolbar
	    scrollingGridPanel.getToolbarPanel().add(textField, BorderLayout.CENTER);

	    // Add the card panel and show it
		add(cardPanel, BorderLayout.CENTER);
		// Only records the keyboard card as current; setComboBoxConfigs picks the real starting
		// card and moves the grid into it.
		currentCard = COMBO_KEYBOARD_CARD;
		cardLayout.show(cardPanel, currentCard);
	}
    
    /**
     * Fills the picker from sourceCombo and must run before the panel is used, since it sets
     * sourceCombo and buttonList, which the listeners and showCard read. It places the keyboard,
     * builds one button per model item and shows the keyboard card when editable, the plain grid
     * otherwise.
     */
    public void setComboBoxConfigs(Container frame, JComboBox<?> sourceCombo, boolean editable) {

		keyboard.setTextField(textField);
		keyboard.setBorder(BorderFactory.createEmptyBorder(2, 0, 4, 0));
		// The keyboard goes in the center of the keyboard card; the language column sits west and
		// showCard puts the grid east.
		keyboardContentPanel.add(keyboard, BorderLayout.CENTER);
    	
		this.sourceCombo = sourceCombo;
		ComboBoxModel<?> currentComboBoxModel = sourceCombo.getModel();

    	isEditable = editable;
    	buttonList = new ArrayList<JButton>();
    	
    	if (frame != null) {
    		frameWidth = frame.getWidth();
    		frameHeight = frame.getHeight();	
    	}

		// Named items are styled with the renderer's formatter when the combo uses a
		// StyledListCellRenderer that supplies one, and with the default formatter otherwise.
		Object formatter = null;
		if (sourceCombo.getRenderer() instanceof StyledListCellRenderer) {
			formatter = ((StyledListCellRenderer)sourceCombo.getRenderer()).getFormatter();
		}
		if (formatter == null) {
			formatter = ControlFormatter.getDefault();
		}

    	// Create buttons for each item
        for (int i = 0; i < currentComboBoxModel.getSize(); i++) {

            // Get the current selection and this combo item
        	Object selection = currentComboBoxModel.getSelectedItem();
            Object element = currentComboBoxModel.getElementAt(i);
            final int index = i;
            
        	// Create the button for this item
            final JButton button = new JButton(element.toString());
            button.setHorizontalAlignment(SwingConstants.LEFT);
            button.setFont(new Font("Arial", Font.PLAIN, 10));
            
	        // The item matching the model's current selection gets the selected style; all others
	        // get the grid-button style.
	        if (isSelectedElement(selection, element)) {
	        	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_SELECTED, button, true);
	        }
	        else {
	    	    ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_BUTTON_SCROLLING_GRID, button);
	        }
            
            // Set the format of the button based on the current ControlFormatter
            if (element instanceof NamedChoice) {
            	// Only NamedChoice items whose name ends in ">" get extra styling, with the name
            	// itself passed as the style: for a name "Red>" this calls formatControl("Red>",
            	// button, selected).
            	String str = ((NamedChoice)element).getName();
            	if (str != null && str.endsWith(">")) {
            		((GenericControlFormatter)formatter).formatControl(str, button, isSelectedElement(selection, element));
            	}
            }

            // Add the button to our list and the grid
            scrollingGridPanel.getScrollingGrid().addComponent(button);
    		// An anonymous listener can capture only effectively final locals, and formatter is
    		// reassigned above, so a final copy is taken.
    		final Object formatterCopy = formatter;

            // Create an action listener for each button so that they set their 
            // corresponding combo box objects in the source combo
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
					// Writes the chosen model element back to the source combo, restyles this
					// button as selected, then closes the picker.
					sourceCombo.setSelectedItem(currentComboBoxModel.getElementAt(index));
				    ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_SELECTED, (JButton)e.getSource(), true);
				    if (element instanceof NamedChoice) {
		            	String str = ((NamedChoice)element).getName();
		            	if (str != null && str.endsWith(">")) {
		            		((GenericControlFormatter)formatterCopy).formatControl(str, button, true);
		            	}
		            }
					closeFrame();
                }
            });
            buttonList.add(button);
        }
    	// Set the default card to show, once buttonList holds the items that showCard matches
		if (isEditable) {
			showCard(COMBO_KEYBOARD_CARD);
	    } 
		else {
			showCard(COMBO_CARD);
		}
        scrollingGridPanel.getScrollingGrid().recalculateRowsAndCols();
    }
    
    /**
     * A String selection matches a NamedChoice by its name, so "Blue" matches the NamedChoice
     * named "Blue"; otherwise element.equals(selection) decides, so a null selection matches
     * nothing and the element must be non-null.
     */
    private boolean isSelectedElement(Object selection, Object element) {
    	
        if (selection instanceof String && element instanceof NamedChoice) {
        	return selection.equals(((NamedChoice)element).getName());
        }
        else {
            return element.equals(selection);
        }
    }
    
    /**
     * Builds the keyboard card: a content panel with the language column on the west, to which
     * setComboBoxConfigs adds the keyboard and showCard adds the grid. It also creates the text
     * field that filters the grid.
     */
    private JPanel createKeyboardPanel() {
    	
		keyboardContentPanel = new JPanel(new BorderLayout(7,0));
		keyboardContentPanel.setOpaque(true);
		ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_PANEL_BACKGROUND, keyboardContentPanel);

		// Create a new text field
		textField = new JTextField();
		// No Enter action: it would act on the last focused field, a host field. The caret is
		// shown though the overlay never takes the focus.
		textField.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "none");
		textField.getCaret().setVisible(true);
	    ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_ROUND, textField);
    	Font defaultFont = UIManager.getFont("Fonts.default");
    	if (defaultFont != null) {
    		textField.setFont(defaultFont);
    	}
    	
    	textField.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
            	// Tapping the text field while the plain grid shows switches to the keyboard card.
            	if (currentCard == COMBO_CARD) {
            		switchCards();
            	}
            }
        });
    	
    	// Document listener for the text field. Filter the list
    	// of items in the grid accordingly to display only ones
    	// that contain the string in the text field
        textField.getDocument().addDocumentListener(new DocumentListener() {
            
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
            	
            	        // Case-insensitive substring filter: for text "ar", items "Arial" and
            	        // "Garamond" stay in the grid, in their original order. An empty field
            	        // restores every button.
            	        String compareText = textField.getText().toLowerCase();
                        if (compareText.length() == 0) {
	                       resetGrid();
                        }
                        else {
                           scrollingGridPanel.getScrollingGrid().clear();
                           for (JButton b : buttonList) {
                               if (b.getText().toLowerCase().contains(compareText)) {
    	                           scrollingGridPanel.getScrollingGrid().addComponent(b);
                               }
                           }
                           scrollingGridPanel.getScrollingGrid().rebuildAll();
                           scrollingGridPanel.getScrollingGrid().repaint();
                        }
            }
        });
        
        // Panel for the language button
		langBtnPanel = new JPanel(new BorderLayout());
	    ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_PANEL_BACKGROUND, langBtnPanel);
		langBtnPanel.setBorder(BorderFactory.createEmptyBorder(4, 5, 6, 0));
		langBtnPanel.setPreferredSize(new Dimension(UIUtils.getTouchItemHeight(), 0));     

	    // Create the language button
		Image langIcon = null;
		try {
			langIcon = ImageIO.read(getClass().getResource("icons/language.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	    JButton langBtn = createLanguageButton(langIcon);
    	ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, langBtn);
		langBtn.putClientProperty("roundness", 7);
		langBtn.setPreferredSize(new Dimension(UIUtils.getTouchItemHeight(), UIUtils.getTouchItemHeight()));
		langBtnPanel.add(langBtn, BorderLayout.SOUTH);
		keyboardContentPanel.add(langBtnPanel, BorderLayout.WEST);
		
		return keyboardContentPanel;
    }
    
    private JButton createDoneButton(Image doneIcon) {        
    	
		JButton doneBtn = new JButton("Done");
		doneBtn.setIcon(new ImageIcon(doneIcon));
		// Right-to-left orientation swaps the leading and trailing sides, so the icon and the text
		// trade places.
		doneBtn.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		doneBtn.setFont(new Font("Arial", Font.PLAIN, 10));
		doneBtn.setPreferredSize(new Dimension(70, 36));
		doneBtn.setFocusable(false);
		
		ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_BUTTON_DARK, doneBtn);
		doneBtn.putClientProperty("roundness", 7);
		doneBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
            	// Only an editable picker accepts typed text: a non-empty entry is set as the
            	// combo's selection as a plain String, even when it matches no item, and an empty
            	// one leaves the selection alone.
            	if (isEditable) {
            		if (textField.getText().length() != 0) {
            			sourceCombo.setSelectedItem(textField.getText());
            		}
				}
				closeFrame();
            }
        });
		
		return doneBtn;
    }
    
    private JButton createLanguageButton(Image langIcon) {
    	
		JButton languageButton = new JButton();
		languageButton.setFocusable(false);
		languageButton.setIcon(new ImageIcon(langIcon));
		languageButton.setPreferredSize(new Dimension(30, 30));

		languageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				
				VirtualKeyboard.showLanguagePanel();
			}
		});
		return languageButton;
    }
    
    /**
     * Switches back to the keyboard card first, because showing it can put a custom value in the
     * text field. The grid is cleared after the text because emptying the field refills the grid
     * through the document listener. The grid then stays empty until setComboBoxConfigs fills it
     * again.
     */
    public void closeFrame() {
    	
        if (currentCard == COMBO_CARD) {
	        switchCards();
        }
        textField.setText("");
        scrollingGridPanel.getScrollingGrid().clear();
        VirtualKeyboard.hideKeyboard();
    }

    /**
     * Puts back every button in buttonList order, then rebuilds and repaints the grid.
     */
    private void resetGrid() {
    	
        scrollingGridPanel.getScrollingGrid().clear();
	    for (JButton b : buttonList) {
	        scrollingGridPanel.getScrollingGrid().addComponent(b);
	    }
	    scrollingGridPanel.getScrollingGrid().rebuildAll();    
		scrollingGridPanel.getScrollingGrid().repaint();
    }
    
    private void switchCards() {
        if (currentCard == COMBO_CARD) {
        	showCard(COMBO_KEYBOARD_CARD);
        }
        else {
        	showCard(COMBO_CARD);
        }
    }
    
    /**
     * Moves the grid and the keyboard button into the chosen card, restyles and resizes them,
     * shows that card and records it in currentCard.
     */
    private void showCard(String cardType) {
    	
    	// If showing the card with the keyboard
        if (cardType == COMBO_KEYBOARD_CARD) {
	        // A component can have only one parent, so the grid is taken out of the combo card
	        // before it is placed east of the keyboard.
	        comboPanel.remove(scrollingGridPanel);
	    	keyboardContentPanel.add(scrollingGridPanel, BorderLayout.EAST);		
	        scrollingGridPanel.getToolbarPanel().remove(keyboardBtn);	    	
			langBtnPanel.add(keyboardBtn, BorderLayout.NORTH);		

			ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_KEY_SPECIAL, keyboardBtn);
			keyboardBtn.putClientProperty("roundness", 7);
			keyboardBtn.setPreferredSize(new Dimension(30, 33));
			
	        // Grid width on the keyboard card is 250 in narrow mode, else 800 with large fonts,
	        // else 500; the height follows the frame.
	        if (UIUtils.isNarrowMode()) {
				scrollingGridPanel.setPreferredSize(new Dimension(250, frameHeight));
	        }
	        else if (UIUtils.isLargeFonts()) {
		        scrollingGridPanel.setPreferredSize(new Dimension(800, frameHeight));
		    }
		    else {
		        scrollingGridPanel.setPreferredSize(new Dimension(500, frameHeight));
		    }
	        
	        // If the source combo's selected item matches no button's text, it is a custom value
	        // and is shown in the text field, which in turn filters the grid; a null selection
	        // leaves the field unchanged. For example, selection "Custom 7" with buttons "A" and
	        // "B" puts "Custom 7" in the field.
	        Object selectedItem = sourceCombo.getSelectedItem();
	        boolean custom = selectedItem != null;
	        // For each button, if the combo string does not appear 
	        // within the buttons then we need to display the custom value 
	        // within the text field
            for (int i = 0; i < buttonList.size(); i++) {
            	if (selectedItem != null && selectedItem.toString().equals(buttonList.get(i).getText())) {
            		custom = false;
            	}
            }
            if (custom) {
                textField.setText(selectedItem.toString());
            }
            cardLayout.show(cardPanel, COMBO_KEYBOARD_CARD);	
		}
        else {
        	keyboardContentPanel.remove(scrollingGridPanel);
	        comboPanel.add(scrollingGridPanel, BorderLayout.CENTER);
		    // Clearing any text makes the document listener restore the full grid.
		    textField.setText("");
		    
			langBtnPanel.remove(keyboardBtn);	    	
			ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_BUTTON_DARK, keyboardBtn);
			keyboardBtn.putClientProperty("roundness", 7);
			keyboardBtn.setPreferredSize(new Dimension(40, 36));
			scrollingGridPanel.getToolbarPanel().add(keyboardBtn, BorderLayout.WEST);	
		    // On the plain card the grid takes the whole frame size.
		    scrollingGridPanel.setPreferredSize(new Dimension(frameWidth, frameHeight));
		    
		    cardLayout.show(cardPanel, COMBO_CARD);
        }
        // Recorded last; switchCards and the text field's mouse listener read it to pick the next
        // card.
        currentCard = cardType;
    }
}
