/*
 * Places a content component beneath a loading indicator and two status icons, one for failure and
 * one for information, each with a tooltip. All three overlays start hidden, and OverlayLayout
 * arranges the children. setLoading(true) does not show the indicator at once but schedules a
 * RefreshTimerTask one second later, while setLoading(false) queues a HidePanelTask through
 * Messages.runLater. With a non-null AppState.token(), the AtomicBoolean records the requested
 * state and calls that repeat it return early. Package-level static accessors give other classes
 * in this package access to the parts.
 */
package com.solvirix.riskNav.view;

import com.ib.chart.common.LoadingWidget;
import com.ib.jolt.util.Objects;
import com.solvirix.pivot.icons.IconSet;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;

import java.awt.Point;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.ToolTipManager;

public class LoadingOverlay extends JLayeredPane {

	/**
	 * Width and height given to each status icon label.
	 */
	static final int ICON_WIDTH = 20;

	static final int ICON_HEIGHT = 20;

	static final int OFFSET_X = -35;

	static final int OFFSET_Y = -50;

	private final JComponent content;

	private final LoadingWidget loadingWidget = new LoadingWidget();

	private JLabel failLabel = new JLabel(IconRegistry.getPivotIcon("Fail").getIcon());

	private JLabel infoLabel = new JLabel(new IconSet("com/solvirix/riskNav/icons/information_tools", 14).getIcon());

	/**
	 * A daemon timer (constructor argument true), so a pending task does not keep the JVM running.
	 * stopTimer cancels it for good.
	 */
	private final Timer timer = new Timer(true);

	/**
	 * The last requested loading state, read by isLoading and exposed through loadingFlagOf.
	 */
	private final AtomicBoolean loading = new AtomicBoolean(false);

	/**
	 * Null until setPoint is called. Each change triggers revalidate and repaint, so the new value
	 * is laid out at once.
	 */
	private Point point = null;

	public LoadingOverlay(JComponent content) {
		this.content = content;

		// The content sits on DEFAULT_LAYER, and the indicator and icons on PALETTE_LAYER, which
		// JLayeredPane paints above it.
		add(this.content, DEFAULT_LAYER);
		add(this.loadingWidget, PALETTE_LAYER);
		add(this.failLabel, PALETTE_LAYER);
		add(this.infoLabel, PALETTE_LAYER);

		failLabel.setSize(ICON_WIDTH, ICON_HEIGHT);
		infoLabel.setSize(ICON_WIDTH, ICON_HEIGHT);

		ToolTipManager.sharedInstance().registerComponent(failLabel);
		ToolTipManager.sharedInstance().registerComponent(infoLabel);

		loadingWidget.setVisible(false);
		failLabel.setVisible(false);
		infoLabel.setVisible(false);

		setLayout(new OverlayLayout(this));
	}

	public void refreshTooltipFonts() {
		scaleTooltipFont(infoLabel);
		scaleTooltipFont(failLabel);
	}

	/**
	 * Rewrites only the first "font-size: N" in the tooltip with the current FontApplier size. For
	 * example, "font-size: 12" becomes "font-size: 14" when the size is 14. A label with a null
	 * tooltip is left alone.
	 */
	private void scaleTooltipFont(JLabel label) {
		String guard = AppState.token();
		final String tooltip = label.getToolTipText();
		String text = tooltip;
		if (guard != null) {
			if (tooltip == null) {
				return;
			}
			text = tooltip.replaceFirst("font-size: \\d+", "font-size: " + FontApplier.getFontSize());
		}
		label.setToolTipText(text);
	}

	public JComponent getContent() {
		return content;
	}

	public void setLoading(boolean loading) {
		String guard = AppState.token();
		if (guard != null) {
			// With a non-null token, a call that repeats the current state returns before anything
			// is scheduled or hidden.
			if (this.loading.get() != loading) {
				this.loading.set(loading);
			} else
				return;
		}

		if (loading) {
			// Showing is handed to a RefreshTimerTask that runs 1000 ms later on the timer thread.
			// After stopTimer, schedule throws: with a non-null token the call then ends,
			// otherwise control falls through to the hide task.
			try {
				timer.schedule(new RefreshTimerTask(this), 1000L);
				return;
			} catch (IllegalStateException e) {
				// the timer has already been cancelled
				if (guard != null) {
					return;
				}
			}
		}
		// Reached for setLoading(false), and also when scheduling failed under a null token.
		Messages.runLater(new HidePanelTask(this), -100L);
	}

	public boolean isLoading() {
		return loading.get();
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
		revalidate();
		repaint();
	}

	public void showFailLabel(boolean show, String msg) {
		updateLabel(failLabel, show, msg);
	}

	public void showInfoLabel(boolean show, String msg) {
		updateLabel(infoLabel, show, msg);
	}

	private static void updateLabel(JLabel l, boolean show, String msg) {
		String guard = AppState.token();
		// For example, a visible label with tooltip "A" called with show=true and "B" gives
		// b=true, while show=false on an already hidden label gives b=false.
		boolean b = show;

		if (guard != null) {
			// relayout only when the visibility or the shown tooltip changes
			if (b != l.isVisible()) {
				b = true;
			} else if (b) {
				b = !Objects.equals(msg, l.getToolTipText());
			} else {
				b = false;
			}
		}

		// Visibility and tooltip are always written. With a non-null token, b decides whether
		// revalidate and repaint run; with a null token only repaint runs.
		l.setVisible(show);
		l.setToolTipText(msg);

		if (guard != null) {
			if (!b) {
				return;
			}
			l.revalidate();
		}

		l.repaint();
	}

	/**
	 * Cancelling is final, so later setLoading(true) calls take the IllegalStateException path.
	 * purge drops the cancelled tasks from the timer queue.
	 */
	public void stopTimer() {
		this.timer.cancel();
		this.timer.purge();
	}

	static JComponent contentOf(LoadingOverlay overlay) {
		return overlay.content;
	}

	static LoadingWidget loadingWidgetOf(LoadingOverlay overlay) {
		return overlay.loadingWidget;
	}

	static Point pointOf(LoadingOverlay overlay) {
		return overlay.point;
	}

	static JLabel infoLabelOf(LoadingOverlay overlay) {
		return overlay.infoLabel;
	}

	static JLabel failLabelOf(LoadingOverlay overlay) {
		return overlay.failLabel;
	}

	static AtomicBoolean loadingFlagOf(LoadingOverlay overlay) {
		return overlay.loading;
	}

}
