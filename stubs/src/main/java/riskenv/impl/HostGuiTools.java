// Stand-in for the host that loads the plug-in (riskenv): the host's GUI helpers (GuiToolsIf) as plain Swing: calendars, borders, menu items,
// button looks, tooltips; font changes are passed on to the registered listeners; a nightly build when the system property riskenv.nightly is true.
package riskenv.impl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import com.ib.jolt.gui.components.scroll.ScrollBarIconProvider;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import riskenv.FontChangeListenerIf;
import riskenv.ia.GuiToolsIf;

public class HostGuiTools implements GuiToolsIf {

	private final List<FontChangeListenerIf> fontListeners = new CopyOnWriteArrayList<>();

	/** A calendar: a date spinner that tells the listener each day picked the filter accepts. */
	static class SpinnerCalendar implements CalendarPanelIf {

		private final JSpinner spinner = new JSpinner(new SpinnerDateModel());
		private final JPanel panel = new JPanel();

		SpinnerCalendar(CalendarValueChangedIf listener, Runnable onUpdate, DateFilterIf filter) {
			spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd"));
			panel.add(spinner);
			spinner.addChangeListener(e -> {
				GregorianCalendar c = new GregorianCalendar();
				c.setTime((Date) spinner.getValue());
				if (filter != null && !filter.accept(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))) return;
				if (listener != null) listener.valueChanged(c);
				if (onUpdate != null) onUpdate.run();
			});
		}

		@Override
		public JComponent getComponent() {
			return panel;
		}

		@Override
		public void setDate(Date date) {
			if (date != null) spinner.setValue(date);
		}
	}

	@Override
	public CalendarPanelIf getCalendarPanel(CalendarValueChangedIf listener, Runnable onUpdate) {
		return new SpinnerCalendar(listener, onUpdate, null);
	}

	@Override
	public CalendarPanelIf getCalendarPanel(CalendarValueChangedIf listener, Runnable onUpdate, DateFilterIf filter) {
		return new SpinnerCalendar(listener, onUpdate, filter);
	}

	@Override
	public Border createSmartLineBorder(String title) {
		return BorderFactory.createTitledBorder(title);
	}

	@Override
	public RiskMeasureConfigPanelIf createReportLayoutConfigPanel(com.ib.risknav.gui.VisibilityList<RiskMeasureIf> visible,
			java.util.Set<RiskMeasureIf> available, com.ib.risknav.gui.VisibilityList<RiskMeasureIf> order, java.util.Set<?> known,
			java.util.function.Consumer<com.ib.risknav.gui.VisibilityList<RiskMeasureIf>> setter) {
		JPanel panel = new JPanel();
		panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));
		java.util.Map<RiskMeasureIf, javax.swing.JCheckBox> boxes = new java.util.LinkedHashMap<>();
		for (RiskMeasureIf m : order.allOrder()) {
			if (!m.isAllowed() || !available.contains(m)) continue;
			javax.swing.JCheckBox box = new javax.swing.JCheckBox(m.getCaption(), visible.contains(m));
			// A measure that may not be removed stays shown.
			box.setEnabled(!visible.contains(m) || m.canBeRemoved(visible));
			boxes.put(m, box);
			panel.add(box);
		}
		return new RiskMeasureConfigPanelIf() {
			@Override
			public JComponent getComponent() {
				return panel;
			}

			@Override
			public void onOK() {
				com.ib.risknav.gui.VisibilityList<RiskMeasureIf> result = new com.ib.risknav.gui.VisibilityList<>(order.getAll());
				for (java.util.Map.Entry<RiskMeasureIf, javax.swing.JCheckBox> e : boxes.entrySet())
					if (e.getValue().isSelected()) result.add(e.getKey());
				setter.accept(result);
			}

			@Override
			public void onCancel() {
				for (java.util.Map.Entry<RiskMeasureIf, javax.swing.JCheckBox> e : boxes.entrySet())
					e.getValue().setSelected(visible.contains(e.getKey()));
			}
		};
	}

	@Override
	public JMenuItem createSeparatorItem(String text) {
		JMenuItem item = new JMenuItem(text);
		item.setEnabled(false);
		return item;
	}

	@Override
	public JComponent createActionMenuButton(String text, Icon icon, java.awt.event.ActionListener action) {
		JButton button = new JButton(text, icon);
		if (action != null) button.addActionListener(action);
		return button;
	}

	/** A button that opens a menu of the items. */
	@Override
	public JComponent createButtonLikePopupMenu(String text, Icon icon, JCheckBoxMenuItem... items) {
		JButton button = new JButton(text, icon);
		JPopupMenu menu = new JPopupMenu();
		for (JCheckBoxMenuItem item : items) menu.add(item);
		button.addActionListener(e -> menu.show(button, 0, button.getHeight()));
		return button;
	}

	@Override
	public void showComplexTooltip(MouseEvent event, ContractID conid, String caption) {
		if (event != null && event.getComponent() instanceof JComponent) ((JComponent) event.getComponent()).setToolTipText(caption);
	}

	@Override
	public boolean isDarkPallet() {
		return false;
	}

	/** A nightly build when the setting riskenv.nightly (a system property) is true. */
	@Override
	public boolean isNightlyBuild() {
		return Boolean.getBoolean("riskenv.nightly");
	}

	/** The host has no icon of its own for the plug-in's windows. */
	@Override
	public Image getRiskNavIconImage() {
		return null;
	}

	@Override
	public void reportProblem() {
		LogWriter.Info(this, "problem report asked for");
	}

	@Override
	public void addFontListener(FontChangeListenerIf listener) {
		fontListeners.add(listener);
	}

	/** Tells the registered listeners the new font. */
	public void changeFont(Font font) {
		for (FontChangeListenerIf l : fontListeners) l.onFontChanged(font);
	}

	@Override
	public void applyInsertDeleteButton(JButton button) {
		button.setFocusPainted(false);
		button.setMargin(new java.awt.Insets(0, 2, 0, 2));
	}

	@Override
	public void applyLabelLikeUI(JButton button) {
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
	}

	@Override
	public Color getInsertDeleteFocusedWindowColor() {
		Color c = UIManager.getColor("List.selectionBackground");
		return c != null ? c : Color.LIGHT_GRAY;
	}

	@Override
	public ScrollBarIconProvider createScrollBarIconProvider() {
		return ScrollBarIconProvider.Factory.createBasicImplementation();
	}
}
