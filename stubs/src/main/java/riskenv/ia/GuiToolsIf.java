// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.GuiToolsIf, the host's GUI helpers.
package riskenv.ia;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.border.Border;

import com.ib.jolt.gui.components.scroll.ScrollBarIconProvider;
import com.ib.jolt.ref.contract.ContractID;

import riskenv.FontChangeListenerIf;

public interface GuiToolsIf {

	/** A calendar the user picks a day in. */
	interface CalendarPanelIf {

		JComponent getComponent();

		void setDate(Date date);
	}

	/** Told the day picked in a calendar. */
	interface CalendarValueChangedIf {
		void valueChanged(GregorianCalendar date);
	}

	/** Says which days a calendar offers. */
	interface DateFilterIf {
		boolean accept(int year, int month, int dayOfMonth);
	}

	/** The panel where the user chooses the risk measures shown. */
	interface RiskMeasureConfigPanelIf {

		JComponent getComponent();

		void onOK();

		void onCancel();
	}

	/** A group of risk measures; groups order themselves. */
	interface RiskMeasureGroupIf {
		int compare(RiskMeasureGroupIf a, RiskMeasureGroupIf b);
	}

	/** A risk measure the user can show or hide. */
	interface RiskMeasureIf {
		String getCaption(String... components);

		RiskMeasureGroupIf getGroup();

		boolean isAllowed();

		boolean canBeRemoved(Collection<? extends RiskMeasureIf> placed);
	}

	CalendarPanelIf getCalendarPanel(CalendarValueChangedIf listener, Runnable onUpdate);

	/** A calendar offering only the days the filter accepts. */
	CalendarPanelIf getCalendarPanel(CalendarValueChangedIf listener, Runnable onUpdate, DateFilterIf filter);

	Border createSmartLineBorder(String title);

	/**
	 * A panel ticking which of a report's measures show: OK hands the setter the order list with the
	 * ticked measures visible, Cancel drops the changes.
	 */
	RiskMeasureConfigPanelIf createReportLayoutConfigPanel(com.ib.risknav.gui.VisibilityList<RiskMeasureIf> visible,
			java.util.Set<RiskMeasureIf> available, com.ib.risknav.gui.VisibilityList<RiskMeasureIf> order, java.util.Set<?> known,
			java.util.function.Consumer<com.ib.risknav.gui.VisibilityList<RiskMeasureIf>> setter);

	JMenuItem createSeparatorItem(String text);

	/** A button that runs the action. */
	JComponent createActionMenuButton(String text, javax.swing.Icon icon, java.awt.event.ActionListener action);

	JComponent createButtonLikePopupMenu(String text, javax.swing.Icon icon, JCheckBoxMenuItem... items);

	void showComplexTooltip(MouseEvent event, ContractID conid, String caption);

	/** Whether the host shows its dark colours. */
	boolean isDarkPallet();

	boolean isNightlyBuild();

	Image getRiskNavIconImage();

	/** Lets the user send a problem report. */
	void reportProblem();

	void addFontListener(FontChangeListenerIf listener);

	/** Gives a button the look of the host's insert/delete buttons. */
	void applyInsertDeleteButton(JButton button);

	/** Makes a button look like a label. */
	void applyLabelLikeUI(JButton button);

	Color getInsertDeleteFocusedWindowColor();

	ScrollBarIconProvider createScrollBarIconProvider();
}
