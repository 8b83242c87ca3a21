/*
 * Shows net and gross exposure as percentages of the portfolio's net value in two dashboard rows,
 * and builds the menu check box that shows or hides them. The constructor keeps the portfolio,
 * puts tooltips on both rows and takes its visibility from the portfolio's gross/net column
 * setting. refresh formats both totals through updateExposureLabel, and refreshOnEvents calls
 * refresh when any listed portfolio event arrives. Toggling the menu item writes that same column
 * setting, switches the dashboard column and asks the portfolio to reload the two exposure totals.
 */
package com.solvirix.riskNav.view.main.dashboard;

import com.ib.jolt.math.Doubles;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import riskfeed.api.ValueWithCurrencyITF;

/**
 * A panel to display the net and gross exposure in the dashboard
 */
public class ExposureDashboardPanel extends BaseDashboardPanel {

	private static final String grossTooltip = Messages.getText("Exposure.DashBoard.Gross.Tooltip");
	private static final String netTooltip = Messages.getText("Exposure.DashBoard.Net.Tooltip");

	private final Portfolio portfolio;

	public ExposureDashboardPanel(Color pcColor, int stripIndex, Portfolio portfolio) {
		// Cell order matters: net is item 0 and gross item 1, matching getNetItem and
		// getGrossItem.
		super(
				pcColor
				, null
				, stripIndex
				, new DashBoardCurrencyCell(PortfolioTotalValueType.NET_EXPOSURE_VALUE.getCaptionLabel(), "net-nlv")
				, new DashBoardCurrencyCell(PortfolioTotalValueType.GROSS_EXPOSURE_VALUE.getCaptionLabel(), "gross-nlv")
				);

		this.portfolio = portfolio;

		// Passing false sets the tooltip only on the label and value label, not on the item's
		// extra components.
		setItemTooltip(getNetItem(), netTooltip, false);
		setItemTooltip(getGrossItem(), grossTooltip, false);

		// visibility follows the gross/net column setting of the portfolio
		setVisible(this.portfolio.getViewSettings().getColumnSettings().isGrossNetVisible());
	}

	/** {@inheritDoc} */
	@Override
	public void refresh(Portfolio portfolio){
		MeasureFormatSettings msFormat = MeasureFormatSettings.fromRiskSession(portfolio);
		updateExposureLabel(portfolio, PortfolioTotalValueType.NET_EXPOSURE_VALUE, RiskMeasure.ValuePerc, msFormat, getNetItem());
		updateExposureLabel(portfolio, PortfolioTotalValueType.GROSS_EXPOSURE_VALUE, RiskMeasure.GrossValuePerc, msFormat, getGrossItem());
	}

	/** {@inheritDoc} */
	@Override
	public void refreshOnEvents(Portfolio portfolio, Set<PoEvent> events) {
		// The net value event is included because both percentages divide by the net value total.
		if (PoEvent.containsAtLeastOneElement(events, PortfolioTotalValueType.NET_VALUE.getEvent(), PoEvent.PF_RESUMED,
				PoEvent.POSITION_REMOVED, PoEvent.BASE_CURRENCY, PoEvent.POSITION_SIZE_CHANGED, PoEvent.RESOLVED,
				PoEvent.RESETED, PoEvent.CONTRACT_RISK_CHANGED, PoEvent.SHOULD_REFRESH, PoEvent.DECIMAL_SETTINGS))
			{ refresh(portfolio); }
	}

	// *** Private Helpers ***

	private DashBoardCurrencyCell getNetItem() 		{ return items.get(0);}
	private DashBoardCurrencyCell getGrossItem() 	{ return items.get(1);}

	// *** Public Helpers ***

	public static JCheckBoxMenuItem createExposureMenuItem(boolean isFlashingEnabled, RiskNavContext ctx, Portfolio portfolio, JMenu menu) {
		String checkToken = getCheckToken();
		boolean isVisible = portfolio.getViewSettings().getColumnSettings().isGrossNetVisible();

		JCheckBoxMenuItem menuItem = MenuItemFactory.createCheckBoxItem(Messages.getText("Exposure.Menu"));
		// The check box starts in the state of the stored gross/net setting.
		menuItem.setSelected(isVisible);
		if (checkToken == null) {
			if (isVisible && isFlashingEnabled) {
				// When the rows are shown and flashing is enabled, the exposure totals are
				// reloaded later on the event dispatch thread rather than while the menu is being
				// built.
				SwingUtilities.invokeLater(() -> selectExposureValues(portfolio));
			}

			// Without flashing the item stays in the menu but cannot be toggled.
			menuItem.setEnabled(isFlashingEnabled);
			menuItem.addActionListener(action -> onExposureToggled(ctx, portfolio, action));

			menu.add(menuItem);
		}
		
		return menuItem;
	}

	// *** Helpers on Totals/ Action ***


	/**
	 * Updates the value label of the item with the total as a percentage of the net value
	 */
	private static void updateExposureLabel(Portfolio portfolio, PortfolioTotalValueType type, RiskMeasure measure, MeasureFormatSettings msFormat, DashBoardCurrencyCell item) {
		String checkToken = getCheckToken();
		ValueWithCurrencyITF value = portfolio.getTotalValue(type);
		// The ellipsis stays when the total is missing, its value is invalid, or the net value
		// total is missing.
		String text = RiskNavConstants.pivotEllipsis;
		
		if (checkToken != null)
			{ return ; }

		if (value != null) {
			Double d = value.getValue();
			ValueWithCurrencyITF netValue = portfolio.getTotalValue(PortfolioTotalValueType.NET_VALUE);
			
			if (Doubles.isValid(d) && netValue != null) {
				// Example: net exposure 50,000 with net value 200,000 gives 50,000 / 200,000 * 100
				// = 25.0, shown as the formatted value followed by " %"; a zero or invalid net
				// value yields 0.0 instead of dividing.
				Double percent = Doubles.isValidNonZero(netValue.getValue())
									? d / netValue.getValue() * 100.0
									: 0.0;

				if (msFormat != null) {
					text = msFormat.formatScaledValue(measure, percent)+ " %";
				} else {
					text = Double.toString(Doubles.notNull(percent))  + " %";
				}
			}
		}

		item.getValueLabel().setText(text);
	}

	private static void onExposureToggled(RiskNavContext ctx, Portfolio portfolio, ActionEvent event) {
		String checkToken = getCheckToken();
		if (checkToken == null && ctx == null)
			{ return; }

		Object source = checkToken == null
							? event.getSource()
							: ctx;
	
		// The listener is only attached to the exposure check box, so with no check token set the
		// event source is that menu item.
		boolean isSelected = ((JCheckBoxMenuItem)source).isSelected();
		if (checkToken == null) {
			// The setting is stored on the portfolio before the dashboard column is shown or
			// hidden; unchecking returns without reloading totals.
			portfolio.getViewSettings().getColumnSettings().setGrossNetVisible(isSelected);
			ctx.getDashboard().setColumnVisible(isSelected, DashBoardColumn.Type.GROSS_NET_EXPOSURE);
			if (!isSelected)
				{ return; }
		}
		PortfolioTotalValueType[] types = new PortfolioTotalValueType[] { PortfolioTotalValueType.GROSS_EXPOSURE_VALUE, PortfolioTotalValueType.NET_EXPOSURE_VALUE };
		// Only the gross and net exposure totals are reloaded, not the rest of the portfolio
		// totals.
		portfolio.getTotalValues().reloadValues(Arrays.asList(types));
	}

	/** Refreshes the {@link PortfolioTotalValueType#GROSS_EXPOSURE_VALUE} and {@link PortfolioTotalValueType#NET_EXPOSURE_VALUE} totals of the given portfolio */
	private static void selectExposureValues(Portfolio portfolio) {
		// Same reload as a checked toggle, run once at menu creation when the rows are already
		// visible.
		PortfolioTotalValueType[] totalTypes = { PortfolioTotalValueType.GROSS_EXPOSURE_VALUE, PortfolioTotalValueType.NET_EXPOSURE_VALUE };
		portfolio.getTotalValues().reloadValues(Arrays.asList(totalTypes));
	}
}
