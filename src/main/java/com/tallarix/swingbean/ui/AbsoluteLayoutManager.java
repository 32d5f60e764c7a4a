package com.tallarix.swingbean.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each component at the bounds of its AbsoluteConstraints, given in design units and
 * scaled to the container: the design size maps onto the container's size. While proportions
 * are locked one scale, the smaller, serves both axes.
 */
public class AbsoluteLayoutManager implements LayoutManager2 {

	/**
	 * Holds one entry per component added with a constraint; removeLayoutComponent drops it.
	 */
	private final Map<Component, AbsoluteConstraints> constraints = new HashMap<Component, AbsoluteConstraints>();
	private int designWidth;
	private int designHeight;
	private boolean locked;

	/**
	 * Bounds of a component in design units.
	 */
	public static class AbsoluteConstraints {
		private final int x;
		private final int y;
		private final int width;
		private final int height;

		public AbsoluteConstraints(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Sets the design size that the constraints are given in.
	 *
	 * @param width  design width
	 * @param height design height
	 * @param lock   true to scale both axes by one scale
	 */
	public void lockProportions(int width, int height, boolean lock) {
		designWidth = width;
		designHeight = height;
		locked = lock;
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraint) {
		// A constraint of another type throws ClassCastException. A null constraint stores null,
		// and that component is then left where it is.
		constraints.put(comp, (AbsoluteConstraints) constraint);
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		// For example, an 800-wide content area over a design width of 400 gives a scale of 2.
		double scaleX = (parent.getWidth() - insets.left - insets.right) / (double) designWidth;
		double scaleY = (parent.getHeight() - insets.top - insets.bottom) / (double) designHeight;
		if (locked) {
			// With scales of 2.0 and 1.5, both become 1.5, so shapes keep their proportions and
			// the spare space on the other axis stays empty at the right or bottom.
			scaleX = scaleY = Math.min(scaleX, scaleY);
		}
		for (Component comp : parent.getComponents()) {
			AbsoluteConstraints c = constraints.get(comp);
			// Components without a constraint keep their current bounds.
			if (c != null) {
				// Each value is rounded on its own. At scale 1.5, x 10 and width 20 become 15 and
				// 30, and neighbouring edges can differ by a pixel.
				comp.setBounds(insets.left + (int) Math.round(c.x * scaleX), insets.top + (int) Math.round(c.y * scaleY),
						(int) Math.round(c.width * scaleX), (int) Math.round(c.height * scaleY));
			}
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		// The preferred size is the design size at scale 1, plus the insets.
		return new Dimension(designWidth + insets.left + insets.right, designHeight + insets.top + insets.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		// A zero minimum lets the container shrink to any size; the scale simply drops.
		return new Dimension(0, 0);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container target) {
	}
}
