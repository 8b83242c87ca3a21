/*
 * Builds a Metrics menu of risk-measure choices. It starts with a Size item, then check submenus
 * for value, position, contract and bond risk, with portfolio analysis, beta risk, plot data and
 * long-name submenus added when their flags and host state allow. It ends with Hedge and, when the
 * host is not loading, Trade and EnablePosition items. Only the top-level RiskMeasureMenuItem
 * instances go into measureItems, and onReport refreshes each of them for a new report. The static
 * factories describe each submenu as an ordered measure list with null entries between groups,
 * some adding a second list of long/short variants. createVarMenu and createMarginMenu are not
 * called by the constructor.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.Lists;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A menu that displays checkboxes for selecting risk measures.
 *
 */
public class RiskMetricsMenu extends ReportTabMenu {

	/**
	 * The label is resolved once, when the class loads. This menu, the Var tab menu and the margin
	 * tab menu all share it as their caption.
	 */
	private static final String menuLabel = Messages.getString("MetricsLabel");

	/**
	 * Holds only the measure items added directly to this menu, in the order they were added.
	 * Checkboxes inside submenus are not refreshed through this collection.
	 */
	private final Collection<RiskMeasureMenuItem> measureItems = 
			new LinkedList<RiskMeasureMenuItem>();

	public RiskMetricsMenu(final ReportView host) {
		super(host);
		setText(menuLabel);
		setName("RN-MetricsMenu");
		// The menu and its popup get fixed component names, matching the naming used for the
		// per-contract submenu below.
		getPopupMenu().setName("RN-MetricsPopupMenu");

		RiskMeasureMenuItem positionItem = new RiskMeasureMenuItem(this, RiskMeasure.Size);
		measureItems.add(positionItem);
		add(positionItem);

		addSeparator();

		add(createValueMenu(host));

		      // The portfolio analysis submenu appears only when its flag is on, the host is
		      // loading and the host is not saved. Trade items, by contrast, need a host that is
		      // not loading. So with loading true, saved false and the flag on, this submenu is
		      // added but Trade and EnablePosition are not.
		      if(FeatureFlags.isPfAnalEnabled() && host.isLoading() && !host.isSaved()) {
		          add(createPfAnalMenu(host));
		      }
		add(createPositionRiskMenu(host));
		add(createContractRiskMenu(host));
		add(createBondRiskMenu(host));
		if(FeatureFlags.isBetaRiskEnabled()) {
			add(createBetaRiskMenu(host));
		}
		if(FeatureFlags.isPlotDataEnabled()) {
			add(createPlotDataMenu(host));
		}
		// The long-name flag is read as a field, not through a method like the other flags.
		if (FeatureFlags.longNameEnabled){
			add(createLongNameMenu(host));
		}

        addSeparator();

		// HEDGE
		RiskMeasureMenuItem hedgeItem = new RiskMeasureMenuItem(this, RiskMeasure.Hedge);
		measureItems.add(hedgeItem);
		add(hedgeItem);

		// The host's loading state is checked once, during construction. If the state changes
		// later, these items are not added or removed.
		if (hasTradeMeasures()) {
			// TRADE
			RiskMeasureMenuItem tradeItem = new RiskMeasureMenuItem(this, RiskMeasure.Trade);
			measureItems.add(tradeItem);
			add(tradeItem);

			// ENABLE POSITION
			RiskMeasureMenuItem enableItem = new RiskMeasureMenuItem(this, RiskMeasure.EnablePosition);
			measureItems.add(enableItem);
			add(enableItem);
		}
	}

    @Override
	public void onReport(Report report) {
		// Refreshes items in insertion order: Size, Hedge, then Trade and EnablePosition when they
		// exist. A null report is passed straight through to each item.
		for (RiskMeasureMenuItem item : measureItems)
			item.refresh(report);
	}

	/**
	 * Checks to see if the buy/sell columns should be visible.
	 */
	private boolean hasTradeMeasures() {
		// Buy/sell measures are offered only while the host is not loading.
		return !getHost().isLoading();
	}


	// -------------------------------------------------------------------------
	// statics
	// -------------------------------------------------------------------------


	private static JMenu createValueMenu(final ReportView host) {
		// The first list holds the main value measures. In it, Var and DaysToLiquidate are split
		// into separate groups by a null.
		List<RiskMeasure> long_paddedMeasures = Lists.asList(
			RiskMeasure.PnL,
				RiskMeasure.PnLPerc,
				RiskMeasure.PnLRealized,		
				RiskMeasure.PnLTotal,		
				null,
				RiskMeasure.PnLDay,
			null,
			RiskMeasure.Price,
			RiskMeasure.PriceChange,
			RiskMeasure.PriceChangePerc,
			null,
			RiskMeasure.Value,
			RiskMeasure.ValuePerc,		
			RiskMeasure.GrossValue,		
				RiskMeasure.GrossValuePerc,
				null,
					RiskMeasure.UnderlyingPrice,
					RiskMeasure.PrimaryUnderPrice,
					RiskMeasure.AvgCost,
					RiskMeasure.TimeValue,
					RiskMeasure.Conversion,
			null,
			RiskMeasure.Var,
				null,
				RiskMeasure.DaysToLiquidate
		);

		// The second list pairs each Long measure with its Short counterpart, with a null between
		// pairs.
		List<RiskMeasure> long_secondaryMeasures = Lists.asList(
			            RiskMeasure.ValueLong,
			            RiskMeasure.ValueShort,
			null,
						RiskMeasure.ValuePercLong,
						RiskMeasure.ValuePercShort,
			null,
	                    RiskMeasure.PnLLong,
	                    RiskMeasure.PnLShort,
	        null,
                        RiskMeasure.PnLPercLong,
                        RiskMeasure.PnLPercShort,
			null,
			            RiskMeasure.PnLRealizedLong,
			            RiskMeasure.PnLRealizedShort,
			null,
			            RiskMeasure.PnLTotalLong,
			            RiskMeasure.PnLTotalShort,
			null,
			            RiskMeasure.PnLDayLong,
			            RiskMeasure.PnLDayShort
		);

		return new MeasureCheckMenu(host, Messages.getString("ValueColumnsLabel"), long_paddedMeasures, long_secondaryMeasures);
	}

	private static JMenu createPfAnalMenu(final ReportView host) {
		List<RiskMeasure> measures = Lists.asList(
				RiskMeasure.PnlTotalMtd,
				RiskMeasure.PnlTotalMtdPerc,
				RiskMeasure.PnlTotalYtd,
				RiskMeasure.PnlTotalYtdPerc,
				null,
				RiskMeasure.PnlMtd,
				RiskMeasure.PnlMtdPerc,
				RiskMeasure.PnlYtd,
				RiskMeasure.PnlYtdPerc,
				null,
				RiskMeasure.PnlUnrealizedMtd,
				RiskMeasure.PnlUnrealizedMtdPerc,
				RiskMeasure.PnlUnrealizedYtd,
				RiskMeasure.PnlUnrealizedYtdPerc,
				null
		);
		// Passes null as the secondary list. The measure list itself ends with a trailing null.
		return new PnLTabMenu(host, Messages.getString("PfAnalColumnsLabel"), measures, null);
	}

	private static JMenu createPositionRiskMenu(final ReportView host) {
		List<RiskMeasure> long_paddedMeasures = Lists.asList(
			RiskMeasure.Delta,
			RiskMeasure.DeltaDollars,
			RiskMeasure.DeltaDollarsPerc,
				RiskMeasure.FuturesDelta,
			RiskMeasure.Gamma,
			RiskMeasure.GammaDollars,
			RiskMeasure.Vega,
			RiskMeasure.Theta
		);
		// Only the delta-dollar measures have long/short variants in this submenu.
		List<RiskMeasure> long_secondaryMeasures = Lists.asList(
	                        RiskMeasure.DeltaDollarsLong,
	                        RiskMeasure.DeltaDollarsShort,
			null,           
	                        RiskMeasure.DeltaDollarsPercLong,
	                        RiskMeasure.DeltaDollarsPercShort
		);
		return new MeasureCheckMenu(host, Messages.getString("PositionRiskLabel"), long_paddedMeasures, long_secondaryMeasures);
	}

	private static JMenu createBetaRiskMenu(final ReportView host) {

		List<RiskMeasure> long_paddedMeasures = Lists.asList(
	                                RiskMeasure.PerContractBeta,
	                                RiskMeasure.Correlation,
	                                RiskMeasure.TrackerBeta,
			null,
			                    RiskMeasure.Weight,
	                            RiskMeasure.WeightedBeta,
			null,
			                    RiskMeasure.BetaWeightedDelta,
	                            RiskMeasure.BetaWeightedDeltaDollars,
	                            RiskMeasure.BetaWeightedDeltaDollarsPerc,
			null,
	                            RiskMeasure.BetaDeltaDollars,
	                            RiskMeasure.BetaDeltaDollarsPerc,
	                            RiskMeasure.BetaDelta
		);
		List<RiskMeasure> long_secondaryMeasures = Lists.asList(
	                            RiskMeasure.BetaWeightedDeltaDollarsLong,
	                            RiskMeasure.BetaWeightedDeltaDollarsShort,
			null,
	                            RiskMeasure.BetaWeightedDeltaDollarsPercLong,
	                            RiskMeasure.BetaWeightedDeltaDollarsPercShort,
			null,
	                            RiskMeasure.BetaDeltaDollarsLong,
	                            RiskMeasure.BetaDeltaDollarsShort,
			null,
	                            RiskMeasure.BetaDeltaDollarsPercLong,
	                            RiskMeasure.BetaDeltaDollarsPercShort
		);
		return new MeasureCheckMenu(host, Messages.getString("BetaRiskLabel"), long_paddedMeasures, long_secondaryMeasures);
	}

	private static JMenu createContractRiskMenu(final ReportView host) {
		List<RiskMeasure> long_paddedMeasures = Lists.asList(
			RiskMeasure.PerContractDelta,
			RiskMeasure.PerContractGamma,
			RiskMeasure.PerContractVega,
			RiskMeasure.PerContractTheta,
			null,
			RiskMeasure.PerContractTimeValue,
			RiskMeasure.ModelPrice,
			null,
			RiskMeasure.ImpliedVolatility,
			RiskMeasure.ImpliedVolatilityChange,
			RiskMeasure.ImpliedVolatilityChangePerc,
			null,
			RiskMeasure.HistoricalVolatility,
			RiskMeasure.HistoricalVolatilityChange,
			RiskMeasure.HistoricalVolatilityChangePerc,
			null,
			RiskMeasure.TrackerFactor
		);
		// Uses the constructor without a secondary list, then gives the menu and its popup fixed
		// component names.
		JMenu menu = new MeasureCheckMenu(host, 
				Messages.getString("ContractRiskLabel"), 
				long_paddedMeasures);
		// name the menu and its popup
		menu.setName("RN-PerContractMenu");
		menu.getPopupMenu().setName("RN-PerContractPopupMenu");
		return menu;
	}
	private static JMenu createBondRiskMenu(final ReportView host) {
        // Bond duration and convexity list their long and short variants inline in the main list,
        // not in a secondary list.
        List<RiskMeasure> long_paddedMeasures = Lists.asList(
            RiskMeasure.AccruedInterest,
            null,
            RiskMeasure.Duration,
            RiskMeasure.DurationLong,
            RiskMeasure.DurationShort,
            null,
            RiskMeasure.Convexity,
            RiskMeasure.ConvexityLong,
            RiskMeasure.ConvexityShort,
            null,
            RiskMeasure.Dv01,
            RiskMeasure.Hedge10yr
        );
        return new MeasureCheckMenu(host,
                Messages.getString("BondRisksLabel"),
                long_paddedMeasures);
    }

    static MeasureCheckMenu createPlotDataMenu(ReportView host) {
        // The plot-data measures come from RiskMeasure.INCR_PLOT_DATA_MEASURE_ORDER, rather than a
        // list built here.
        MeasureCheckMenu plotDataMenu = new MeasureCheckMenu(host,
                Messages.getString("PlotDataColumnsLabel"),
                RiskMeasure.INCR_PLOT_DATA_MEASURE_ORDER);

        OpenPlotSlicerAction plotSlicerAction = new OpenPlotSlicerAction(Messages.getString("SettingsLabel"), host);

        // A separator and a Settings item that opens the plot slicer follow the measures.
        plotDataMenu.addSeparator();
        plotDataMenu.add(new JMenuItem(plotSlicerAction));

        return plotDataMenu;
    }

	static MeasureCheckMenu createLongNameMenu(ReportView host) {
		// Offers only LongName and Currency, with no separator between them.
		return new MeasureCheckMenu(host,
				Messages.getString("LongNameMenu"),
				Lists.asList(RiskMeasure.LongName,
						RiskMeasure.Currency
				)
		);
	}

    protected static MeasureCheckMenu createVarMenu(ReportView host) {
        List<RiskMeasure> menu = Lists.asList(
                RiskMeasure.VarExchRateBase,
                RiskMeasure.VarExchRateScenario,
                RiskMeasure.VarExchRateChangeAbs,
                RiskMeasure.VarExchRateChangePerc,
                null,
                RiskMeasure.VarPriceBase,
                RiskMeasure.VarPriceScenario,
                RiskMeasure.VarPriceChangeAbs,
                RiskMeasure.VarPriceChangePerc,
                null,
                RiskMeasure.VarValueBase,
                RiskMeasure.VarValueScenario,
                RiskMeasure.VarValueChangeAbs,
                RiskMeasure.VarValueChangePerc,
                RiskMeasure.VarValueChangeNlv
        );

        // Reuses menuLabel, so the Var tab menu shows the same caption as this menu.
        return new VarTabMenu(host, menuLabel, menu);
    }

    protected static MeasureCheckMenu createMarginMenu(ReportView host) {
        // The fixed-size list from Arrays.asList is copied into an ArrayList because the remove
        // below would otherwise throw UnsupportedOperationException.
        List<RiskMeasure> menu = new ArrayList<RiskMeasure>(Arrays.asList(
                RiskMeasure.Size,
                RiskMeasure.Value,
                null,
                RiskMeasure.MarginRate,
                null,
                RiskMeasure.MarginSensSizeChangeUp,
                RiskMeasure.MarginSensValueChangeBuy,
                RiskMeasure.MarginSensMaintenanceUp,
                RiskMeasure.MarginSensInitialUp,
                null,
                RiskMeasure.MarginSensSizeChangeDown,
                RiskMeasure.MarginSensValueChangeSell,
                RiskMeasure.MarginSensMaintenanceDown,
                RiskMeasure.MarginSensInitialDown,
                null,
                RiskMeasure.Conversion,
                RiskMeasure.Currency
        ));

        // remove MarginRate menu item if disabled
        boolean enabled = FeatureFlags.isMarginRateEnabled();
        if (!enabled) {
            // remove(Object) drops only the MarginRate entry, and the nulls on either side stay.
            // When the flag is off, the list therefore reads Size, Value, null, null,
            // MarginSensSizeChangeUp.
            menu.remove(RiskMeasure.MarginRate);
        }

        // The list is wrapped as unmodifiable before being handed to the margin sensitivity menu.
        MeasureCheckMenu measureCheckMenu = new MarginSensitivityTabMenu(host, menuLabel, Collections.unmodifiableList(menu));
        return measureCheckMenu;
    }
}
