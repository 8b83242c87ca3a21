package com.solvirix.riskNav.view;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/** a {@link JScrollPane} that accepts a {@link DimensionAdjuster size adjuster} */
public class SizeAdjustingScrollPane extends JScrollPane {

    /**
     * Optional; while null every size getter falls back to the plain JScrollPane result.
     */
    private DimensionAdjuster sizer;

	/**
	 * Creates a scroll pane. The <code>Component</code> parameter can be
	 * null, in which case a scroll pane is created without a view.
	 * The scroll bar policies specify when the
	 * scrollbars are displayed.  For example, if
	 * <code>vsbPolicy</code>
	 * is <code>VERTICAL_SCROLLBAR_AS_NEEDED</code>
	 * then the vertical scrollbar only appears if the view doesn't fit
	 * vertically.  The available policy settings are listed at
	 * {@link #setVerticalScrollBarPolicy} and
	 * {@link #setHorizontalScrollBarPolicy}.
	 *
	 * @param view the component to display in the scrollpane's viewport
	 * @param vsbPolicy an integer that specifies the vertical scroll bar policy
	 * @param hsbPolicy an integer that specifies the horizontal scroll bar policy
	 * @see JViewport#setView
	 */
	public SizeAdjustingScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}

	/**
	 * Creates a scroll pane that displays nothing.  The horizontal and vertical
	 * scrollbar policy values must be one of the values allowed in the
	 * <code>JScrollPane</code><CODE>set</CODE>XXX<CODE>ScrollBarPolicy</CODE>
	 * methods.
	 *
	 * @param vsbPolicy an integer that specifies the vertical scroll bar policy
	 * @param hsbPolicy an integer that specifies the horizontal scroll bar policy
	 */
	public SizeAdjustingScrollPane(int vsbPolicy, int hsbPolicy) {
		super(vsbPolicy, hsbPolicy);
	}


	/**
	 * Creates a scroll pane that displays the contents of the
	 * specified component, where both horizontal and vertical
	 * scrollbars appear whenever the component's contents are larger
	 * than the view.
	 *
	 * @see JScrollPane#JScrollPane(Component, int, int)
	 * @param view the component to display in the scrollpane's viewport
	 */
	public SizeAdjustingScrollPane(Component view) {
		super(view);
	}

	/** Creates an empty (no viewport view) <code>SizeAdjustingScrollPane</code> */
	public SizeAdjustingScrollPane() {
		super();
	}

	/** set the {@link DimensionAdjuster}
	 *  @param sizer the new value
	 */
	public void setSizer(DimensionAdjuster sizer) {
		this.sizer = sizer;
	}

	/**
	 * These setters only delegate and are marked deprecated; the getters below can override the
	 * stored values while a sizer is set.
	 */
	@Override
	@Deprecated
	public void setMinimumSize(Dimension minimumSize) {
		super.setMinimumSize(minimumSize);
	}

	@Override
	@Deprecated
	public void setPreferredSize(Dimension preferredSize) {
		super.setPreferredSize(preferredSize);
	}

	@Override
	@Deprecated
	public void setMaximumSize(Dimension maximumSize) {
		super.setMaximumSize(maximumSize);
	}

	/**
	 * With a sizer set, the base minimum size is passed through adjustWidth before it is returned.
	 */
	@Override
	public Dimension getMinimumSize() {
		if (this.sizer == null) {
			return super.getMinimumSize();
		}
		return sizer.adjustWidth(super.getMinimumSize());
	}

	/**
	 * With a sizer set, the base preferred size is passed through adjustSize before it is
	 * returned.
	 */
	@Override
	public Dimension getPreferredSize() {
		if (this.sizer == null) {
			return super.getPreferredSize();
		}
		return sizer.adjustSize(super.getPreferredSize());
	}

	/**
	 * The maximum is built from the base maximum and this pane's own preferred size, so it follows
	 * any change the sizer makes there.
	 */
	@Override
	public Dimension getMaximumSize() {
		if (this.sizer == null) {
			return super.getMaximumSize();
		}
		// Calls this.getPreferredSize(), not super, so the preferred size used here has already
		// gone through the sizer.
		return sizer.copyHeight(super.getMaximumSize(), this.getPreferredSize());
	}

}
