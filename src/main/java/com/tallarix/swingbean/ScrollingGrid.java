package com.tallarix.swingbean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/**
 * A grid of fixed-size cells: as many columns as fit the width, as many rows as the cells need.
 * It scrolls vertically inside a viewport.
 */
public class ScrollingGrid extends JPanel implements Scrollable {

	private static final long serialVersionUID = 1L;

	private final Dimension cellSize;
	private final int hgap;
	private final int vgap;

	/**
	 * @param cellSize   size of every cell
	 * @param hgap       gap between columns and at the edges
	 * @param vgap       gap between rows and at the edges
	 * @param horizontal only false, vertical scrolling, is supported
	 */
	public ScrollingGrid(Dimension cellSize, int hgap, int vgap, boolean horizontal) {
		// There is no layout manager; doLayout places every cell itself.
		super(null);
		this.cellSize = cellSize;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void addComponent(Component c) {
		add(c);
		recalculateRowsAndCols();
	}

	public void clear() {
		removeAll();
		recalculateRowsAndCols();
	}

	public void rebuildAll() {
		recalculateRowsAndCols();
	}

	/**
	 * Lays the cells out again for the current cells and width, and shows the change.
	 */
	public void recalculateRowsAndCols() {
		// revalidate runs before repaint, so a new cell count reaches the preferred height and the
		// viewport before painting.
		revalidate();
		repaint();
	}

	/**
	 * The columns that fit the width of the viewport, or of the grid outside one; at least one.
	 */
	private int getColumns() {
		Container parent = getParent();
		// Inside a viewport, the viewport's width counts, since the grid tracks that width.
		int width = parent instanceof JViewport ? parent.getWidth() : getWidth();
		// For example, a width of 500 with an hgap of 10 and 160-wide cells gives (500 - 10) / 170
		// = 2 columns. The minimum of 1 keeps a zero or narrow width from dividing by zero below.
		return Math.max(1, (width - hgap) / (cellSize.width + hgap));
	}

	@Override
	public void doLayout() {
		int columns = getColumns();
		for (int i = 0; i < getComponentCount(); i++) {
			// Cell i goes to column i % columns and row i / columns; with 2 columns, cell 3 sits
			// at column 1, row 1.
			getComponent(i).setBounds(hgap + i % columns * (cellSize.width + hgap),
					vgap + i / columns * (cellSize.height + vgap), cellSize.width, cellSize.height);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		int columns = getColumns();
		// The rows round up: 5 cells in 2 columns need 3 rows, and no cells need 0 rows, leaving a
		// height of vgap.
		int rows = (getComponentCount() + columns - 1) / columns;
		// For example, 2 columns of 160 with an hgap of 10 are 10 + 2 * 170 = 350 wide.
		return new Dimension(hgap + columns * (cellSize.width + hgap), vgap + rows * (cellSize.height + vgap));
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// One scroll unit moves one row.
		return cellSize.height + vgap;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// One block moves one visible page.
		return visibleRect.height;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// The width follows the viewport, so the column count fits it and nothing scrolls
		// sideways.
		return true;
	}

	/**
	 * A grid shorter than the viewport fills it, so its background shows below the cells.
	 */
	@Override
	public boolean getScrollableTracksViewportHeight() {
		return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
	}
}
