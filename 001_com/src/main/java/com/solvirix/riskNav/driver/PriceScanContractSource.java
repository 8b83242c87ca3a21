package com.solvirix.riskNav.driver;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioNotFoundException;
import com.solvirix.riskNav.util.AppServices;
import com.solvirix.riskNav.util.BetaDeltaUtil;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import psagg.ContractParameterIf;
import psagg.ContractSourceIf;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.PriceVarianceRelation;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSetIf;

/**
 * ContractSourceIf that resolves prices and theoretical price sets through AppServices'
 * ContractLookup. Each instance is bound to one tab category, which selects the category-specific
 * prices.
 */
public class PriceScanContractSource implements ContractSourceIf
{
    /** Tab from which this source was created. */
    private final TabCategory category;

    /** Default price scan type. */
    public static final PriceScanType defaultScanType = PriceScanType.PS_TYPE_VOLCOORD;

	/** @param cat The tab to which this contract source will be bound. (Used to retrieve calculated
	  * prices that are category specific.) 
	  */
    public PriceScanContractSource(TabCategory cat)
    {
        category = cat;
    }

    /** Tab from which this source was created. */
    public TabCategory getCategory() { return category; }
    
	public PriceVarianceRelation getPrimaryInfo(ContractID conid, String portfolioId)
	{
		// resolveTps may return null when no ContractLookup is available and the fallback finds
		// nothing. buildVarianceRelation receives that value as it is.
		return BetaDeltaUtil.buildVarianceRelation(resolveTps(conid, portfolioId), false);
	}

	/**
	 * Looks up the contract position and, if the lookup fails, falls back to the
	 * contract's default position.
	 * 
	 * @param conid The conid of the contract to look up.
	 * @param portfolioName The portfolio the contract was found in.
	 */
	public ContractPosition resolveTps(ContractID conid, String portfolioName)
	{
	    ContractPosition position = null;
	    
	    try 
	    { 		
	        position = lookupTps(conid, portfolioName);
	    }
	    catch (ScenarioNotFoundException e)
	    {
	        // The fallback is used only when the lookup throws. A plain null result from lookupTps
	        // is returned without trying ContractLookup.forContract.
	        LogWriter.Warn(this, "Using any other to decide the primary info!", conid, portfolioName, e.getMessage());
	        position = ContractLookup.forContract(conid);
	    }
	    
		return position;
	}

    public String getDebugStringForContract(ContractID conid, String portfolioName)
    {
        ContractPosition position = null;

        try
        {
            position = lookupTps(conid, portfolioName);
        }
        catch (ScenarioNotFoundException e)
        {
            LogWriter.Warn(this, conid, portfolioName, e.getMessage());
        }

        // Falls back to the conid's own text when the lookup throws or yields nothing.
        return (position != null) ? position.toString() : conid.toString();
    }

	public boolean isPriceInvalidCategory(ContractID conid, String portfolioName)
	{
	    ContractPosition position = null;

        try
        {
            position = lookupTps(conid, portfolioName);
        }
        catch (ScenarioNotFoundException e)
        {
            LogWriter.Warn(this, "Using any other to decide the invalid price category!", conid, portfolioName, e.getMessage());
        }
        
	    // Unlike resolveTps, this falls back on both an exception and a null result.
	    if (position == null)
	    	position = ContractLookup.forContract(conid);
	    
		return (position == null) ? false : position.isInvalidPriceCategory();
	}
    
    @Override
    public ContractParameterIf getContractParam(ContractID cid)
    {
        return ContractLookup.forContract(cid);
    }
    
    @Override
    public Double getPrice(final ContractID conid, final String portfolioName)
    {
        ContractPosition position = null;

        try
        { 
            position = lookupTps(conid, portfolioName);
        }
        catch (ScenarioNotFoundException e)
        {
            LogWriter.Warn(this, "Can't decide price, missing scenario contract!", portfolioName, conid);
        }

        // NaN, not null, signals a missing price, so callers must test with Double.isNaN.
        return (position == null) ? Double.NaN : position.getPrice();
    }

    public TheoreticalPriceSetIf getPriceScanHandle(final ContractID conid, final String portfolioName,
            final boolean isDynamic)
    {
        // A non-dynamic request always maps to CLS here. CLS_VOLCOORDINATED can only be reached
        // through the static factory.
        return createTheoreticalPriceSet(conid, portfolioName,
                (isDynamic) ? PscanEnvAdapter.ScanType.DYNAMIC : PscanEnvAdapter.ScanType.CLS, category);
    }
    
    /**
     * TheoreticalPriceSet factory method
     * 
     * @param conid
     *            The conid for which a tps should be calculated
     * @param portfolioName
     *            The portfolio name in which the contract was last seen.
     * @param scanType
     *            Tells the factory which scan of the ContractPosition to use.
     * @param category
     *            The tab category.
     * 
     * @return A theoretical price set (TPS) object, never null.
     */
    public static TheoreticalPriceSetIf createTheoreticalPriceSet(final ContractID conid, final String portfolioName,
            final PscanEnvAdapter.ScanType scanType, final TabCategory category)
    {
        ContractPosition position = null;
        
        TheoreticalPriceSetIf tps = null;

        try
        {        
            position = lookupTps(conid, portfolioName);
            // If lookupTps throws, tps stays null and the fallback below decides the result.
            tps = selectTps(scanType, category, position);
        }
        catch (ScenarioNotFoundException e)
        {
            LogWriter.Warn(PriceScanContractSource.class, "Missing scenario contract", conid, portfolioName);
        }

        /* Without a portfolio and for non-dynamic scans, fall back to the contract's default position. */
        if (tps == null && portfolioName == null && scanType != PscanEnvAdapter.ScanType.DYNAMIC)
        {
            position = ContractLookup.forContract(conid);
            tps = selectTps(scanType, category, position);
            
            if (tps != null)
                LogWriter.Warn(PriceScanContractSource.class, "Read CLS from an other scenario", ((position != null) ? position.getIbKey() : "null"), tps);
        }

        /* Never return null; use an invalid tps instead. */
        if (tps == null)
            tps = TheoreticalPriceSet.INVALID_TPS(ContractID.INVALID_CONID);

        // This replaces the shared constants with a fresh array of four null entries on every call
        // while the shared int array exists. The editor listeners read that array in
        // onDeactivated.
        if (RiskNavConstants.getSharedIntArray() != null)
            setConstants(new RiskNavConstants[4]);
        
        return tps;
    }

    /**
     * TheoreticalPriceSet factory helper
     * 
     * @param scanType
     *            Tells the factory which scan of the ContractPosition to use.
     * @param category
     *             The tab category for price retrieval
     * @param position
     *            The ContractPosition used to look up the theoretical price set.
     */
    private static TheoreticalPriceSetIf selectTps(PscanEnvAdapter.ScanType scanType, TabCategory category, ContractPosition position)
    {
        TheoreticalPriceSetIf tps = null;

        if (position != null)
        {
            switch (scanType)
            {
                case CLS:
                    // The boolean selects the dynamic (true) or static (false) price set for this
                    // category.
                    tps = position.getPriceSet(false, category);
                    break;

                case DYNAMIC:
                    tps = position.getPriceSet(true, category);                
                    break;

                case CLS_VOLCOORDINATED:
                    // The vol-coordinated scan ignores the category.
                    tps = position.getPriceSetIf();
                    break;

                default:
                    // Unknown scan types, and a null position, yield null, which
                    // createTheoreticalPriceSet turns into the fallback or the invalid set.
                    break;
            }
        }
        
        return tps;
    }

    /**
     * Returns the name if it is an OSA portfolio name, otherwise null.
     */
    public static String filterOsaPortfolioName(final String portfolioName)
    {
    	// A null input, or a name that OsaType does not recognise, gives null.
    	return (portfolioName != null && OsaType.isOsaPortfolioName(portfolioName)) ? portfolioName : null;
    }
    
    /**
     * @param po
     *            A portfolio object to determine what central should be
     * @param category
     *            The tab category.
     * @return A position lookup table appropriate for that portfolio
     */
    public static ContractSourceIf getContractSource(final Portfolio po, final TabCategory category)
    {
    	return getContractSource(po, category, false);
    }
    
    /**
     * @param po
     *            A portfolio object to determine what central should be
     * @param category
     *            The tab category.
     * @return A position lookup table appropriate for that portfolio
     */
    public static ContractSourceIf getContractSource(final Portfolio po, final TabCategory category, final boolean isInvestor)
    {
        final ContractLookup contractLookup = AppServices.getContractLookup();

        // Central portfolios with central fallback are wrapped in PrimaryInfoContractSource over
        // the two-argument getSource, and isInvestor is ignored for them. A null ContractLookup
        // gives a null source.
        final ContractSourceIf tmp = (contractLookup != null) ? ((po != null
                && po.isCentral() && po.isCentralFallback()) ? new PrimaryInfoContractSource(
                contractLookup.getSource(po, category)) : contractLookup.getSource(po, category, isInvestor)) : null;

        /* Diagnostics for failure to create a contract source. */
        if (tmp == null)
        {
            // The exception is created only to record the caller's stack in the debug log. It is
            // never thrown.
            LogWriter.Debug(PriceScanContractSource.class, "Creating null ContractSourceIf", "central po: " + 
                    AppServices.getCentralPo(), "contract store: " + contractLookup, 
                    new Exception("Stack trace"));
        }

        return tmp;
    }
    
    /**
     * Get underlying Conid for attached a ContractParameterIf
     * @param cpi - a ContractParameterIf to get underlying Conid for
     * @return underlying Conid for attached ContractParameterIf
     */
    public ContractID getUnderlyingConidForAggregationHierarchy(ContractParameterIf cpi)
    {
        return (cpi == null) ? null : cpi.getUnderlyingConid();
    }

    /** 
     * Grabs the contract position from those available at the provided portfolio.
     */
	private static ContractPosition lookupTps(ContractID conId, 
			String poNameUnfiltered) 
		throws ScenarioNotFoundException
    {
	    final ContractLookup contractLookup = AppServices.getContractLookup();
	    
        if (contractLookup == null) 
        {
            // A missing ContractLookup gives null rather than a ScenarioNotFoundException, so catch-only
            // fallbacks do not run.
            return null;
        }

		// Passes both the OSA-filtered name, which is null for non-OSA portfolios, and the raw
		// name.
		return contractLookup.getPosition(filterOsaPortfolioName(poNameUnfiltered), poNameUnfiltered, conId);
    }

    /** Shared PriceScan instance. */
    private static final PriceScan priceScan = new PriceScan();
	static PriceScan getPriceScan() { return priceScan; }

    /**
     * Static and unsynchronised: one value is shared by every instance and every editor window
     * listener.
     */
    private static RiskNavConstants[] constants = null;
    
    public static void setConstants(final RiskNavConstants[] cons) { constants = cons; }

    public static RiskNavConstants[] getConstants() { return constants; }
}
