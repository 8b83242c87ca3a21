package com.solvirix.riskNav.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Layout of a {@link LoadingOverlay}: the content fills the pane, the loading widget sits in its
 * middle, and the fail and info icons stand at the overlay's point, shifted by the offsets (the info
 * icon beside the fail icon).
 */
class OverlayLayout implements LayoutManager {

	final LoadingOverlay owner;

	OverlayLayout(LoadingOverlay owner) {
		this.owner = owner;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return LoadingOverlay.contentOf(owner).getPreferredSize();
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return LoadingOverlay.contentOf(owner).getMinimumSize();
	}

	@Override
	public void layoutContainer(Container parent) {
		int width = parent.getWidth();
		int height = parent.getHeight();
		LoadingOverlay.contentOf(owner).setBounds(0, 0, width, height);

		JComponent widget = LoadingOverlay.loadingWidgetOf(owner);
		Dimension size = widget.getPreferredSize();
		widget.setBounds((width - size.width) / 2, (height - size.height) / 2, size.width, size.height);

		Point point = LoadingOverlay.pointOf(owner);
		if (point == null)
			return;
		int x = point.x + LoadingOverlay.OFFSET_X;
		int y = point.y + LoadingOverlay.OFFSET_Y;
		JLabel fail = LoadingOverlay.failLabelOf(owner);
		fail.setBounds(x, y, LoadingOverlay.ICON_WIDTH, LoadingOverlay.ICON_HEIGHT);
		JLabel info = LoadingOverlay.infoLabelOf(owner);
		info.setBounds(x + LoadingOverlay.ICON_WIDTH, y, LoadingOverlay.ICON_WIDTH, LoadingOverlay.ICON_HEIGHT);
	}
}
