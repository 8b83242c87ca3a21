/*
 * Builds lookup tables indexed by an enum constant's ordinal, turning each constant into a small
 * case number for switch-style dispatch, with zero meaning no case. All four are filled once, in
 * the static initializer, when the class is first used. Each tab and report entry is guarded, so a
 * missing constant leaves only its own slot at zero. The measure table sets three fixed numbers
 * before marking the other bond measures.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Holder for all the enum switch maps so that each catches the appropriate error independently
 */
class EnumSwitchMaps {
	static final int[] tabCategoryOrdinals;
	static final int[] reportIdOrdinals;
	/** Bond report columns: 1 enabled, 2 notional value and size, 3 trade, 4 the measure's own columns. */
	static final int[] riskMeasureMap;
	/** Bond report rows: 1 expanded, 2 collapsed, 3 default. */
	static final int[] expandStateMap;
	static {
		// Sized by values().length so every ordinal is a valid index; Java zero-fills the array,
		// so any tab not listed below reads as 0.
		tabCategoryOrdinals = new int[TabCategory.values().length];
		// Catching NoSuchFieldError lets initialization continue when this constant is absent at
		// run time, and the later entries still get their numbers.
		try { tabCategoryOrdinals[TabCategory.Bond.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try { tabCategoryOrdinals[TabCategory.Equity.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try { tabCategoryOrdinals[TabCategory.Forex.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		try { tabCategoryOrdinals[TabCategory.Commodity.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}
		try { tabCategoryOrdinals[TabCategory.MoneyMarket.ordinal()] = 5;
		} catch (NoSuchFieldError ex) {
		}
		try { tabCategoryOrdinals[TabCategory.StructuredProducts.ordinal()] = 6;
		} catch (NoSuchFieldError ex) {
		}
		try { tabCategoryOrdinals[TabCategory.VolatilityProducts.ordinal()] = 7;
		} catch (NoSuchFieldError ex) {
		}
		try { tabCategoryOrdinals[TabCategory.MarginSensitivity.ordinal()] = 8;
		} catch (NoSuchFieldError ex) {
		}
		try { tabCategoryOrdinals[TabCategory.PnL.ordinal()] = 9;
		} catch (NoSuchFieldError ex) {
		}
		try { tabCategoryOrdinals[TabCategory.VAR.ordinal()] = 10;
		} catch (NoSuchFieldError ex) {
		}

		// Same scheme as the tab table: reports listed below get 1 to 11, and any other report
		// reads as 0.
		reportIdOrdinals = new int[ReportId.values().length];
		try { reportIdOrdinals[ReportId.RISK_BY_POSITION.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try { reportIdOrdinals[ReportId.RISK_BY_ISSUER.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try { reportIdOrdinals[ReportId.RISK_BY_INDUSTRY.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		try { reportIdOrdinals[ReportId.RISK_BY_STATE.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}
		try { reportIdOrdinals[ReportId.RISK_BY_COUNTRY.ordinal()] = 5;
		} catch (NoSuchFieldError ex) {
		}
		try { reportIdOrdinals[ReportId.PORTFOLIO.ordinal()] = 6;
		} catch (NoSuchFieldError ex) {
		}
		try { reportIdOrdinals[ReportId.RISK_BY_UNDERLYING.ordinal()] = 7;
		} catch (NoSuchFieldError ex) {
		}
		try { reportIdOrdinals[ReportId.MEASURE_UNDERLYING_MATURITY.ordinal()] = 8;
		} catch (NoSuchFieldError ex) {
		}
		try { reportIdOrdinals[ReportId.RISK_MATRIX.ordinal()] = 9;
		} catch (NoSuchFieldError ex) {
		}
		try { reportIdOrdinals[ReportId.PLOT_DATA_BY_UNDERLYING.ordinal()] = 10;
		} catch (NoSuchFieldError ex) {
		}
		try { reportIdOrdinals[ReportId.PNL.ordinal()] = 11;
		} catch (NoSuchFieldError ex) {
		}

		riskMeasureMap = new int[RiskMeasure.values().length];
		riskMeasureMap[RiskMeasure.EnablePosition.ordinal()] = 1;
		riskMeasureMap[RiskMeasure.Size.ordinal()] = 2;
		riskMeasureMap[RiskMeasure.Trade.ordinal()] = 3;
		// OlapViewDefaults must be able to supply the bond measures while this class is
		// initializing.
		for (RiskMeasure m : OlapViewDefaults.getMeasures(TabCategory.Bond)) {
			// Testing for zero keeps the three fixed cases; for example, if Trade is also a bond
			// measure it stays 3 instead of becoming 4.
			if (riskMeasureMap[m.ordinal()] == 0) {
				riskMeasureMap[m.ordinal()] = 4;
			}
		}

		// Any state other than these three reads as 0.
		expandStateMap = new int[ExpandState.values().length];
		expandStateMap[ExpandState.Expanded.ordinal()] = 1;
		expandStateMap[ExpandState.Collapsed.ordinal()] = 2;
		expandStateMap[ExpandState.Default.ordinal()] = 3;
	}
}
