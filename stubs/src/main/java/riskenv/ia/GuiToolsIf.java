// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.GuiToolsIf, the host's GUI helpers.
package riskenv.ia;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.GregorianCalendar;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.border.Border;

import com.ib.jolt.ref.contract.ContractID;

public interface GuiToolsIf {

	/** A calendar the user picks a day in. */
	interface CalendarPanelIf {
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
	}

	/** A group of risk measures; groups order themselves. */
	interface RiskMeasureGroupIf {
		int compare(RiskMeasureGroupIf a, RiskMeasureGroupIf b);
	}

	/** A risk measure the user can show or hide. */
	interface RiskMeasureIf {
		String getCaption(String... components);

		RiskMeasureGroupIf getGroup();

		String getToolTipText();

		boolean isAllowed();

		boolean canBeRemoved(Collection<? extends RiskMeasureIf> placed);
	}

	CalendarPanelIf getCalendarPanel(CalendarValueChangedIf listener, Runnable onUpdate);

	Border createSmartLineBorder(String title);

	JMenuItem createSeparatorItem(String text);

	JComponent createButtonLikePopupMenu(String text, javax.swing.Icon icon, JCheckBoxMenuItem... items);

	void showComplexTooltip(MouseEvent event, ContractID conid, String caption);
}
