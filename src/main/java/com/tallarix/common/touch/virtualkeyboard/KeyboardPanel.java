package com.tallarix.common.touch.virtualkeyboard;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.common.oglml.format.swing.ControlFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 *
 * Main keyboard panel, encapsulates all the Language selection button, keyboard,
 * and the number pad at various locations
 *
 */
public class KeyboardPanel extends JPanel {
    
    private static final long serialVersionUID = -1110747235474978459L;
    
    /**
     * Number Pad button size
     */
    private static final Dimension NUMPAD_BUTTON_SIZE = new Dimension(40, 40);
    /**
     * Number Pad button size for narrow mode with small fonts
     */
    private static final Dimension NUMPAD_BUTTON_SIZE_NARROWMODE_SMALLFONTS = new Dimension(10, 10);
    
    private JPanel keyboardPanel;
    private JPanel textAreaPanel;
    private NumberPad numPadForKeyboard;
    private KeyboardFactory keyboard;
    private JTextComponent currentTextComponent = null;
    private JTextComponent textField;
    
    private Image langIcon;
    private Image doneIcon;
    
    private boolean showNumberPad;
    private int cardinality;
    
    /**
     *  Does present field hold the password?
     */
    private boolean isPassword = false;
    
    /**
     * Save the display to swap which one is displayed
     */
    private JScrollPane passwordPaneText;
    private JScrollPane scrollPaneText;
    private JTextComponent basicTextField;
    private JTextComponent passwordTextField;
    
    /**
     * Constructs the {@code KeyboardPanel} class for keyboard
     *
     * @param keyboard  The KeyboardFactory for construction
     */
    public KeyboardPanel(KeyboardFactory keyboard) {
        this(keyboard, 7, true);
    }
    
    /**
     * Constructs the {@code KeyboardPanel} class for keyboard
     *
     * @param keyboard    The KeyboardFactory for construction
     * @param cardinality Cardinality of the keyboard
     */
    public KeyboardPanel(KeyboardFactory keyboard, int cardinality) {
        this(keyboard, cardinality, true);
    }
    
    
    /**
     * Sets if the field holds a password
     * 
     * @param isPassword If the field holds a password
     */
    public void setIsPassword(boolean isPassword) {
        // Removes whichever scroll pane is currently shown, based on the old flag, before adding
        // the new one. Flipping the order would remove the wrong pane and leave both panes stacked
        // in CENTER.
        if (this.isPassword) {
            textAreaPanel.remove(passwordPaneText);
        } else {
            textAreaPanel.remove(scrollPaneText);
        }
        if (isPassword) {
            textAreaPanel.add(passwordPaneText, BorderLayout.CENTER);
            // Later keyboard and document calls act on textField, so it must follow the visible
            // component. The keyboard only sees the switch on the next setKeyboardConfigs call.
            textField = passwordTextField;
        } else {
            textAreaPanel.add(scrollPaneText, BorderLayout.CENTER);
            textField = basicTextField;
        }
        this.isPassword = isPassword;
    }
    
    /**
     * Is the field single-line, or multiline (ie, an area)
     * 
     * @param singleLine if the field is a single line field
     */
    public void setTextField(boolean singleLine) {
        if (singleLine) {
            // A true argument means a single-line field. "filterNewlines" makes the document drop
            // newlines on insert, so typed or pasted line breaks never reach the text.
            textField.getDocument().putProperty("filterNewlines", Boolean.TRUE);
        } else {
            textField.getDocument().putProperty("filterNewlines", Boolean.FALSE);
        }
        // Only the JTextArea wraps. The password field is a JPasswordField, which has no line
        // wrap.
        if (textField instanceof JTextArea) {
            ((JTextArea)textField).setLineWrap(!singleLine);
        }
    }
    
    /**
     * Constructs the {@code KeyboardPanel} class for keyboard
     *
     * @param keyboard      The KeyboardFactory for construction
     * @param cardinality   Cardinality of the keyboard
     * @param showNumberPad boolean to show number pad
     */
    public KeyboardPanel(KeyboardFactory keyboard, int cardinality, boolean showNumberPad) {
        super(new BorderLayout());
        
        this.keyboard = keyboard;
        this.showNumberPad = showNumberPad;
        this.cardinality = cardinality;
        
        setOpaque(true);
        setBackground(new Color(76, 86, 103));
        setBorder(BorderFactory.createEmptyBorder(2, 10, 4, 10));
        
        try {
            langIcon = ImageIO.read(getClass().getResource("icons/language.png"));
            doneIcon = ImageIO.read(getClass().getResource("icons/done.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        
        // The local variables shadow the fields with the same names. The fields are assigned
        // explicitly below, so keep those assignments if these locals are renamed.
        JTextArea basicTextField = new JTextArea();
        basicTextField.setLineWrap(true);
        basicTextField.setWrapStyleWord(true);
        
        this.basicTextField = basicTextField;
        this.textField = basicTextField;
        // Both fields get the same listeners, so typing in either one mirrors into
        // currentTextComponent.
        scrollPaneText = setUpTextField(basicTextField);
        
        JTextComponent passwordTextField = new JPasswordField();
        // No Enter action of its own: it acts on the last focused field, a host field, and the
        // key listener below already commits.
        passwordTextField.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "none");
        this.passwordTextField = passwordTextField;
        
        passwordPaneText = setUpTextField(passwordTextField);
        
        JButton langBtn = createLanguageButton(this);
        ControlFormatter.getDefault().formatControl(
                VirtualKeyboard.STYLE_KEY_SPECIAL, langBtn);
        langBtn.putClientProperty("roundness", 7);
        langBtn.setPreferredSize(new Dimension(50, 0));
        JButton doneBtn = createDoneButton();
        ControlFormatter.getDefault().formatControl(
                VirtualKeyboard.STYLE_KEY_NORMAL, doneBtn);
        doneBtn.putClientProperty("roundness", 7);
        doneBtn.setPreferredSize(new Dimension(80, 0));
        
        
        keyboardPanel = new JPanel(new BorderLayout(10, 0));
        textAreaPanel = new JPanel(new BorderLayout(5, 3));
        // 7: text area on the left, 3: text area on the right, 1: text area above the keyboard
        if (cardinality == 7 || cardinality == 3) {
            
            textAreaPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            textAreaPanel.add(scrollPaneText, BorderLayout.CENTER);
            JPanel buttonPanel = new JPanel(new BorderLayout(5, 0));
            buttonPanel.setPreferredSize(new Dimension(0, 35));
            buttonPanel.add(doneBtn, BorderLayout.CENTER);
            buttonPanel.add(langBtn, BorderLayout.WEST);
            textAreaPanel.add(buttonPanel, BorderLayout.NORTH);
            
            if (cardinality == 7) {
                add(textAreaPanel, BorderLayout.WEST);
                keyboardPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            } else if (cardinality == 3) {
                add(textAreaPanel, BorderLayout.EAST);
                keyboardPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            }
            keyboard.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        } else {
            if (cardinality == 1) {
                textAreaPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 3, 0));
                textAreaPanel.setPreferredSize(new Dimension(0, 37));
                textAreaPanel.add(scrollPaneText, BorderLayout.CENTER);
                textAreaPanel.add(doneBtn, BorderLayout.EAST);
                textAreaPanel.add(langBtn, BorderLayout.WEST);
                add(textAreaPanel, BorderLayout.NORTH);
                keyboard.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            }
        }
        
        if (UIUtils.isNarrowMode() && !UIUtils.isLargeFonts()) {
            // The number pad is wired to the plain text area, not the password field. In narrow
            // mode with small fonts it uses the 10x10 button size; otherwise it uses 40x40.
            numPadForKeyboard = new NumberPad(basicTextField, NUMPAD_BUTTON_SIZE_NARROWMODE_SMALLFONTS, false);
        } else {
            numPadForKeyboard = new NumberPad(basicTextField, NUMPAD_BUTTON_SIZE, false);
        }
        // The pad is always created, even when it is not shown, because setKeyboardConfigs sets
        // its preferred size in both branches.
        if (showNumberPad) {
            numPadForKeyboard.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
            keyboardPanel.add(numPadForKeyboard, BorderLayout.EAST);
        }
        
        add(keyboardPanel, BorderLayout.CENTER);
    }
    
    /**
     * Common set up for the password/typing field
     * 
     * @param textComponent Static text component
     */
    private JScrollPane setUpTextField(final JTextComponent textComponent) {
        Font defaultFont = UIManager.getFont("Fonts.default");
        if (defaultFont != null) textComponent.setFont(defaultFont);
        
        textComponent.getDocument().addDocumentListener(new DocumentListener() {
            
            public void changedUpdate(DocumentEvent docEvent) {
                changed();
            }
            
            public void insertUpdate(DocumentEvent docEvent) {
                changed();
            }
            
            public void removeUpdate(DocumentEvent docEvent) {
                changed();
            }
            
            public void changed() {
                // Mirrors every edit, including removals, into the source field, trimmed of
                // leading and trailing whitespace. Nothing is mirrored until setKeyboardConfigs
                // supplies a source field.
                if (currentTextComponent != null) {
                    currentTextComponent.setText(textComponent.getText().trim());
                }
            }
        });
        
        textComponent.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                super.keyPressed(e);
                // Enter in the internal field acts like the Done button. In a single-line field
                // the newline is also filtered by the document.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    handleDoneButton();
                }
            }
        });
        
        JScrollPane scrollPaneText = new JScrollPane(textComponent);
        // Focus stays on the text component rather than the scroll pane that wraps it.
        scrollPaneText.setFocusable(false);
        // The overlay never takes the focus, so the caret is shown without it.
        textComponent.getCaret().setVisible(true);
        
        ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_TEXT_DARK, textComponent);
        ControlFormatter.getDefault().formatControl(VirtualKeyboard.STYLE_TEXT_DARK, scrollPaneText);
        
        return scrollPaneText;
    }
    
    /**
     * Sets up the padKeyboard opens the relevant keyboard
     * Also sets the new Text Field
     *
     * @param w                 Window containing the Text Field
     * @param sourceTextField   Current Text Field
     */
    public void setKeyboardConfigs(Container w, JTextComponent sourceTextField) {
        // hands the internal text field to the keyboard
        keyboard.setTextField(textField);
        
        // With a null source field, the previous currentTextComponent stays in place, and so does
        // the text already in the internal field.
        if( sourceTextField != null) {
            // sets the new text field to this current text field
            currentTextComponent = sourceTextField;
            // Copying the source text in triggers the document listener, which writes it back
            // trimmed. So leading and trailing whitespace in the source is dropped straight away.
            textField.setText(currentTextComponent.getText());
        }
        
        final int frameWidth = w.getWidth();
        final int frameHeight = w.getHeight();
        
        // The keyboard is re-added on each call. BorderLayout replaces whatever was in CENTER, so
        // repeat calls do not stack keyboards.
        keyboardPanel.add(keyboard, BorderLayout.CENTER);
        if (cardinality == 7 || cardinality == 3) {
            
            keyboard.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            
            if (showNumberPad) {
                int numPadWidth;
                int textAreaWidth;
                
                // Column widths are fractions of the window width. For example, an 800 px wide
                // window gives a 100 px number pad and a 133 px text area in narrow mode, or 80
                // and 100 px otherwise.
                if (UIUtils.isNarrowMode()) {
                    numPadWidth = frameWidth / 8;
                    textAreaWidth = frameWidth / 7;
                } else {
                    numPadWidth = frameWidth / 10;
                    textAreaWidth = frameWidth / 8;
                }
                
                numPadForKeyboard.setPreferredSize(new Dimension(numPadWidth, frameHeight));
                textAreaPanel.setPreferredSize(new Dimension(textAreaWidth, frameHeight));
                // Only in this branch is the number pad pointed at the source field. Otherwise it
                // keeps the internal text area it was built with.
                numPadForKeyboard.setEditor(sourceTextField);
            } else {
                numPadForKeyboard.setPreferredSize(new Dimension(0, frameHeight));
                // Integer division happens first. An 801 px width gives 801/5 = 160, so 640 px for
                // the keyboard and 160 px for the text area.
                keyboardPanel.setPreferredSize(new Dimension(frameWidth / 5 * 4, frameHeight));
                textAreaPanel.setPreferredSize(new Dimension(frameWidth / 5, frameHeight));
            }
        } else {
            keyboard.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        }
    }
    
    
    /**
     * Creates a done button
     *
     * @return The button
     */
    private JButton createDoneButton() {
        JButton doneBtn = new JButton("Done");
        doneBtn.setIcon(new ImageIcon(doneIcon));
        // Right-to-left orientation puts the icon to the right of the "Done" label.
        doneBtn.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        doneBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                handleDoneButton();
            }
        });
        // Not focusable, so pressing it does not pull focus from the field being edited.
        doneBtn.setFocusable(false);
        return doneBtn;
    }
    
    /**
     * Commits the typed value and closes the keyboard
     */
    private void handleDoneButton() {
        if (currentTextComponent instanceof JTextField) {
            //simulate the enter for Java JTextFields
            currentTextComponent.dispatchEvent(new KeyEvent(currentTextComponent, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        }
        VirtualKeyboard.hideKeyboard();
    }
    
    
    /**
     * Creates a language selection button
     *
     * @param cards The main panel
     *
     * @return The button
     */
    private JButton createLanguageButton(JPanel cards) {
        final JButton languageButton = new JButton();
        languageButton.setFocusable(false);
        // If an icon failed to load in the constructor, it is null here.
        languageButton.setIcon(new ImageIcon(langIcon));
        languageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                VirtualKeyboard.showLanguagePanel();
            }
        });
        return languageButton;
    }
}
