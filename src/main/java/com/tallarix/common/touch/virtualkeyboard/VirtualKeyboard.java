/*
 * An on-screen touch keyboard shown as an undecorated, always-on-top, non-focusable dialog laid
 * over the host window taken from SharedKeyboard. One of four panels (full keyboard, number pad,
 * combo-box chooser, language chooser) at a time sits in a shared AbsolutePanel, placed by the
 * "constraint" client property that the constructor sets. Each display method swaps its panel in,
 * sizes the dialog to the host's root pane, copies the source's dialog modality and shows it. A
 * press outside a margin around the shown panel sends Enter to a text field source and hides the
 * keyboard, or leaves the language panel. Most fields are static, so each new instance replaces
 * the dialog and panels that the static methods use, and one instance must be built before those
 * methods are called.
 */
package com.tallarix.common.touch.virtualkeyboard;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.swingbean.ui.AbsoluteLayoutManager;
import com.tallarix.swingbean.ui.AbsolutePanel;

import de.t68.utils.keyboard.LanguageMap;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class VirtualKeyboard 
{
	/**
	 * Margin in pixels added on every side of the shown panel's bounds; presses inside this
	 * enlarged area do not close the keyboard.
	 */
	public static final int KEYBOARD_EDGE_SIZE = 50;

	/**
	 * Key button style.
	 */
	public static final String STYLE_KEY_NORMAL = 
		"<style:toggleButton;look:round;t:bg#selectbg;t:fg#selectfg;f:bg#1f2326;f:fg#panelfg;>";
	public static final String STYLE_KEY_SPECIAL = 
		"<nudge:0,0,0,2;look:round;t:bg#selectbg;t:fg#selectfg;f:bg#33383d;f:fg#panelfg;>";
	public static final String STYLE_SELECTED = "<style:toggleButton;look:round>";
	public static final String STYLE_BUTTON_SCROLLING_GRID = "<bg#panelbg;look:round>";
	public static final String STYLE_PANEL_BACKGROUND = "<bg#4C5667>";
	public static final String STYLE_TEXT_DARK = "<bg#434a56;fg#ffffff;look:round>";
	public static final String STYLE_BUTTON_DARK = "<bg#1e1e1e;fg#ffffff;look:round>";
	public static final String STYLE_ROUND = "<look:round>";

	/**
	 * Host container; it is cast to JComponent to reach its root pane, so it must be a JComponent
	 * or those casts throw.
	 */
	private static Container window;
	private static JDialog frame;
	
	private KeyboardFactory keyboard;
	private static KeyboardPanel keyboardPanel;
	private static NumberPadPanel numPadPanel;
	private static ComboBoxPanel comboPanel;
	private static LanguagePanel langPanel;
	/**
	 * Panel that the language panel replaced; only keyboardPanel or comboPanel are ever stored
	 * here.
	 */
	private static JPanel prevPanel;
	
	private static AbsolutePanel ap;
	
	/**
	 * Chooses what a press outside the panel does: leave the language panel, or close the whole
	 * keyboard.
	 */
	private static boolean isLanguagePanelVisible = false;
	
	private boolean isTransparencySupported = false;
	/**
	 * Darkened screen capture, painted by the content pane only when translucency is unavailable.
	 */
	private BufferedImage background = null;
	
	/**
	 * Last component passed to a display method; it receives the Enter key only when it is a
	 * JTextField.
	 */
	private JComponent keyboardSource;
	
	public VirtualKeyboard()
	{
		// Defaults to a text cardinality of 7 and a full keyboard.
		this(7, true);
	}
	
	public VirtualKeyboard(int textCardinality)
	{
		this(textCardinality, true);
	}
	
	public VirtualKeyboard(int textCardinality, boolean full)
	{
		window = SharedKeyboard.getWindow();
		frame = new JDialog();
		frame.setUndecorated(true);
		frame.setAlwaysOnTop(true);
		// The pressed field keeps the focus: the Enter sent to it on Done acts on the focused field.
		frame.setFocusableWindowState(false);
		
		// Check if the screen supports transparency
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		isTransparencySupported = gd.getDefaultConfiguration().isTranslucencyCapable();
		if(isTransparencySupported)
		{
			// Alpha 200 of 255 lets the host show through dimmed behind the keyboard.
			frame.setBackground(new Color(0, 0, 0, 200));
		}
		else
		{
			// Set the background to black, as we will draw the background screen shot.
			frame.setBackground(new Color(0, 0, 0));
		}
		frame.setResizable(false);
		
		// main panel
		JPanel contentPane = new JPanel(new BorderLayout())
		{
			private static final long serialVersionUID = -3480534757526640262L;

			@Override
			protected void paintComponent(Graphics g)
			{
				// The screenshot is only drawn when translucency is missing. Otherwise the normal
				// translucent background is painted. The screen capture is shifted by this pane's
				// place on the screen, so the host window lines up behind the keyboard.
				if(!isTransparencySupported && background != null)
				{
					Point onScreen = getLocationOnScreen();
					g.drawImage(background, -onScreen.x, -onScreen.y, null);
				}
				else
				{
					super.paintComponent(g);
				}
			}
			
		};
		contentPane.setOpaque(false);
		
		int northHeight, otherHeight, otherWidth;
		
		ap = new AbsolutePanel();

		// Sizes are in the layout's proportional units: large fonts give heights 500 and 300
		// instead of 350 and 200, and narrow mode widens the side number pad from 300 to 400.
		northHeight = UIUtils.isLargeFonts() ? 500 : 350;
		otherHeight = UIUtils.isLargeFonts() ? 300 : 200;
		otherWidth = UIUtils.isNarrowMode() ? 400 : 300;

		// A cardinality of 1 locks a square 1440 by 1440 layout; otherwise the layout is 1440 wide
		// and otherHeight high, e.g. 1440 by 200 without large fonts.
		if(textCardinality == 1)
		{
			ap.getAbsoluteLayout().lockProportions(1440, 1440, true);
		}
		else
		{
			ap.getAbsoluteLayout().lockProportions(1440, otherHeight, true);
		}

		frame.setContentPane(contentPane);
		contentPane.add(ap, "Center");
		ap.setOpaque(false);

		ap.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				Rectangle keyboardRect = null;
				// Only one panel is in ap at a time, so the first whose parent is ap is the one
				// showing.
				if(keyboardPanel.getParent() == ap)
				{
					keyboardRect = keyboardPanel.getBounds();
				}
				else if(comboPanel.getParent() == ap)
				{
					keyboardRect = comboPanel.getBounds();
				}
				else if(langPanel.getParent() == ap)
				{
					keyboardRect = langPanel.getBounds();
				}
				else if(numPadPanel.getParent() == ap)
				{
					keyboardRect = numPadPanel.getBounds();
				}

				if (keyboardRect == null)
				{
					hideKeyboard();
					return;
				}

				//And increase rectangle by pixels.

				keyboardRect = new Rectangle(keyboardRect.x - KEYBOARD_EDGE_SIZE,
				keyboardRect.y - KEYBOARD_EDGE_SIZE,
				keyboardRect.width + 2 * KEYBOARD_EDGE_SIZE,
				keyboardRect.height + 2 * KEYBOARD_EDGE_SIZE);

				if( keyboardRect.contains(e.getPoint()) )
				{
					return;
				}

				if(isLanguagePanelVisible == false)
				{
					if (comboPanel.isVisible())
					{
						comboPanel.closeFrame();
					}
					// Only a JTextField source gets the Enter press; combo boxes and other text
					// components are just left as they are.
					if(keyboardSource != null && keyboardSource instanceof JTextField)
					{
						keyboardSource.dispatchEvent(
							new KeyEvent(keyboardSource, KeyEvent.KEY_PRESSED, 
							System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
					}
					hideKeyboard();
				}
				else
				{
					hideLanguagePanel();
					// hideLanguagePanel has put the previous panel back in ap; this makes it
					// visible again.
					if(prevPanel == keyboardPanel)
						keyboardPanel.setVisible(true);
					else if(prevPanel == comboPanel)
						comboPanel.setVisible(true);
				}
			}
		});
		
		LanguageMap map = LanguageMap.getInstance();		
		int fontSize = 14;
		// Key font size follows the look-and-feel's "Fonts.default" entry and falls back to 14
		// when that entry is absent.
		Font defaultFont = UIManager.getFont("Fonts.default");
		if(defaultFont != null)
		{
			fontSize = defaultFont.getSize();
		}
		
		// One factory, built on the current locale's layout, is shared by the keyboard, combo and
		// language panels.
		keyboard = new KeyboardFactory(map.getKeyboardLayoutForCurrentLocale(), fontSize, new JTextField());		

		keyboardPanel = new KeyboardPanel(keyboard, textCardinality, full);
		numPadPanel = new NumberPadPanel();
		comboPanel = new ComboBoxPanel(keyboard);
		langPanel = new LanguagePanel(keyboard);
		
		/* IMPORTANT: we need to listen to the rootPane not the frame 
		 * to trap when the window has been resized 
		 */
		((JComponent) window).getRootPane().addComponentListener(
		new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				// Only while the keyboard is showing is it moved and resized to cover the host
				// again; key fonts drop to 11 after any resize.
				if(isShown())
				{
					Point loc = ((JComponent) window).getRootPane().getLocationOnScreen();
					keyboard.setKeyFontSize(11);

					frame.setBounds(loc.x, loc.y, 
					window.getWidth(), window.getHeight());

					frame.setVisible(true);
				}
			}
		});
		// A panel with its own mouse listener receives presses on its empty areas, so those
		// presses never reach ap's listener and never close the keyboard.
		MouseListener emptyListener = new MouseAdapter() {};
		keyboardPanel.addMouseListener(emptyListener);
		numPadPanel.addMouseListener(emptyListener);
		comboPanel.addMouseListener(emptyListener);
		langPanel.addMouseListener(emptyListener);

		
		// Constraints are x, y, width and height in the locked proportional units; e.g. without
		// large fonts the number pad sits at x 550 and spans 300 by 200.
		if(textCardinality == 1)
		{
			numPadPanel.putClientProperty("constraint", 
				new AbsoluteLayoutManager.AbsoluteConstraints(525, 0, northHeight, northHeight));

			keyboardPanel.putClientProperty("constraint", 
				new AbsoluteLayoutManager.AbsoluteConstraints(0, 0, 1440, northHeight));

			comboPanel.putClientProperty("constraint", 
				new AbsoluteLayoutManager.AbsoluteConstraints(0, 0, 1440, northHeight));

			langPanel.putClientProperty("constraint", 
				new AbsoluteLayoutManager.AbsoluteConstraints(0, 0, 1440, northHeight));
		}
		else
		{
			numPadPanel.putClientProperty("constraint", 
				new AbsoluteLayoutManager.AbsoluteConstraints(550, 0, otherWidth, otherHeight));
			
			keyboardPanel.putClientProperty("constraint", 
				new AbsoluteLayoutManager.AbsoluteConstraints(10, 0, 1380, otherHeight));
			
			comboPanel.putClientProperty("constraint", 
				new AbsoluteLayoutManager.AbsoluteConstraints(5, 0, 1390, otherHeight));		

			langPanel.putClientProperty("constraint", 
				new AbsoluteLayoutManager.AbsoluteConstraints(10, 0, 1380, otherHeight));
		}
	}
	
	/**
	 * Takes snippet of screen to draw the background in software mode.
	 */
	public void updateFrameBackground()
	{
		// The capture covers the screen size from the origin; on AWTException the trace is printed
		// and background keeps its earlier value, possibly null.
		try
		{
			Robot robot = new Robot();
			Rectangle area = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
			background = robot.createScreenCapture(area);
			
			Graphics2D g = background.createGraphics();
			g.setColor(new Color(0, 0, 0, 200)); // darken the captured screen with translucent black
			g.fillRect(0, 0, background.getWidth(), background.getHeight());
			g.dispose();
		}
		catch (AWTException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Repainting the host clears any trace of the dialog left on it.
	 */
	public static void hideKeyboard()
	{
		frame.setVisible(false);
		window.repaint();
	}

	public boolean isShown()
	{
		return frame.isVisible();
	}

	/**
	 * Brings up the keyboard.
	 * @param sourceTextField 	Text component holding the focus.
	 * @param full				Allow full keyboard.
	 */
	public void displayKeyboard(JTextComponent sourceTextField, boolean full)
	{
		// The source is updated even when the keyboard is already shown, but the panel is then not
		// reconfigured for it.
		keyboardSource = sourceTextField;
		if(isShown()) 
		{
			return;
		}
		
		boolean isPassword = sourceTextField instanceof JPasswordField;
		keyboardPanel.setIsPassword(isPassword);
		
		// The capture is taken while the dialog is hidden, so it shows only the host behind it.
		updateFrameBackground();
		
		Point loc = ((JComponent) window).getRootPane().getLocationOnScreen();

		// The dialog takes the root pane's screen origin and the host's size, covering it exactly.
		frame.setBounds(loc.x, loc.y, 
			window.getWidth(), window.getHeight());

		keyboardPanel.setTextField(full);
		keyboardPanel.setKeyboardConfigs(window, sourceTextField);
		ap.removeAll();
		ap.add(keyboardPanel, keyboardPanel.getClientProperty("constraint"));
		// Modality has to be set before setVisible; for a modal dialog setVisible then blocks the
		// caller until the keyboard is hidden.
		setModality(sourceTextField);
		frame.doLayout();
		frame.setVisible(true);
		frame.repaint();
	}
	
	/**
	 * Sets the modality of the VK.
	 * (Having set the location and before making VK visible).
	 * @param sourceTextField
	 */
	private void setModality(JComponent sourceTextField)
	{
		// A source inside a modal Dialog makes the keyboard modal; any other window, or no window
		// at all, gives a non-modal keyboard.
		Window ancestor = SwingUtilities.getWindowAncestor(sourceTextField);
		if(ancestor instanceof Dialog)
		{
			frame.setModal(((Dialog) ancestor).isModal());
		}
		else
		{
			frame.setModal(false);
		}
	}
	
	/**
	 * Unlike displayKeyboard this has no isShown check, so it reconfigures and reshows even an
	 * already visible keyboard.
	 */
	public void displayNumPad(JTextComponent sourceTextField)
	{
		keyboardSource = sourceTextField;
		updateFrameBackground();
		
		Point loc = ((JComponent) window).getRootPane().getLocationOnScreen();

		frame.setBounds(loc.x, loc.y, 
			window.getWidth(), window.getHeight());
		
		numPadPanel.setNumPadConfigs(sourceTextField);
		ap.removeAll();
		ap.add(numPadPanel, numPadPanel.getClientProperty("constraint"));
		setModality(sourceTextField);
		frame.doLayout();
		frame.setVisible(true);
		frame.repaint();
	}
	
	/**
	 * The editable flag is passed on to the combo panel together with the host and the combo.
	 */
	public void displayComboBox(JComboBox<?> sourceCombo, boolean editable)
	{
		keyboardSource = sourceCombo;
		updateFrameBackground();
		
		Point loc = ((JComponent) window).getRootPane().getLocationOnScreen();

		frame.setBounds(loc.x, loc.y, 
			window.getWidth(), window.getHeight());
		
		comboPanel.setComboBoxConfigs(window, sourceCombo, editable);
		ap.removeAll();
		ap.add(comboPanel, comboPanel.getClientProperty("constraint"));
		setModality(sourceCombo);
		frame.doLayout();
		frame.setVisible(true);
		frame.repaint();
	}
	
	/**
	 * When the number pad is showing, prevPanel keeps its old value, and hideLanguagePanel
	 * restores whatever panel that value names.
	 */
	public static void showLanguagePanel()
	{
		if(keyboardPanel.getParent() == ap)
			prevPanel = keyboardPanel;
		else if(comboPanel.getParent() == ap)
			prevPanel = comboPanel;
		
		langPanel.setPanelBounds(window);
		ap.removeAll();
		ap.add(langPanel, langPanel.getClientProperty("constraint"));
		isLanguagePanelVisible = true;
	}
	
	public static void hideLanguagePanel()
	{
		// The flag is cleared first; if prevPanel is neither the keyboard nor the combo panel, the
		// language panel stays in ap.
		isLanguagePanelVisible = false;
		if(prevPanel == keyboardPanel)
		{
			ap.removeAll();
			ap.add(keyboardPanel, keyboardPanel.getClientProperty("constraint"));
		}
		else if(prevPanel == comboPanel)
		{
			ap.removeAll();
			ap.add(comboPanel, comboPanel.getClientProperty("constraint"));
		}
	}
}
