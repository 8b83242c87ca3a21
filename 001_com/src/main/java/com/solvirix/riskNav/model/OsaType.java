package com.solvirix.riskNav.model;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.theoreticalPrice.PlotLegendPanel;

import java.util.concurrent.atomic.AtomicLong;

import riskfeed.api.ProductPortfolioITF;

/**
 * Types for offset scenario analysis portfolios. 
 */
public enum OsaType {
	Regular("@@OSA@", "regularOSA", PlotLegendPanel.dateScenarioKey, "CustomScenario.Expiry"), 
	
	MostRecent("@@OSA@MR@", "recentOSA", PlotLegendPanel.mostRecentKey, "CustomScenario.MostRecent"), 
	
	CustomDate("@@OSA@CM@", "customDateOSA", PlotLegendPanel.dateScenarioKey, "CustomScenario.CustomDate"),
	
	VolCoordinated("@@OSA@VC@", "volCoordOSA", PlotLegendPanel.volCoordScenarioKey, "CustomScenario.VolCoord"),
	
	ClsVolCoordinated("@@OSA@CVC@", "clsVvolCoordOSA", PlotLegendPanel.clsVolCoordScenarioKey, "CustomScenario.VolCoordCls");

	private final String prefix_;

	private final String debugID_;
	
	private final String legendName_;
	
	private final String featureID_;
	
	private  static final AtomicLong globalScenarioId_ = new AtomicLong(0);
	
	/**
	 * The counter is shared by all types and is thread safe; ids start at 0 and are never reused
	 * while the process runs.
	 */
	public static long createGlobalScenarioId() {
		return globalScenarioId_.getAndIncrement();
	}

	private OsaType(String prefix, String debugID, String legendName, String featureID) {
		prefix_ = prefix;
		debugID_ = debugID;
		legendName_ = legendName;
		featureID_ = featureID;
	}

	public String getPrefix() {
		return prefix_;
	}

	public String getDebugID() {
		return debugID_;
	}
	
	public String getLegendName() {
	    return legendName_;
	}
	
	public String getFeatureID() {
	    return featureID_;
	}

	/**
	 * Create an OffsetScenario analysis prefix.
	 * 
	 * @param assetcls product category, may be null
	 * @return prefix 
	 */
	public String createPrefix(ProductPortfolioITF.ProductCategory assetcls) {
		// A null category leaves the part between "@@" and "%" empty.
		String prodCategory = assetcls == null ? "" : assetcls.name();
		return createPrefix(prodCategory);
	}
	
	public String createPrefix(RiskNavConstants.TabCategory assetcls) {
        String prodCategory = (assetcls == null ? "" : assetcls.name());
        return createPrefix(prodCategory);
    }
	
	private String createPrefix(String prodCategory) {
		// Each call draws a new global id, so two prefixes for the same type and category differ,
		// e.g. "@@OSA@MR@" + 7 + "@@" + category + "%".
		return prefix_ + createGlobalScenarioId() + "@@" + prodCategory + "%";
	}

	/**
	 * Split an OSA portfolio name at the <code>%</code> separator.
	 * 
	 * @param osaPfName
	 * 
	 * @return index 0: OSA prefix including the trailing <code>%</code> (null if the name has no single separator),
	 *         index 1: the remaining name (the whole name if it has no single separator)
	 */
	public static String[] getSplittedRealPfNameFromOSA(String osaPfName) {
		String[] result = new String[2];
		result[1] = osaPfName;

		// The name must not be null. A name with no "%" leaves the prefix null and returns the
		// whole name; more than one "%" is logged and treated the same way.
		String[] colonSplit = osaPfName.split("\\%");

		// A trailing "%" is dropped by split, so a bare prefix such as "@@OSA@0@@%" yields one
		// part and is not split.
		if (colonSplit.length == 2) {
			result[0] = colonSplit[0] + "%";
			result[1] = colonSplit[1];
		}
		if (colonSplit.length > 2) {
			LogWriter.Warn(OsaType.class, "Invalid OSA Name", osaPfName);
		}

		return result;
	}

	/**
	 * Execute the <code>Notifier</code> for each existing Osa portfolio.
	 * 
	 * @param portfolio portfolio used to find all osa portfolio.
	 * @param processor Notifier that is executed for each existing Osa portfolio.
	 */
	public static void visitAllOsaPortfolioObserver(OsaPortfolio portfolio, Notifier<OsaPortfolio> processor) {
		if (portfolio != null) {
			for (Object entry : portfolio.getContainer().getPortfolios()) {
				// Entries are cast unchecked, so the container must hold only Portfolio objects;
				// null entries are skipped.
				Portfolio item = (Portfolio) entry;
				if (item != null) {
					// The processor runs once per existing type-specific portfolio, in enum
					// declaration order.
					for (OsaType type : OsaType.values()) {
						OsaPortfolio current = item.getOsaPortfolio(type);
						if (current != null) {
							processor.accept(current);
						}
					}
				}
			}
		}
	}

	/**
	 * Check if this name is a OSA portfolio.
	 * 
	 * @param pfName   portfolio name
	 * @return true if name is a OSA name
	 */
	public static boolean isOsaPortfolioName(String pfName) {
		if(pfName != null) {
			// Every type prefix begins with the Regular prefix, so this matches names of all
			// types.
			return pfName.startsWith(Regular.prefix_);
		}
		return false;
	}
}
