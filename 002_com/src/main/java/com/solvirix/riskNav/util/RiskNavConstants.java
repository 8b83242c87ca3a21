/*
 * Holds the string names that MDX queries use to address cube levels, members, measures and cubes,
 * together with display labels, Swing colors and a few small helpers. Most fields are compile-time
 * string constants; the rest are computed once during class initialization, in textual order, from
 * Messages.translate, DialogFactory.translate, the look and feel, or other static fields. The
 * helpers map an aggregation method and a NaN flag to a delta or gamma measure name, give captions
 * for asset types, scenario types and tabs, build a multiplier dialog header from a TpsContract
 * and its pair, and clamp scaled color channels to 0..255. currentTitle is the only non-final
 * field, one value shared by every caller.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.Contract$AssetType;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

import ji18n.RiskNavLanguage;

import riskfeed.api.ScenarioScalar;
import riskfeed.api.ScenarioScalar.ScenarioType;

/**
 * DATA MODEL CONSTANTS: names of the market data model used in MDX queries. Since they are contained in MDX strings, they are not
 * checked by the compiler.
 */
public class RiskNavConstants {
	/**
	 * Maps each asset type to its display caption. It is filled once in the static block below and
	 * published only as an unmodifiable wrapper, so a put on it throws
	 * UnsupportedOperationException.
	 */
	private static final Map<Contract$AssetType, String> assetTypeCaptions;
	static {
		// The plain HashMap stays local to the static block and only the wrapper is stored, so
		// after this block ends no code holds a reference that could change the entries.
		final Map<Contract$AssetType, String> map = new HashMap<Contract$AssetType, String>();
		// Each caption is resolved by Messages.translate once, when the class loads, and kept as a
		// fixed string; it is not looked up again on later calls to getAssetTypeCaption.
		map.put(Contract$AssetType.BASKET, Messages.translate("Basket"));
		map.put(Contract$AssetType.BILL, Messages.translate("Bills"));
		map.put(Contract$AssetType.BOND, Messages.translate("Bonds"));
		map.put(Contract$AssetType.CASH, Messages.translate("Cash"));
		map.put(Contract$AssetType.CFD, Messages.translate("Cfd"));
		map.put(Contract$AssetType.COMMODITY, Messages.translate("Commodities"));
		map.put(Contract$AssetType.FUT, Messages.translate("Futures"));
		map.put(Contract$AssetType.IND, Messages.translate("Indexes"));
		map.put(Contract$AssetType.IOPT, Messages.translate("StructuredProducts"));
		map.put(Contract$AssetType.OPT, Messages.translate("Options"));
		map.put(Contract$AssetType.STK, Messages.translate("Stocks"));
		map.put(Contract$AssetType.FUND, Messages.translate("Funds"));
		map.put(Contract$AssetType.WAR, Messages.translate("Warrants"));
		// Thirteen asset types are put above. Any other key makes getAssetTypeCaption return null.
		assetTypeCaptions = Collections.unmodifiableMap(map);
	}

	/**
	 * HashMap lookups return null both for a key that was never put and for a null key, so callers
	 * that display the result must allow for a missing caption.
	 */
	public static String getAssetTypeCaption(Contract$AssetType key) {
		return assetTypeCaptions.get(key);
	}

	/**
	 * A new array is built on every call, so a caller may sort or overwrite its copy without
	 * affecting later calls. The 24 codes are returned in the order written.
	 */
	public static String[] getCreditRatings() {
		return new String[] { "AAA", "AA1", "AA2", "AA3", "A1", "A2", "A3", "BAA1", "BAA2", "BAA3", "BA1", "BA2", "BA3", "B1", "B2", "B3", "CAA1", "CAA2", "CAA3", "CA", "C", "WR", "NR", "P" };
	}

	/**
	 * These two names sit between marker characters and are not in the list that
	 * isPredefinedPortfolio checks, so that method returns false for both.
	 */
	public static final String quickPnLPortfolioName = "@$$$QuickPnLPortfolio$$$@";
	public static final String clonedPortfolioName = "@$$$ClonedLPortfolio$$$@";
	/**
	 * These four names are the exact strings that isPredefinedPortfolio compares against; changing
	 * one of them changes which names that method accepts.
	 */
	public static final String myPortfolioName = "My Portfolio";
	public static final String multiAccountPortfolioName = "My Portfolios - Multi Account User";
	public static final String awayPortfolioName = "Away Portfolio";
	public static final String dvpPortfolioName = "DVP Portfolio";
	
	/**
	 * Computed at class load by Expiry.PERPETUAL.print with the arguments shown. Because it is not
	 * a compile-time constant, callers read it at run time rather than having it inlined.
	 */
	public static final String perpetualExpiry = Expiry.PERPETUAL.print(1, "-");
	/**
	 * Resolved by Messages.translate at class load, unlike perpetualExpiry, which comes from
	 * Expiry; the two strings are independent values.
	 */
	public static final String perpetualExpiryName = Messages.translate("PerpetualExpiryName");

	public static final String allMemberName = ".[All]";
	/**
	 * The suffix starts with a dot, so it is appended straight after a bracketed member name with
	 * no separator of its own.
	 */
	public static final String childrenSuffix = ".Children";

	/**
	 * The all-member names are not uniform: some end in "[All]" and others in a spelled-out name
	 * such as "[All Industries]" or "[All Countries]", so each must match its dimension's text in
	 * the cube exactly.
	 */
	public static final String allClearingMember = "[Clearing].[All]";
	
	public static final String allIndustriesMember = "[Industry].[All Industries]";
	/**
	 * "[Industry].[All Industries]" + ".Children" gives "[Industry].[All Industries].Children".
	 * Both parts are compile-time constants, so the result is one too and is inlined into every
	 * class that reads it; those classes must be recompiled when the text changes.
	 */
	public static final String industryChildrenMember = allIndustriesMember + childrenSuffix;

	public static final String allAccountsMember = "[Account].[All]";
	public static final String accountChildrenMember = allAccountsMember + childrenSuffix;

	public static final String allModelsMember = "[Model].[All]";
	public static final String modelChildrenMember = allModelsMember + childrenSuffix;

	public static final String allCurrenciesMember = "[Currency].[All]";

	public static final String allProductTypesMember = "[ProductType].[All]";

	public static final String allPrimaryMember = "[Primary].[All]";

	public static final String allCountriesMember = "[Country].[All Countries]";
	public static final String countryChildrenMember = allCountriesMember + childrenSuffix;

	public static final String allLongShortMember = "[LongShort].[All]";
	public static final String allIndustrySectorsMember = "[Indu Sector].[All Sectors]";
	public static final String allIndustryGroupsMember = "[Indu Group].[All Groups]";
	public static final String allIndustrySubgroupsMember = "[Indu Subgroup].[All Subgroups]";
	public static final String allConidPositionsMember = "[Conid].[All Positions]";

	/**
	 * Level names are bare bracketed dimension names with no member part, in contrast to the
	 * all-member constants that add a ".[All...]" part.
	 */
	public static final String conidLevel = "[Conid]";

	public static final String allVolatilityChangesMember = "[Volatility Change].[All Volatility Changes]";
	public static final String allPriceChangesMember = "[Price Change].[All Price Changes]";
	public static final String allInterestRateChangesMember = "[Interest Rate Change].[All Interest Rate Changes]";

	public static final String longShortLevel = "[LongShort]";

	public static final String clearingLevel = "[Clearing]";
	public static final String accountLevel = "[Account]";
	public static final String modelLevel = "[Model]";

	public static final String productTypeLevel = "[ProductType]";

	public static final String currencyLevel = "[Currency]";
	/**
	 * Built from allPrimaryMember, declared further up, giving "[Primary].[All].Children";
	 * productTypeChildrenMember and currencyChildrenMember below follow the same pattern.
	 */
	public static final String primaryChildrenMember = allPrimaryMember + childrenSuffix;
	
	public static final String productTypeChildrenMember = allProductTypesMember + childrenSuffix;
	public static final String currencyChildrenMember = allCurrenciesMember + childrenSuffix;

	/**
	 * Taken from Dimension.CONTRACTS when the class loads, so unlike the literal names around it,
	 * this text follows what that call returns rather than a string written here.
	 */
	public static final String contractsDimensionName = Dimension.CONTRACTS.getDimensionName();
	public static final int riskLevelOne = 1;
	public static final int riskLevelTwo = 2;
	public static final int riskLevelTwoAlt = 2;
	public static final String ibBrokerCode = "IB";

	/**
	 * Bond levels follow the same bracketed form. Names such as "[Coupon Rate]" contain spaces,
	 * which MDX accepts inside square brackets.
	 */
	public static final String bondContractLevel = "[BondContract]";
	public static final String bondContractWithTypeLevel = "[BondContractWithType]";
	public static final String bondIssuerLevel = "[BondIssuer]";
	public static final String maturityLevel = "[Maturity]";
	public static final String couponRateLevel = "[Coupon Rate]";
	public static final String couponTypeLevel = "[Coupon Type]";
	public static final String optionalityLevel = "[Optionality]";
	/**
	 * riskScenarioLevel also supplies the level part of allScenariosMember further down, so
	 * renaming it renames that member as well.
	 */
	public static final String riskScenarioLevel = "[Risk Scenario]";
	public static final String reportIdLevel = "[ReportID]";	
	public static final String varIdLevel = "[VarID]";
	
	public static final String expiryLevel = "[Expiry]";
	/**
	 * Built from expiryLevel, giving "[Expiry].[All Expiry]"; a change to the level text carries
	 * into this member.
	 */
	public static final String allExpiryMember = expiryLevel + ".[All Expiry]";
	public static final String underlyingLevel = "[Underlying]";
	
	public static final String primaryLevel = "[Primary]";
	
	public static final String strikeLevel = "[Strike]";
	
	public static final String exStyleLevel = "[ExStyle]";
	
	public static final String assetTypeLevel = "[Asset Type]";
	
	public static final String rightLevel = "[Right]";
	
	public static final String industryLevel = "[Industry]";
	
	/**
	 * Like the other level names, these are only strings inside queries, so a misspelling shows up
	 * as a query failure at run time and not as a compile error.
	 */
	public static final String filteredTotalLevel = "[FilteredTotal]";
	
	public static final String countryLevel = "[Country]";
	
	public static final String stateLevel = "[State]";

	public static final String transVolProdLevel = "[TransVolProd]";
	
	/**
	 * Bare dimension names with no brackets. The matching all-members above wrap the same words,
	 * e.g. "[Price Change].[All Price Changes]", so any change must be made in both places.
	 */
	public static final String priceChangeName = "Price Change";

	public static final String volatilityChangeName = "Volatility Change";
	
	public static final String interestRateChangeName = "Interest Rate Change";

	
	/* PORTFOLIO ----------------------------------------------------------------------- */

	public static final String portfolioLevel = "[Portfolio]";

	/**
	 * Portfolio-side level names use the same bracketed form as the market data levels above.
	 */
	public static final String comboKeyLevel = "[ComboKey]";
	
	public static final String directionLevel = "[Direction]";

	/**
	 * Built from portfolioLevel, giving "[Portfolio].[All Portfolios]".
	 */
	public static final String allPortfoliosMember = portfolioLevel + ".[All Portfolios]";

	/**
	 * Built from riskScenarioLevel, declared earlier, giving "[Risk Scenario].[All Scenarios]".
	 */
	public static final String allScenariosMember = riskScenarioLevel + ".[All Scenarios]";

	/**
	 * Kept as a bare word and also concatenated into measureComboLeg, giving
	 * "[Measures].[ComboLeg]", so renaming it renames that measure.
	 */
	public static final String comboLegName = "ComboLeg";

	/* MEASURES ----------------------------------------------------------------------- */
	public static final String measureComboLeg = "[Measures]." + "[" + comboLegName + "]";

	/**
	 * Measures use the full "[Measures].[...]" form. Many come in pairs, a plain name and a
	 * "Handling NaN" variant, and the delta and gamma getters below choose between such pairs from
	 * their handleNaN flag or their own name.
	 */
	public static final String measureHedge = "[Measures].[Hedge]";

	public static final String measureEnabled = "[Measures].[Enabled]";

	public static final String measureTrade = "[Measures].[Trade]";

	public static final String measureLongName = "[Measures].[LongName]";

	public static final String measurePureImplVol = "[Measures].[Pure ImplVol]";

	public static final String measureOptImplVolRaw = "[Measures].[OptImplVol RAW]";

	public static final String measureSizeChangeUp = "[Measures].[SizeChangeUp]";

	public static final String measureSizeChangeDown = "[Measures].[SizeChangeDown]";

	public static final String measureBetaPerContract = "[Measures].[BetaPerContract]";

	public static final String measureWeightHandlingNaN = "[Measures].[Weight Handling NaN]";

	public static final String measureWeight = "[Measures].[Weight]";
	
	public static final String measureBetaHandlingNaN = "[Measures].[Beta Handling NaN]";

	public static final String measureBeta = "[Measures].[Beta]";
	
	public static final String measureAverageBetaHandlingNaN = "[Measures].[Average Beta Handling NaN]";

	public static final String measureAverageBeta = "[Measures].[Average Beta]";

	public static final String measureBetaDollarHandlingNaN = "[Measures].[BetaDollar Handling NaN]";

	public static final String measureBetaDollar = "[Measures].[BetaDollar]";

	public static final String measureBetaDollarShortHandlingNaN = "[Measures].[BetaDollar Short Handling NaN]";

	public static final String measureBetaDollarShort = "[Measures].[BetaDollar Short]";

	public static final String measureBetaDollarLongHandlingNaN = "[Measures].[BetaDollar Long Handling NaN]";

	public static final String measureBetaDollarLong = "[Measures].[BetaDollar Long]";

	public static final String measureBetaDollarPercHandlingNaN = "[Measures].[BetaDollar Perc Handling NaN]";

	public static final String measureBetaDollarPerc = "[Measures].[BetaDollar Perc]";

	public static final String measureBetaDollarPercShortHandlingNaN = "[Measures].[BetaDollar Perc Short Handling NaN]";

	public static final String measureBetaDollarPercShort = "[Measures].[BetaDollar Perc Short]";

	public static final String measureBetaDollarPercLongHandlingNaN = "[Measures].[BetaDollar Perc Long Handling NaN]";

	public static final String measureBetaDollarPercLong = "[Measures].[BetaDollar Perc Long]";

	public static final String measureBetaDeltaDollarsHandlingNaN = "[Measures].[BetaDeltaDollars Handling NaN]";

	public static final String measureBetaDeltaDollars = "[Measures].[BetaDeltaDollars]";

	public static final String measureBetaDeltaDollarsShortHandlingNaN = "[Measures].[BetaDeltaDollars Short Handling NaN]";

	public static final String measureBetaDeltaDollarsShort = "[Measures].[BetaDeltaDollars Short]";

	public static final String measureBetaDeltaDollarsLongHandlingNaN = "[Measures].[BetaDeltaDollars Long Handling NaN]";

	public static final String measureBetaDeltaDollarsLong = "[Measures].[BetaDeltaDollars Long]";

	public static final String measureBetaDeltaDollarsPercHandlingNaN = "[Measures].[BetaDeltaDollars Perc Handling NaN]";

	public static final String measureBetaDeltaDollarsPerc = "[Measures].[BetaDeltaDollars Perc]";

	public static final String measureBetaDeltaDollarsPercShortHandlingNaN = "[Measures].[BetaDeltaDollars Perc Short Handling NaN]";

	public static final String measureBetaDeltaDollarsPercShort = "[Measures].[BetaDeltaDollars Perc Short]";

	public static final String measureBetaDeltaDollarsPercLongHandlingNaN = "[Measures].[BetaDeltaDollars Perc Long Handling NaN]";

	public static final String measureBetaDeltaDollarsPercLong = "[Measures].[BetaDeltaDollars Perc Long]";

	public static final String measureBetaDeltaHandlingNaN = "[Measures].[BetaDelta Handling NaN]";

	public static final String measureBetaDelta = "[Measures].[BetaDelta]";

	public static final String measureDeltaHandlingNaN = "[Measures].[Delta Handling NaN]";

	public static final String measureDelta = "[Measures].[Delta]";

	/**
	 * The "RAW Is NaN" name is a separate measure from the Handling NaN pair; none of the getters
	 * in this class returns it.
	 */
	public static final String measureDeltaRawIsNaN = "[Measures].[Delta RAW Is NaN]";

	public static final String measureColoredDeltaHandlingNaN = "[Measures].[Colored Delta Handling NaN]";

	public static final String measureColoredDelta = "[Measures].[Colored Delta]";

	public static final String measureDeltaPcHandlingNaN = "[Measures].[Delta Pc Handling NaN]";

	public static final String measureDeltaPc = "[Measures].[Delta Pc]";

	public static final String measureColoredDeltaPcHandlingNaN = "[Measures].[Colored Delta Pc Handling NaN]";

	public static final String measureColoredDeltaPc = "[Measures].[Colored Delta Pc]";

	/**
	 * Each aggregation suffix (Pc, Spm, Sa) has a plain, a Handling NaN, a Colored and a Colored
	 * Handling NaN name; the getters below return only the uncolored ones.
	 */
	public static final String measureDeltaSpmHandlingNaN = "[Measures].[Delta Spm Handling NaN]";
	
	public static final String measureDeltaSpm = "[Measures].[Delta Spm]";

	public static final String measureColoredDeltaSpmHandlingNaN = "[Measures].[Colored Delta Spm Handling NaN]";

	public static final String measureColoredDeltaSpm = "[Measures].[Colored Delta Spm]";

	public static final String measureDeltaSaHandlingNaN = "[Measures].[Delta Sa Handling NaN]";

	public static final String measureDeltaSa = "[Measures].[Delta Sa]";

	public static final String measureColoredDeltaSaHandlingNaN = "[Measures].[Colored Delta Sa Handling NaN]";

	public static final String measureColoredDeltaSa = "[Measures].[Colored Delta Sa]";

	/**
	 * The BW case of getDeltaMeasure and getDeltaHandlingNaNMeasure returns these "Spm Beta"
	 * names.
	 */
	public static final String measureDeltaSpmBetaHandlingNaN = "[Measures].[Delta Spm Beta Handling NaN]";

	public static final String measureDeltaSpmBeta = "[Measures].[Delta Spm Beta]";
	
	/**
	 * The RW case of both delta getters returns this name or its Handling NaN variant on the next
	 * line; here, unlike the other pairs, the plain name comes first.
	 */
	public static final String measureDeltaRefWeighted = "[Measures].[Delta RefWeighted]";
	public static final String measureDeltaRefWeightedHandlingNaN = "[Measures].[Delta RefWeighted Handling NaN]";
	/**
	 * A fixed-size, unmodifiable view holding both RW names, so a contains check matches either
	 * form; add or remove throws UnsupportedOperationException.
	 */
	public static final Collection<String> refWeightedDeltaMeasures = Collections.unmodifiableCollection(Arrays.asList(
			measureDeltaRefWeighted, measureDeltaRefWeightedHandlingNaN));
	
	/**
	 * These "Beta Weighted Delta" names are not returned by any getter here; BW maps to the "Delta
	 * Spm Beta" names instead.
	 */
	public static final String measureBetaWeightedDeltaHandlingNaN = "[Measures].[Beta Weighted Delta Handling NaN]";

	public static final String measureBetaWeightedDelta = "[Measures].[Beta Weighted Delta]";

	public static final String measureGammaHandlingNaN = "[Measures].[Gamma Handling NaN]";

	public static final String measureGamma = "[Measures].[Gamma]";

	public static final String measureGammaRawIsNaN = "[Measures].[Gamma RAW Is NaN]";

	public static final String measureColoredGammaHandlingNaN = "[Measures].[Colored Gamma Handling NaN]";

	public static final String measureColoredGamma = "[Measures].[Colored Gamma]";

	public static final String measureGammaPcHandlingNaN = "[Measures].[Gamma Pc Handling NaN]";

	public static final String measureGammaPc = "[Measures].[Gamma Pc]";

	public static final String measureColoredGammaPcHandlingNaN = "[Measures].[Colored Gamma Pc Handling NaN]";

	public static final String measureColoredGammaPc = "[Measures].[Colored Gamma Pc]";

	public static final String measureGammaSpmHandlingNaN = "[Measures].[Gamma Spm Handling NaN]";
	
	public static final String measureGammaSpm = "[Measures].[Gamma Spm]";

	public static final String measureColoredGammaSpmHandlingNaN = "[Measures].[Colored Gamma Spm Handling NaN]";

	public static final String measureColoredGammaSpm = "[Measures].[Colored Gamma Spm]";

	public static final String measureGammaSaHandlingNaN = "[Measures].[Gamma Sa Handling NaN]";

	public static final String measureGammaSa = "[Measures].[Gamma Sa]";

	public static final String measureColoredGammaSaHandlingNaN = "[Measures].[Colored Gamma Sa Handling NaN]";

	public static final String measureColoredGammaSa = "[Measures].[Colored Gamma Sa]";

	/**
	 * The gamma getters return these names for BW. Gamma has no reference-weighted pair, so RW
	 * falls through to the plain gamma measures.
	 */
	public static final String measureGammaSpmBetaHandlingNaN = "[Measures].[Gamma Spm Beta Handling NaN]";

	public static final String measureGammaSpmBeta = "[Measures].[Gamma Spm Beta]";

	/**
	 * Only colored vega names are defined, and no getter in this class maps an aggregation method
	 * to a vega measure.
	 */
	public static final String measureColoredVegaHandlingNaN = "[Measures].[Colored Vega Handling NaN]";

	public static final String measureColoredVega = "[Measures].[Colored Vega]";

	public static final String measureColoredVegaSpmHandlingNaN = "[Measures].[Colored Vega Spm Handling NaN]";

	public static final String measureColoredVegaSpm = "[Measures].[Colored Vega Spm]";

	public static final String measureColoredVegaSaHandlingNaN = "[Measures].[Colored Vega Sa Handling NaN]";

	public static final String measureColoredVegaSa = "[Measures].[Colored Vega Sa]";

	/**
	 * Unlike the Greeks above, these single measures have no Handling NaN twin.
	 */
	public static final String measureNotionalValue = "[Measures].[NotionalValue]";

	public static final String measureSize = "[Measures].[Size]";

	public static final String measureSizeRaw = "[Measures].[Size RAW]";

	public static final String measurePut = "[Measures].[Put]";

	public static final String measureCall = "[Measures].[Call]";

	/**
	 * The bare word, distinct from measureConId, which is the bracketed measure built on the same
	 * word.
	 */
	public static final String conIdLevelName = "ConId";

	public static final String measureConId = "[Measures].[ConId]";

	/**
	 * "RAW" names are separate measures from their plain counterparts where both exist, e.g.
	 * measureSize and measureSizeRaw.
	 */
	public static final String measureFrozenPriceRaw = "[Measures].[FrozenPrice RAW]";

	public static final String measurePriceTypeRaw = "[Measures].[PriceType RAW]";

	public static final String measureVarHolder = "[Measures].[VARHolder]";

	public static final String measureVarHolderRaw = "[Measures].[VARHolder RAW]";

	/**
	 * Each PnL family (Conv, Perc, Day, Realized, Total) has six names: total, short and long,
	 * each with a Handling NaN variant.
	 */
	public static final String measurePnLConvHandlingNaN = "[Measures].[PnL Conv Handling NaN]";

	public static final String measurePnLConvShortHandlingNaN = "[Measures].[PnL Conv Short Handling NaN]";

	public static final String measurePnLConvLongHandlingNaN = "[Measures].[PnL Conv Long Handling NaN]";

	public static final String measurePnLConv = "[Measures].[PnL Conv]";

	public static final String measurePnLConvShort = "[Measures].[PnL Conv Short]";

	public static final String measurePnLConvLong = "[Measures].[PnL Conv Long]";

	public static final String measurePnLPercHandlingNaN = "[Measures].[PnLPerc Handling NaN]";

	public static final String measurePnLPercShortHandlingNaN = "[Measures].[PnLPerc Short Handling NaN]";

	public static final String measurePnLPercLongHandlingNaN = "[Measures].[PnLPerc Long Handling NaN]";

	public static final String measurePnLPerc = "[Measures].[PnLPerc]";

	public static final String measurePnLPercShort = "[Measures].[PnLPerc Short]";

	public static final String measurePnLPercLong = "[Measures].[PnLPerc Long]";

	public static final String measureColoredPnLConvHandlingNaN = "[Measures].[Colored PnL Conv Handling NaN]";

	public static final String measureColoredPnLConv = "[Measures].[Colored PnL Conv]";

	public static final String measurePnLDayHandlingNaN = "[Measures].[PnL Day Handling NaN]";

	public static final String measurePnLDayShortHandlingNaN = "[Measures].[PnL Day Short Handling NaN]";

	public static final String measurePnLDayLongHandlingNaN = "[Measures].[PnL Day Long Handling NaN]";

	public static final String measurePnLDay = "[Measures].[PnL Day]";

	public static final String measurePnLDayShort = "[Measures].[PnL Day Short]";

	public static final String measurePnLDayLong = "[Measures].[PnL Day Long]";

	public static final String measurePnLRealizedHandlingNaN = "[Measures].[PnL Realized Handling NaN]";

	public static final String measurePnLRealizedShortHandlingNaN = "[Measures].[PnL Realized Short Handling NaN]";

	public static final String measurePnLRealizedLongHandlingNaN = "[Measures].[PnL Realized Long Handling NaN]";

	public static final String measurePnLRealized = "[Measures].[PnL Realized]";

	public static final String measurePnLRealizedShort = "[Measures].[PnL Realized Short]";

	public static final String measurePnLRealizedLong = "[Measures].[PnL Realized Long]";

	public static final String measurePnLTotalHandlingNaN = "[Measures].[PnL Total Handling NaN]";

	public static final String measurePnLTotalShortHandlingNaN = "[Measures].[PnL Total Short Handling NaN]";

	public static final String measurePnLTotalLongHandlingNaN = "[Measures].[PnL Total Long Handling NaN]";

	public static final String measurePnLTotal = "[Measures].[PnL Total]";

	public static final String measurePnLTotalShort = "[Measures].[PnL Total Short]";

	public static final String measurePnLTotalLong = "[Measures].[PnL Total Long]";

	public static final String measureColoredThetaConvHandlingNaN = "[Measures].[Colored Theta Conv Handling NaN]";

	public static final String measureColoredThetaConv = "[Measures].[Colored Theta Conv]";

	public static final String measureColoredExposureConvHandlingNaN = "[Measures].[Colored Exposure Conv Handling NaN]";

	public static final String measureColoredExposureConv = "[Measures].[Colored Exposure Conv]";

	/**
	 * Each price measure here has a "Numeric" twin, e.g. measurePrice and measurePriceNumeric; the
	 * twin for PriceChangePerc is spelled with a space before "Perc".
	 */
	public static final String measurePrice = "[Measures].[Price]";

	public static final String measurePriceNumeric = "[Measures].[Price Numeric]";
	
	public static final String measureClosePrice = "[Measures].[ClosePrice]";

	public static final String measureClosePriceNumeric = "[Measures].[ClosePrice Numeric]";

	public static final String measureLastPrice = "[Measures].[LastPrice]";

	public static final String measureLastPriceNumeric = "[Measures].[LastPrice Numeric]";

	public static final String measureMidPrice = "[Measures].[MidPrice]";

	public static final String measureMidPriceNumeric = "[Measures].[MidPrice Numeric]";

	public static final String measureBidPrice = "[Measures].[BidPrice]";

	public static final String measureBidPriceNumeric = "[Measures].[BidPrice Numeric]";

	public static final String measureAskPrice = "[Measures].[AskPrice]";

	public static final String measureAskPriceNumeric = "[Measures].[AskPrice Numeric]";

	public static final String measureModelPrice = "[Measures].[ModelPrice]";

	public static final String measureModelPriceNumeric = "[Measures].[ModelPrice Numeric]";

	public static final String measurePriceChange = "[Measures].[PriceChange]";

	public static final String measurePriceChangeNumeric = "[Measures].[PriceChange Numeric]";

	public static final String measurePriceChangePerc = "[Measures].[PriceChangePerc]";

	public static final String measurePriceChangePercNumeric = "[Measures].[PriceChange Perc Numeric]";

	/**
	 * Underlying prices are paired with "RAW" variants rather than "Numeric" ones.
	 */
	public static final String measureUnderPrice = "[Measures].[UnderPrice]";

	public static final String measureUnderPriceRaw = "[Measures].[UnderPrice RAW]";

	public static final String measurePrimaryUnderPrice = "[Measures].[PrimaryUnderPrice]";
	
	public static final String measurePrimaryUnderPriceRaw = "[Measures].[PrimaryUnderPrice RAW]";
	
	/**
	 * Value measures follow the same pattern as PnL: plain, short and long, each with a Handling
	 * NaN variant.
	 */
	public static final String measureValueHandlingNaN = "[Measures].[Value Handling NaN]";

	public static final String measureValue = "[Measures].[Value]";

	public static final String measureValueGrossHandlingNaN = "[Measures].[Value Gross Handling NaN]";

	public static final String measureValueGross = "[Measures].[Value Gross]";

	public static final String measureTrackerFactor = "[Measures].[TrackerFactor]";

	public static final String measureCorrelation = "[Measures].[Correlation]";

	public static final String measureValueShortHandlingNaN = "[Measures].[Value Short Handling NaN]";

	public static final String measureValueShort = "[Measures].[Value Short]";

	public static final String measureValueLongHandlingNaN = "[Measures].[Value Long Handling NaN]";

	public static final String measureValueLong = "[Measures].[Value Long]";

	/**
	 * The ValueInBase family lists its three plain names before the three Handling NaN names.
	 */
	public static final String measureValueInBase = "[Measures].[ValueInBase]";

	public static final String measureValueInBaseShort = "[Measures].[ValueInBase Short]";

	public static final String measureValueInBaseLong = "[Measures].[ValueInBase Long]";

	public static final String measureValueInBaseHandlingNaN = "[Measures].[ValueInBase Handling NaN]";

	public static final String measureValueInBaseShortHandlingNaN = "[Measures].[ValueInBase Short Handling NaN]";

	public static final String measureValueInBaseLongHandlingNaN = "[Measures].[ValueInBase Long Handling NaN]";

	public static final String measureBaseValue = "[Measures].[BaseValue]";

	public static final String measureScenValue = "[Measures].[ScenValue]";

	public static final String measureValueChgAbs = "[Measures].[ValueChgAbs]";

	public static final String measureAvgPnL = "[Measures].[AvgPnL]";

	/**
	 * A measure name like the others; its text must match the cube exactly, as with every name in
	 * this class.
	 */
	public static final String measureCanDrillThroughHack = "[Measures].[CanDrillThroughHack]";

	/**
	 * A three-part member path, one level deeper than the all-members above.
	 */
	public static final String cashContractMember = "[Contract].[All].[Cash]";

	/**
	 * Cube names are bare words with no brackets, unlike levels, members and measures.
	 */
	public static final String equitiesCubeName = "Equities";

	public static final String bondsCubeName = "Bonds";

	public static final String portfolioCubeName = "PortfolioCube";

	public static final String varCubeName = "VarCube";

	public static final String marginCubeName = "MarginCube";

	/**
	 * Labels are resolved once at class load by Messages.translate and then kept as fixed strings.
	 */
	public static final String totalLabel = Messages.translate("TOTAL");

	public static final String allLabel = Messages.translate("ALL");

	public static final String spotLabel = Messages.translate("Spot");
	
	public static final String noneLabel = Messages.translate("None");
	
	public static final String todayLabel = Messages.translate("Today");
	
	public static final String mostRecentLabel = Messages.translate("MostRecent");
	
	public static final String allCategoriesLabel = Messages.translate("AllCategories");
	
	public static final String allCurrenciesLabel = Messages.translate("AllCurrencies");
	
	public static final String sectorErrorName = "SectorError";

	public static final String allExpiryBrokenMember = "[All Expiry]]";
	
	/**
	 * Read from UIManager's defaults when the class first loads. UIManager.getColor returns null
	 * for a key it does not have, so any of these can be null, and a later look-and-feel change is
	 * not reflected in them.
	 */
	public static final Color colorTabForeground = UIManager.getColor("TabbedPane.foreground");

	public static final Color colorTabUnselectedBackground = UIManager.getColor("HighglightedTabbedPane.unselectedBackground");

	public static final Color colorTabSelectedBackground = UIManager.getColor("HighglightedTabbedPane.selectedBackground");
	
	public static final Color colorTabDisabledForeground = UIManager.getColor("TabbedPane.disabledForeground");

	public static final Color colorTabSelectedForeground = UIManager.getColor("TabbedPane.selectedForeground");
	
	/**
	 * Fixed RGB colors with each component in 0..255, independent of the look and feel.
	 * java.awt.Color is immutable, so callers sharing these instances cannot change them.
	 */
	public static final Color colorRed = new Color(204, 0, 0);

	public static final Color colorPink = new Color(255, 95, 148);

	public static final Color colorSalmon = new Color(225, 125, 117);

	public static final Color colorLightSalmon = new Color(225, 177, 173);

	public static final Color colorPeach = new Color(255, 204, 146);

	public static final Color colorGrey190 = new Color(190, 190, 190);

	public static final Color colorGrey221 = new Color(221, 221, 221);

	public static final Color colorGrey179 = new Color(179, 179, 179);

	public static final Color colorGrey89 = new Color(89, 89, 89);

	public static final Color colorLightGreen = new Color(204, 255, 204);

	public static final Color colorGreen153 = new Color(153, 255, 153);

	public static final Color colorGreen140 = new Color(140, 233, 140);

	public static final Color colorCyan = new Color(204, 255, 255);

	public static final Color colorLightBlue = new Color(153, 204, 255);

	public static final Color colorBlue140 = new Color(140, 187, 234);

	public static final Color colorYellow = new Color(255, 255, 153);

	public static final Color colorLavender = new Color(204, 153, 255);

	public static final Color colorGrey229 = new Color(229, 229, 229);

	public static final Color colorGrey204 = new Color(204, 204, 204);

	public static final Color colorGrey153b = new Color(153, 153, 153);

	public static final Color colorGrey102 = new Color(102, 102, 102);

	public static final Color colorGrey238 = new Color(238, 238, 238);

	public static final Color colorGrey120 = new Color(120, 120, 120);

	public static final Color colorLightRed = new Color(255, 153, 153);

	public static final Color colorDarkRed = new Color(204, 0, 0);

	public static final Color colorDarkGreen = new Color(0, 153, 0);

	public static final Color colorWhite = Color.WHITE;

	public static final Color colorPinkLight = new Color(255, 153, 204);
	
	public static final Color colorOrangeLight = new Color(255, 204, 153);
	
	public static final Color colorYellowLight = new Color(255, 255, 153);
	
	public static final Color colorBlack = Color.BLACK;

	public static final Color colorBlackAlt = Color.BLACK;

	public static final Color colorBlackAltTwo = Color.BLACK;

	/**
	 * Refers to the same Color object as colorOrangeLight. Because it is declared after that
	 * field, static initialization in textual order gives it the already-set value; declared
	 * before, it would be null.
	 */
	public static final Color colorOrangeLightAlias = colorOrangeLight;

	public static final Color colorDarkGreenAlt = new Color(0, 100, 20);

	public static final Color colorWhiteAlt = Color.WHITE;

	public static final Color colorRed50 = new Color(255, 50, 50);

	public static final Color colorRedLight = new Color(255, 180, 180);
	
	public static final Color colorBeige = new Color(210, 209, 183);

	public static final Color colorCream = new Color(239,238,210);

	public static final Color colorGreenAlt = new Color(0,153,0);

	public static final Color colorBlackAltThree = Color.BLACK;

	public static final Color colorWhiteAltTwo = Color.WHITE;

	/**
	 * Same reasoning as colorOrangeLightAlias: it shares the colorCyan object and must stay below
	 * it.
	 */
	public static final Color colorCyanAlias = colorCyan;
	
	/**
	 * Held as a "#rrggbb" text string rather than a Color object.
	 */
	public static final String greyHexColor = "#dddddd";
	
	
	/** Delta PC instruction in RiskNav */
	public static final String deltaPcInstruction = DialogFactory.translate("InstructionDeltaPc");

	/** Delta SPM instruction in RiskNav */
	public static final String deltaSpmInstruction = DialogFactory.translate("InstructionDeltaSpm");

	/** Gamma PC instruction in RiskNav */
	public static final String gammaPcInstruction = DialogFactory.translate("InstructionGammaPc");

	/** Gamma SPM instruction in RiskNav */
	public static final String gammaSpmInstruction = DialogFactory.translate("InstructionGammaSpm");

	/** Vega SPM instruction in RiskNav */
	public static final String vegaSpmInstruction = DialogFactory.translate("InstructionVegaSpm");


	/**
	 * The only non-final static field: one title shared by every caller in the JVM, read and
	 * replaced only through the two accessors below.
	 */
	private static String currentTitle;

	static {
		// Static initializers run in textual order, so this block runs after the strings declared
		// above and before those below, and leaves the title null until setCurrentTitle is called
		// with a value.
		setCurrentTitle(null);
	}
	
	/**
	 * Null is accepted and is then returned as is by getCurrentTitle.
	 */
	public static void setCurrentTitle(String title) {
		currentTitle = title;
	}
	
	public static String getCurrentTitle() {
		return currentTitle;
	}
	
	/** This is the DELTA "None" instruction in risk nav */
	public static final String deltaNoneInstruction = DialogFactory.translate("InstructionDeltaNone");

	/** This is the GAMMA "None" instruction in risk nav */
	public static final String gammaNoneInstruction = DialogFactory.translate("InstructionGammaNone");

	/** This is the VEGA "None" instruction in risk nav */
	public static final String vegaNoneInstruction = DialogFactory.translate("InstructionVegaNone");

	/** This is the disabled global risk tab instruction in risk nav */
	public static final String disabledGlobalRiskInstruction = DialogFactory.translate("InstructionDisabledGlobalRisk");
	/**
	 * Resolved once at class load by DialogFactory.translate with only a key;
	 * tooManyOptionContractsMessage and buildSvMultiplierHeader pass an argument array as well.
	 */
	public static final String noteVarCurrency = DialogFactory.translate("NoteVarCurrency");
	public static final String serverErrorOdmVar = DialogFactory.translate("ServerErrorOdmVar");

	/** Hint that at least one position must be selected for VaR */
	public static final String varNeedsPositionHint = DialogFactory.translate("VarNeedsPositionHint");

	/**
	 * Each hint and note uses its own key, so its text is fixed when the class loads and is not
	 * looked up again.
	 */
	public static final String marginSensNeedsPositionHint = DialogFactory.translate("MarginSensNeedsPositionHint");

	public static final String emptyVarReportHint = DialogFactory.translate("EmptyVarReportHint");

	public static final String cannotInsertColumnDialog = DialogFactory.translate("CannotInsertColumnDialogSimple");


	/**
	 * Each report or view that can show a portfolio-changed hint has its own key, so the wording
	 * can differ per view.
	 */
	public static final String hintPfChangedVarReport = DialogFactory.translate("HintPfChangedVarReport");
	public static final String hintPfChangedVarReportDashboard = DialogFactory.translate("HintPfChangedVarReportDashboard");
	public static final String hintPfChangedBorrowingPower = DialogFactory.translate("HintPfChangedForBorrowingPower");
	public static final String hintPfChangedDebitCardLimit = DialogFactory.translate("HintPfChangedForDebitCardLimit");
	public static final String hintPrecalcVarReport = DialogFactory.translate("HintPrecalcVarReport");
	public static final String hintPfChangedMarginReportDashboard = DialogFactory.translate("HintPfChangedMarginReportDashboard");
	public static final String hintRefreshVarReport = DialogFactory.translate("HintRefreshVarReport");

	/** Hint to add a new position */
	public static final String hintAddNewPosition = DialogFactory.translate("HintAddNewPosition");

	/**
	 * Order and alarm ticket action texts, each resolved from its own key at class load.
	 */
	public static final String addOptionPortfolioOrder = DialogFactory.translate("AddOptionPortfolioOrder");

	public static final String editOptionPortfolioOrder = DialogFactory.translate("EditOptionPortfolioOrder");

	public static final String removeOptionPortfolioOrder = DialogFactory.translate("RemoveOptionPortfolioOrder");

	public static final String openOptionPortfolioOrder = DialogFactory.translate("OpenOptionPortfolioOrder");

	public static final String addAlarmOrderTicket = DialogFactory.translate("AddAlarmOrderTicket");

	public static final String editAlarmOrderTicket = DialogFactory.translate("EditAlarmOrderTicket");

	public static final String removeAlarmOrderTicket = DialogFactory.translate("RemoveAlarmOrderTicket");

	/**
	 * Resolved through RiskNavLanguage.getInstance() instead of Messages or DialogFactory, once at
	 * class load.
	 */
	public static final String pivotEllipsis = RiskNavLanguage.getInstance().translate("Pivot.Ellipsis");

	/**
	 * Both refer to the same string as pivotEllipsis, so all three always hold identical text.
	 */
	public static final String pivotEllipsisSecondary = pivotEllipsis;
	public static final String pivotEllipsisTertiary = pivotEllipsis;

	// curve names and their graph line colors..
	public static final String realLatestCurveColorName = Messages.translate("ColorRealLatestCurve");
	/**
	 * The two curve color names are captions from Messages.translate, not Color values.
	 */
	public static final String whatifLatestCurveColorName = Messages.translate("ColorWhatifLatestCurve");
	
    // max number of option contracts
    public static final int maxOptionContractsToShow = 200;
    // message for max option contracts
    public static final String tooManyOptionContractsMessage = DialogFactory.translate("TooManyOptionContracts", new String[]{Integer.toString(maxOptionContractsToShow)});

    /**
     * Resolved once at class load like the other labels.
     */
    public static final String closePriceLabel = Messages.translate("ClosePrice");
    
    /**
     * Key for the multiplier header text, used only by buildSvMultiplierHeader.
     */
    private static final String svMultiplierHeaderKey = "SVMultiplierDialogHeader";

    /**
     * Ten comma-separated entries with no spaces, so splitting on "," alone yields the names with
     * no trimming needed.
     */
    public static final String ibEntityList = "IB-CAN,IB-CA,IB-IN,IB-AU,IBLLC-US,IB-UKL,IB-JP,IB-UK,IB-HK,THG";
	
	/**
	 * Produces the label, a space, then the formatted code in square brackets; a label "L" whose
	 * code formats as "7" gives "L [7]". formatCode is given the contract's own code.
	 */
	private static String describeTpsWithValue(TpsContract contract) {
		String value = contract.formatCode(contract.getCode());
		return contract.getLabel() + " [" + value + "]";
	}
	/**
	 * Joins the contract's label and its pair's label with " - ", e.g. "A - B"; getPair() must
	 * return a contract, since its label is read directly.
	 */
	public static String describeTpsPair(TpsContract pair) {
		StringBuilder sb = new StringBuilder();
		sb.append(pair.getLabel());
		sb.append(" - ");
		sb.append(pair.getPair().getLabel());
		return sb.toString();
	}
	
	/**
	 * Describes the contract and its pair with describeTpsWithValue, then passes three arguments
	 * to the translation in the order multiplier, current, pair; a multiplier of 3 is passed as
	 * "3". The pair must be present, as in describeTpsPair.
	 */
	public static String buildSvMultiplierHeader(TpsContract contract, int multiplier) {
		String curr = describeTpsWithValue(contract);
		String pair = describeTpsWithValue(contract.getPair());
		return DialogFactory.translate(svMultiplierHeaderKey, new String[]{Integer.toString(multiplier), curr, pair});
	}
	
	// limits the value to the range min..max
	public static int clampToRange(int value, int min, int max) {
		
		// The upper bound is checked first. With normal bounds, clampToRange(300, 0, 255) gives
		// 255 and clampToRange(-4, 0, 255) gives 0. If min is greater than max, a value above max
		// returns max, e.g. clampToRange(7, 10, 5) gives 5.
		if (value > max)
			value = max;
		else if (value < min)
			value = min;
		return value;
	}
	
	// apply multiplier for color scale adjustment, with index identifying which component (r,g,b)
	public static int scaleColorChannel(final int val, final int index, final float[] multipliers) {
		// Multiplies in float and truncates toward zero on the cast, e.g. 101 * 0.5 = 50.5 becomes
		// 50. index must be within multipliers, or ArrayIndexOutOfBoundsException is thrown.
		int scaledVal = (int) ((float) val * (float) multipliers[index]);
		// Clamping keeps the result a valid Color component: 200 * 1.5 = 300 becomes 255, and a
		// negative multiplier gives 0. A NaN product casts to 0, and a product beyond the int
		// range saturates on the cast before clamping.
		scaledVal = RiskNavConstants.clampToRange(scaledVal, 0, 255);
		return scaledVal;
	}
			
	/**
	 * Selects only among delta measures: true routes to getDeltaHandlingNaNMeasure and false to
	 * getDeltaMeasure, so (PC, true) gives "[Measures].[Delta Pc Handling NaN]".
	 */
	public static String getAggregatedMeasure(final RiskNavConstants.GreekAggregationMethod method, final boolean handleNaN) {
		return handleNaN ? getDeltaHandlingNaNMeasure(method) : getDeltaMeasure(method);
	}
	
	public static String getDeltaMeasure(RiskNavConstants.GreekAggregationMethod method) {
		// Switching on a null method throws NullPointerException. Any method without its own case
		// falls to the plain "[Measures].[Delta]".
		switch (method) {
		case SA: return measureDeltaSa;
		case PC: return measureDeltaPc;
		case SPM: return measureDeltaSpm;
		case BW: return measureDeltaSpmBeta;
		// RW has a case in both delta getters but none in the gamma getters.
		case RW: return measureDeltaRefWeighted;
		default: return measureDelta;
		}
	}
	
	/**
	 * Mirrors getDeltaMeasure case by case but returns the Handling NaN variant; the two switches
	 * must stay in step when a method is added.
	 */
	public static String getDeltaHandlingNaNMeasure(RiskNavConstants.GreekAggregationMethod method) {
		switch (method) {
		case SA: return measureDeltaSaHandlingNaN;
		case PC: return measureDeltaPcHandlingNaN;
		case SPM: return measureDeltaSpmHandlingNaN;
		case BW: return measureDeltaSpmBetaHandlingNaN;
		case RW: return measureDeltaRefWeightedHandlingNaN;
		default: return measureDeltaHandlingNaN;
		}
	}

	/**
	 * With no RW case, RW and any other unlisted method get the plain "[Measures].[Gamma]"; a null
	 * method throws NullPointerException.
	 */
	public static String getGammaMeasure(RiskNavConstants.GreekAggregationMethod method) {
		switch (method) {
		case SA: return measureGammaSa;
		case PC: return measureGammaPc;
		case SPM: return measureGammaSpm;
		case BW: return measureGammaSpmBeta;
		default: return measureGamma;
		}
	}
	
	/**
	 * Same mapping as getGammaMeasure, returning the Handling NaN names instead.
	 */
	public static String getGammaHandlingNaNMeasure(RiskNavConstants.GreekAggregationMethod method) {
		switch (method) {
		case SA: return measureGammaSaHandlingNaN;
		case PC: return measureGammaPcHandlingNaN;
		case SPM: return measureGammaSpmHandlingNaN;
		case BW: return measureGammaSpmBetaHandlingNaN;
		default: return measureGammaHandlingNaN;
		}
	}
	
	/**
	 * A null name matches none of the names; each name is matched exactly.
	 */
	public static boolean isPredefinedPortfolio(String name){
		// equals is called on the constants, not on name. "my portfolio" returns false, and so do
		// quickPnLPortfolioName and clonedPortfolioName, which are not among the four names
		// checked.
		final boolean isPredefinedPortfolio = (RiskNavConstants.myPortfolioName.equals(name) ||
				RiskNavConstants.multiAccountPortfolioName.equals(name) ||
				RiskNavConstants.awayPortfolioName.equals(name) ||
				RiskNavConstants.dvpPortfolioName.equals(name));
		
		return isPredefinedPortfolio;
	}
	
	public static String getTabCaption(final RiskNavConstants.TabCategory tabCategory) {
		// A null category falls back to the "Portfolio" caption, which is looked up on every such
		// call rather than cached like the labels above; otherwise the category supplies its own
		// caption.
		return tabCategory == null ? Messages.translate("Portfolio") : tabCategory.getCaption();
	}
	
	public static String getScenarioTypeCaption(final ScenarioScalar.ScenarioType type) {
		// Starts empty, so any scenario type without a case returns ""; a null type makes the
		// switch throw NullPointerException.
		String result = "";
		switch (type) {
		// Only these three types get a caption, each from its own short key, and each case breaks
		// so that exactly one caption is assigned.
		case EXPLICIT_VAL: result = Messages.translate("ExplicitValueShort"); break;
		case CHANGE_PERC: result = Messages.translate("ChangePercentShort"); break;
		case CHANGE_ABS: result = Messages.translate("ChangeShort"); break;
		default: break;
		}
		return result;
	}
	
}
