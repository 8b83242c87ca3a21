/*
 * Stacks a content component under a loading widget and warning and info icons in a layered pane,
 * laid out by OverlayLayout. setLoading records the requested state in an atomic flag. Turning
 * loading on schedules a task on a daemon timer one second later. Turning it off posts a hide task
 * through Messages. The icons are visible only while they carry non-empty tooltip text. Once
 * stopTimer cancels the timer, later loading requests schedule nothing.
 */
package com.solvirix.riskNav.view;

import com.ib.chart.common.LoadingWidget;
import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.solvirix.pivot.view.PivotViewSettings;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;

import java.awt.Point;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.ToolTipManager;

/**
 * Layered pane that overlays a component with an animated LoadingWidget and warning / info icons.
 */
public class OverlayPane extends JLayeredPane {

	private final JComponent content;
	private final LoadingWidget loadingWidget = new LoadingWidget();
	private ImageIconLabel warningIcon = new SizedIconLabel(this, MenuItemFactory.ICON_SIZE, IconRegistry.loadIcon("warnRed"));
	private ImageIconLabel infoIcon = new SizedIconLabelAlt(this, PivotViewSettings.ICON_SIZE, IconRegistry.loadIcon("com/solvirix/riskNav/icons/info_48x48.gif"));
	/**
	 * Daemon thread, so a pending task does not keep the JVM running.
	 */
	private final Timer hideTimer = new Timer(true);
	private final AtomicBoolean visibleFlag = new AtomicBoolean(false);
	private Point anchor = null;

	public OverlayPane(JComponent content) {
		this.content = content;
		// Content sits on the default layer so the widget and icons on the palette layer paint
		// above it.
		add(this.content, DEFAULT_LAYER);
		add(loadingWidget, PALETTE_LAYER);
		add(warningIcon, PALETTE_LAYER);
		add(infoIcon, PALETTE_LAYER);

		// Registering with the shared manager lets the icons show their tooltip text on hover.
		ToolTipManager.sharedInstance().registerComponent(warningIcon);
		ToolTipManager.sharedInstance().registerComponent(infoIcon);

		loadingWidget.setVisible(false);
		warningIcon.setVisible(false);
		infoIcon.setVisible(false);
		setLayout(new OverlayLayout(this));
	}
	
	public void updateIconSizes() {
		infoIcon.updateIconSize();
		warningIcon.updateIconSize();
	}

	public JComponent getContent() {
		return content;
	}

	public void setLoading(boolean visible) {
		// Only a change of state acts, so repeated calls with the same value neither schedule nor
		// post anything.
		if (visible != visibleFlag.get()) {
			visibleFlag.set(visible);
			if (visible) {
				try {
					// Show is deferred by one second through the timer task. After stopTimer has
					// cancelled the timer, schedule throws IllegalStateException, which is ignored
					// here.
					hideTimer.schedule(new RefreshTimerTask(this), 1000L); // 1 second
				} catch (IllegalStateException e) {
					// the timer has already been cancelled
				}
			} else {
				Messages.post(new HidePanelTask(this), -100);
			}
		}
	}

	public boolean isLoading() {
		return visibleFlag.get();
	}

	public Point getAnchor() {
		return anchor;
	}

	public void setAnchor(Point anchor) {
		this.anchor = anchor;
		this.revalidate();
		this.repaint();
	}

	public void showWarning(String tooltip) {
		updateLabel(warningIcon, tooltip);
	}

	public void showInfo(String tooltip) {
		updateLabel(infoIcon, tooltip);
	}

	private static void updateLabel(JLabel label, String tooltip) {
		boolean visible = tooltip != null && !tooltip.isEmpty();
		// Revalidate only when visibility flips or a visible icon's text changes; for example,
		// showing the same warning twice triggers no repaint.
		boolean needsRevalidate = visible != label.isVisible()
				|| (visible && !Objects.equals(tooltip, label.getToolTipText()));

		label.setVisible(visible);
		label.setToolTipText(tooltip);

		if (needsRevalidate) {
			label.revalidate();
			label.repaint();
		}
	}

	public void stopTimer() {
		// After cancel the timer accepts no new tasks; purge removes cancelled tasks from its
		// queue.
		hideTimer.cancel();
		hideTimer.purge();
	}

	/**
	 * Static accessors give other classes in the package read access to the private fields.
	 */
	static JComponent contentOf(OverlayPane pane) {
		return pane.content;
	}

	static LoadingWidget loadingWidgetOf(OverlayPane pane) {
		return pane.loadingWidget;
	}

	static Point anchorOf(OverlayPane pane) {
		return pane.anchor;
	}

	static ImageIconLabel infoIconOf(OverlayPane pane) {
		return pane.infoIcon;
	}

	static ImageIconLabel warningIconOf(OverlayPane pane) {
		return pane.warningIcon;
	}

	static AtomicBoolean loadingFlagOf(OverlayPane pane) {
		return pane.visibleFlag;
	}
}
