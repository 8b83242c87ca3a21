/*
 * Holds the RiskNav constants: OLAP member, level and measure names as MDX-style strings,
 * translated captions and hints, colors, and helpers that pick a measure name per aggregation
 * method or a caption per tab. A static block fills the translated texts, theme colors and default
 * risk measures at class load; later field initializers and a second static block run in textual
 * order, so aliasing fields must stay below what they read. Nested enums describe tabs, confidence
 * levels, confirmation messages with their overlay layer, and aggregation methods. The shared int
 * array and current title are mutable state behind plain setters and getters.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.IconEnabledContent;
import com.ib.jolt.gui.components.MappedButtonPanel;
import com.ib.jolt.gui.components.OverLayPopup;
import com.ib.jolt.gui.fonts.HtmlTools;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.alarm.AlarmBasePanel;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import riskenv.ia.gui.DialogBuilder;
import com.ib.jolt.ref.contract.Contract;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

import riskfeed.api.ProductPortfolioITF;
import riskfeed.api.ScenarioScalar.ScenarioType;

public class RiskNavConstants {

  /**
   * Maps each of the thirteen asset types put in the first static block to its translated caption;
   * read through getAssetTypeName and wrapped unmodifiable once filled.
   */
  private static final Map<AssetType, String> assetTypeNames;

  /**
   * Read once from the GUI tools when the class loads; it is a separate source from
   * AppServices.isDarkTheme, which picks the neutral colors further down.
   */
  public static final boolean useDarkPalette;

  public static final String quickPnlPortfolioMarker = "@$$$QuickPnLPortfolio$$$@";
  public static final String clonedPortfolioMarker = "@$$$ClonedLPortfolio$$$@";

  /**
   * Fixed, untranslated portfolio names that isDefaultPortfolioName compares against with equals,
   * so a match must be exact in case and spacing.
   */
  public static final String myPortfolioName = "My Portfolio";
  public static final String multiAccountPortfolioName = "My Portfolios - Multi Account User";

  public static final String awayPortfolioName = "Away Portfolio";
  public static final String dvpPortfolioName = "DVP Portfolio";
  public static final String perpetualExpiryLabel;
  public static final String perpetualExpiryName;

  /**
   * Suffixes appended to a member name to form its all-member or children set, e.g.
   * industryAllMember plus childrenSuffix gives "[Industry].[All Industries].Children".
   */
  public static final String allMemberSuffix = ".[All]";
  public static final String childrenSuffix = ".Children";

  /**
   * Member names are a bracketed dimension followed by a bracketed all member, e.g.
   * "[Country].[All Countries]"; the level names further down are the bracketed dimension alone,
   * as with countryLevel.
   */
  public static final String clearingAllMember = "[Clearing].[All]";

  public static final String industryAllMember = "[Industry].[All Industries]";
  public static final String industryAllChildren = industryAllMember + childrenSuffix;

  public static final String accountAllMember = "[Account].[All]";
  public static final String accountAllChildren = accountAllMember + childrenSuffix;

  public static final String modelAllMember = "[Model].[All]";
  public static final String modelAllChildren = modelAllMember + childrenSuffix;

  public static final String currencyAllMember = "[Currency].[All]";
  public static final String productTypeAllMember = "[ProductType].[All]";
  public static final String primaryAllMember = "[Primary].[All]";

  public static final String countryAllMember = "[Country].[All Countries]";
  public static final String countryAllChildren = countryAllMember + childrenSuffix;

  public static final String longShortAllMember = "[LongShort].[All]";

  public static final String industrySectorAllMember = "[Indu Sector].[All Sectors]";
  public static final String industryGroupAllMember = "[Indu Group].[All Groups]";
  public static final String industrySubgroupAllMember = "[Indu Subgroup].[All Subgroups]";

  public static final String conidAllPositions = "[Conid].[All Positions]";
  public static final String conidLevel = "[Conid]";

  public static final String volatilityChangeAllMember = "[Volatility Change].[All Volatility Changes]";
  public static final String priceChangeAllMember = "[Price Change].[All Price Changes]";
  public static final String interestRateChangeAllMember = "[Interest Rate Change].[All Interest Rate Changes]";

  public static final String longShortLevel = "[LongShort]";

  public static final String clearingLevel = "[Clearing]";
  public static final String accountLevel = "[Account]";
  public static final String modelLevel = "[Model]";
  public static final String productTypeLevel = "[ProductType]";
  public static final String currencyLevel = "[Currency]";

  /**
   * Written out in full rather than built from childrenSuffix, but each still equals its all
   * member plus that suffix, e.g. primaryAllMember with ".Children" appended.
   */
  public static final String primaryAllChildren = "[Primary].[All].Children";
  public static final String productTypeAllChildren = "[ProductType].[All].Children";
  public static final String currencyAllChildren = "[Currency].[All].Children";

  /**
   * Blank final assigned in the static block from Dimension.CONTRACTS; CONTRACT_DIMENSION and
   * CONTRACTS_DIMENSION at the end of the class alias it.
   */
  public static final String contractsDimensionName;

  public static final int riskLevelOne = 1;
  public static final int riskLevelTwo = 2;
  public static final int riskLevelTwoAlt = 2;

  public static final String ibCompanyCode = "IB";

  public static final String bondContractLevel = "[BondContract]";
  public static final String bondContractWithTypeLevel = "[BondContractWithType]";
  public static final String bondIssuerLevel = "[BondIssuer]";
  public static final String maturityLevel = "[Maturity]";
  public static final String couponRateLevel = "[Coupon Rate]";
  public static final String couponTypeLevel = "[Coupon Type]";
  public static final String optionalityLevel = "[Optionality]";
  public static final String riskScenarioLevel = "[Risk Scenario]";
  public static final String reportIdLevel = "[ReportID]";
  public static final String varIdLevel = "[VarID]";
  public static final String expiryLevel = "[Expiry]";
  public static final String expiryAllMember = "[Expiry].[All Expiry]";
  public static final String underlyingLevel = "[Underlying]";
  public static final String primaryLevel = "[Primary]";
  public static final String strikeLevel = "[Strike]";
  public static final String exerciseStyleLevel = "[ExStyle]";
  public static final String assetTypeLevel = "[Asset Type]";
  public static final String rightLevel = "[Right]";
  public static final String industryLevel = "[Industry]";
  public static final String filteredTotalMember = "[FilteredTotal]";

  public static final String countryLevel = "[Country]";
  public static final String stateLevel = "[State]";

  public static final String priceChangeCaption = "Price Change";
  public static final String volatilityChangeCaption = "Volatility Change";
  public static final String interestRateChangeCaption = "Interest Rate Change";

  public static final String portfolioLevel = "[Portfolio]";
  public static final String comboKeyLevel = "[ComboKey]";
  public static final String directionLevel = "[Direction]";

  public static final String portfolioAllMember = "[Portfolio].[All Portfolios]";
  public static final String riskScenarioAllMember = "[Risk Scenario].[All Scenarios]";

  public static final String comboLegName = "ComboLeg";
  public static final String comboLegMeasure = "[Measures].[ComboLeg]";
  public static final String hedgeMeasure = "[Measures].[Hedge]";

  public static final String enabledMeasure = "[Measures].[Enabled]";
  public static final String tradeMeasure = "[Measures].[Trade]";

  public static final String longNameMeasure = "[Measures].[LongName]";
  public static final String pureImpliedVolMeasure = "[Measures].[Pure ImplVol]";
  public static final String optionImpliedVolRawMeasure = "[Measures].[OptImplVol RAW]";
  public static final String sizeChangeUpMeasure = "[Measures].[SizeChangeUp]";
  public static final String sizeChangeDownMeasure = "[Measures].[SizeChangeDown]";

  public static final String betaPerContractMeasure = "[Measures].[BetaPerContract]";

  /**
   * Most measures come in pairs, a plain name and a "Handling NaN" name; the getters below choose
   * one name of a pair per aggregation method.
   */
  public static final String weightHandlingNaNMeasure = "[Measures].[Weight Handling NaN]";
  public static final String weightMeasure = "[Measures].[Weight]";

  public static final String betaHandlingNaNMeasure = "[Measures].[Beta Handling NaN]";
  public static final String betaMeasure = "[Measures].[Beta]";

  public static final String averageBetaHandlingNaNMeasure = "[Measures].[Average Beta Handling NaN]";
  public static final String averageBetaMeasure = "[Measures].[Average Beta]";

  public static final String betaDollarHandlingNaNMeasure = "[Measures].[BetaDollar Handling NaN]";
  public static final String betaDollarMeasure = "[Measures].[BetaDollar]";

  public static final String betaDollarShortHandlingNaNMeasure = "[Measures].[BetaDollar Short Handling NaN]";
  public static final String betaDollarShortMeasure = "[Measures].[BetaDollar Short]";

  public static final String betaDollarLongHandlingNaNMeasure = "[Measures].[BetaDollar Long Handling NaN]";
  public static final String betaDollarLongMeasure = "[Measures].[BetaDollar Long]";

  public static final String betaDollarPercHandlingNaNMeasure = "[Measures].[BetaDollar Perc Handling NaN]";
  public static final String betaDollarPercMeasure = "[Measures].[BetaDollar Perc]";

  public static final String betaDollarPercShortHandlingNaNMeasure = "[Measures].[BetaDollar Perc Short Handling NaN]";
  public static final String betaDollarPercShortMeasure = "[Measures].[BetaDollar Perc Short]";

  public static final String betaDollarPercLongHandlingNaNMeasure = "[Measures].[BetaDollar Perc Long Handling NaN]";
  public static final String betaDollarPercLongMeasure = "[Measures].[BetaDollar Perc Long]";

  public static final String betaDeltaDollarsHandlingNaNMeasure = "[Measures].[BetaDeltaDollars Handling NaN]";
  public static final String betaDeltaDollarsMeasure = "[Measures].[BetaDeltaDollars]";

  public static final String betaDeltaDollarsShortHandlingNaNMeasure = "[Measures].[BetaDeltaDollars Short Handling NaN]";
  public static final String betaDeltaDollarsShortMeasure = "[Measures].[BetaDeltaDollars Short]";

  public static final String betaDeltaDollarsLongHandlingNaNMeasure = "[Measures].[BetaDeltaDollars Long Handling NaN]";
  public static final String betaDeltaDollarsLongMeasure = "[Measures].[BetaDeltaDollars Long]";

  public static final String betaDeltaDollarsPercHandlingNaNMeasure = "[Measures].[BetaDeltaDollars Perc Handling NaN]";
  public static final String betaDeltaDollarsPercMeasure = "[Measures].[BetaDeltaDollars Perc]";

  public static final String betaDeltaDollarsPercShortHandlingNaNMeasure = "[Measures].[BetaDeltaDollars Perc Short Handling NaN]";
  public static final String betaDeltaDollarsPercShortMeasure = "[Measures].[BetaDeltaDollars Perc Short]";

  public static final String betaDeltaDollarsPercLongHandlingNaNMeasure = "[Measures].[BetaDeltaDollars Perc Long Handling NaN]";
  public static final String betaDeltaDollarsPercLongMeasure = "[Measures].[BetaDeltaDollars Perc Long]";

  public static final String betaDeltaHandlingNaNMeasure = "[Measures].[BetaDelta Handling NaN]";
  public static final String betaDeltaMeasure = "[Measures].[BetaDelta]";

  public static final String deltaHandlingNaNMeasure = "[Measures].[Delta Handling NaN]";
  public static final String deltaMeasure = "[Measures].[Delta]";
  public static final String deltaRawIsNaNMeasure = "[Measures].[Delta RAW Is NaN]";

  public static final String coloredDeltaHandlingNaNMeasure = "[Measures].[Colored Delta Handling NaN]";
  public static final String coloredDeltaMeasure = "[Measures].[Colored Delta]";

  public static final String deltaPcHandlingNaNMeasure = "[Measures].[Delta Pc Handling NaN]";
  public static final String deltaPcMeasure = "[Measures].[Delta Pc]";

  public static final String coloredDeltaPcHandlingNaNMeasure = "[Measures].[Colored Delta Pc Handling NaN]";
  public static final String coloredDeltaPcMeasure = "[Measures].[Colored Delta Pc]";

  public static final String deltaSpmHandlingNaNMeasure = "[Measures].[Delta Spm Handling NaN]";
  public static final String deltaSpmMeasure = "[Measures].[Delta Spm]";

  public static final String coloredDeltaSpmHandlingNaNMeasure = "[Measures].[Colored Delta Spm Handling NaN]";
  public static final String coloredDeltaSpmMeasure = "[Measures].[Colored Delta Spm]";

  public static final String deltaSaHandlingNaNMeasure = "[Measures].[Delta Sa Handling NaN]";
  public static final String deltaSaMeasure = "[Measures].[Delta Sa]";

  public static final String coloredDeltaSaHandlingNaNMeasure = "[Measures].[Colored Delta Sa Handling NaN]";
  public static final String coloredDeltaSaMeasure = "[Measures].[Colored Delta Sa]";

  public static final String deltaSpmBetaHandlingNaNMeasure = "[Measures].[Delta Spm Beta Handling NaN]";
  public static final String deltaSpmBetaMeasure = "[Measures].[Delta Spm Beta]";

  public static final String deltaRefWeightedMeasure = "[Measures].[Delta RefWeighted]";
  public static final String deltaRefWeightedHandlingNaNMeasure = "[Measures].[Delta RefWeighted Handling NaN]";
  /**
   * Read-only collection of the two reference-weighted delta names, so a caller can test a measure
   * name against both with one contains call.
   */
  public static final Collection<String> refWeightedMeasureNames = Collections.unmodifiableCollection(
          Arrays.asList(deltaRefWeightedMeasure, deltaRefWeightedHandlingNaNMeasure));

  public static final String betaWeightedDeltaHandlingNaNMeasure = "[Measures].[Beta Weighted Delta Handling NaN]";
  public static final String betaWeightedDeltaMeasure = "[Measures].[Beta Weighted Delta]";

  public static final String gammaHandlingNaNMeasure = "[Measures].[Gamma Handling NaN]";
  public static final String gammaMeasure = "[Measures].[Gamma]";
  public static final String gammaRawIsNaNMeasure = "[Measures].[Gamma RAW Is NaN]";

  public static final String coloredGammaHandlingNaNMeasure = "[Measures].[Colored Gamma Handling NaN]";
  public static final String coloredGammaMeasure = "[Measures].[Colored Gamma]";

  public static final String gammaPcHandlingNaNMeasure = "[Measures].[Gamma Pc Handling NaN]";
  public static final String gammaPcMeasure = "[Measures].[Gamma Pc]";

  public static final String coloredGammaPcHandlingNaNMeasure = "[Measures].[Colored Gamma Pc Handling NaN]";
  public static final String coloredGammaPcMeasure = "[Measures].[Colored Gamma Pc]";

  public static final String gammaSpmHandlingNaNMeasure = "[Measures].[Gamma Spm Handling NaN]";
  public static final String gammaSpmMeasure = "[Measures].[Gamma Spm]";

  public static final String coloredGammaSpmHandlingNaNMeasure = "[Measures].[Colored Gamma Spm Handling NaN]";
  public static final String coloredGammaSpmMeasure = "[Measures].[Colored Gamma Spm]";

  public static final String gammaSaHandlingNaNMeasure = "[Measures].[Gamma Sa Handling NaN]";
  public static final String gammaSaMeasure = "[Measures].[Gamma Sa]";

  public static final String coloredGammaSaHandlingNaNMeasure = "[Measures].[Colored Gamma Sa Handling NaN]";
  public static final String coloredGammaSaMeasure = "[Measures].[Colored Gamma Sa]";

  public static final String gammaSpmBetaHandlingNaNMeasure = "[Measures].[Gamma Spm Beta Handling NaN]";
  public static final String gammaSpmBetaMeasure = "[Measures].[Gamma Spm Beta]";

  public static final String vegaHandlingNaNMeasure = "[Measures].[Vega Handling NaN]";
  public static final String vegaMeasure = "[Measures].[Vega]";
  public static final String vegaRawIsNaNMeasure = "[Measures].[Vega RAW Is NaN]";

  public static final String coloredVegaHandlingNaNMeasure = "[Measures].[Colored Vega Handling NaN]";
  public static final String coloredVegaMeasure = "[Measures].[Colored Vega]";

  public static final String vegaSpmHandlingNaNMeasure = "[Measures].[Vega Spm Handling NaN]";
  public static final String vegaSpmMeasure = "[Measures].[Vega Spm]";

  public static final String coloredVegaSpmHandlingNaNMeasure = "[Measures].[Colored Vega Spm Handling NaN]";
  public static final String coloredVegaSpmMeasure = "[Measures].[Colored Vega Spm]";

  public static final String vegaSaHandlingNaNMeasure = "[Measures].[Vega Sa Handling NaN]";
  public static final String vegaSaMeasure = "[Measures].[Vega Sa]";

  public static final String coloredVegaSaHandlingNaNMeasure = "[Measures].[Colored Vega Sa Handling NaN]";
  public static final String coloredVegaSaMeasure = "[Measures].[Colored Vega Sa]";

  public static final String notionalValueMeasure = "[Measures].[NotionalValue]";
  public static final String sizeMeasure = "[Measures].[Size]";
  public static final String sizeRawMeasure = "[Measures].[Size RAW]";
  public static final String putMeasure = "[Measures].[Put]";
  public static final String callMeasure = "[Measures].[Call]";
  public static final String conIdMeasure = "[Measures].[ConId]";
  public static final String frozenPriceRawMeasure = "[Measures].[FrozenPrice RAW]";
  public static final String priceTypeRawMeasure = "[Measures].[PriceType RAW]";
  public static final String varHolderMeasure = "[Measures].[VARHolder]";
  public static final String varHolderRawMeasure = "[Measures].[VARHolder RAW]";

  public static final String pnlConvHandlingNaNMeasure = "[Measures].[PnL Conv Handling NaN]";
  public static final String pnlConvShortHandlingNaNMeasure = "[Measures].[PnL Conv Short Handling NaN]";
  public static final String pnlConvLongHandlingNaNMeasure = "[Measures].[PnL Conv Long Handling NaN]";

  public static final String pnlConvMeasure = "[Measures].[PnL Conv]";
  public static final String pnlConvShortMeasure = "[Measures].[PnL Conv Short]";
  public static final String pnlConvLongMeasure = "[Measures].[PnL Conv Long]";

  public static final String pnlPercHandlingNaNMeasure = "[Measures].[PnLPerc Handling NaN]";
  public static final String pnlPercShortHandlingNaNMeasure = "[Measures].[PnLPerc Short Handling NaN]";
  public static final String pnlPercLongHandlingNaNMeasure = "[Measures].[PnLPerc Long Handling NaN]";

  public static final String pnlPercMeasure = "[Measures].[PnLPerc]";
  public static final String pnlPercShortMeasure = "[Measures].[PnLPerc Short]";
  public static final String pnlPercLongMeasure = "[Measures].[PnLPerc Long]";

  public static final String coloredPnlConvHandlingNaNMeasure = "[Measures].[Colored PnL Conv Handling NaN]";
  public static final String coloredPnlConvMeasure = "[Measures].[Colored PnL Conv]";

  public static final String pnlDayHandlingNaNMeasure = "[Measures].[PnL Day Handling NaN]";
  public static final String pnlDayShortHandlingNaNMeasure = "[Measures].[PnL Day Short Handling NaN]";
  public static final String pnlDayLongHandlingNaNMeasure = "[Measures].[PnL Day Long Handling NaN]";

  public static final String pnlDayMeasure = "[Measures].[PnL Day]";
  public static final String pnlDayShortMeasure = "[Measures].[PnL Day Short]";
  public static final String pnlDayLongMeasure = "[Measures].[PnL Day Long]";

  public static final String pnlRealizedHandlingNaNMeasure = "[Measures].[PnL Realized Handling NaN]";
  public static final String pnlRealizedShortHandlingNaNMeasure = "[Measures].[PnL Realized Short Handling NaN]";
  public static final String pnlRealizedLongHandlingNaNMeasure = "[Measures].[PnL Realized Long Handling NaN]";

  public static final String pnlRealizedMeasure = "[Measures].[PnL Realized]";
  public static final String pnlRealizedShortMeasure = "[Measures].[PnL Realized Short]";
  public static final String pnlRealizedLongMeasure = "[Measures].[PnL Realized Long]";

  public static final String pnlTotalHandlingNaNMeasure = "[Measures].[PnL Total Handling NaN]";
  public static final String pnlTotalShortHandlingNaNMeasure = "[Measures].[PnL Total Short Handling NaN]";
  public static final String pnlTotalLongHandlingNaNMeasure = "[Measures].[PnL Total Long Handling NaN]";

  public static final String pnlTotalMeasure = "[Measures].[PnL Total]";
  public static final String pnlTotalShortMeasure = "[Measures].[PnL Total Short]";
  public static final String pnlTotalLongMeasure = "[Measures].[PnL Total Long]";

  public static final String coloredThetaConvHandlingNaNMeasure = "[Measures].[Colored Theta Conv Handling NaN]";
  public static final String coloredThetaConvMeasure = "[Measures].[Colored Theta Conv]";

  public static final String coloredExposureConvHandlingNaNMeasure = "[Measures].[Colored Exposure Conv Handling NaN]";
  public static final String coloredExposureConvMeasure = "[Measures].[Colored Exposure Conv]";

  public static final String priceMeasure = "[Measures].[Price]";
  public static final String priceNumericMeasure = "[Measures].[Price Numeric]";

  public static final String modelPriceMeasure = "[Measures].[ModelPrice]";
  public static final String modelPriceNumericMeasure = "[Measures].[ModelPrice Numeric]";
  public static final String priceChangeMeasure = "[Measures].[PriceChange]";
  public static final String priceChangeNumericMeasure = "[Measures].[PriceChange Numeric]";
  public static final String priceChangePercMeasure = "[Measures].[PriceChangePerc]";
  public static final String priceChangePercNumericMeasure = "[Measures].[PriceChange Perc Numeric]";
  public static final String underPriceMeasure = "[Measures].[UnderPrice]";
  public static final String underPriceRawMeasure = "[Measures].[UnderPrice RAW]";
  public static final String primaryUnderPriceMeasure = "[Measures].[PrimaryUnderPrice]";
  public static final String primaryUnderPriceRawMeasure = "[Measures].[PrimaryUnderPrice RAW]";

  public static final String valueHandlingNaNMeasure = "[Measures].[Value Handling NaN]";
  public static final String valueMeasure = "[Measures].[Value]";

  public static final String valueGrossHandlingNaNMeasure = "[Measures].[Value Gross Handling NaN]";
  public static final String valueGrossMeasure = "[Measures].[Value Gross]";

  public static final String trackerFactorMeasure = "[Measures].[TrackerFactor]";
  public static final String correlationMeasure = "[Measures].[Correlation]";

  public static final String valueShortHandlingNaNMeasure = "[Measures].[Value Short Handling NaN]";
  public static final String valueShortMeasure = "[Measures].[Value Short]";

  public static final String valueLongHandlingNaNMeasure = "[Measures].[Value Long Handling NaN]";
  public static final String valueLongMeasure = "[Measures].[Value Long]";

  public static final String baseValueMeasure = "[Measures].[BaseValue]";
  public static final String scenValueMeasure = "[Measures].[ScenValue]";
  public static final String valueChgAbsMeasure = "[Measures].[ValueChgAbs]";

  public static final String avgPnlMeasure = "[Measures].[AvgPnL]";

  public static final String canDrillThroughHackMeasure = "[Measures].[CanDrillThroughHack]";

  public static final String cashContractMember = "[Contract].[All].[Cash]";

  public static final String equitiesCubeLabel = "Equities";
  public static final String bondsCubeLabel = "Bonds";

  public static final String portfolioCubeName = "PortfolioCube";
  public static final String varCubeName = "VarCube";
  public static final String marginCubeName = "MarginCube";

  /**
   * Filled in the static block by translation, so each keeps the text of the language active when
   * the class loaded.
   */
  public static final String totalCaption;
  public static final String allCaption;
  public static final String spotCaption;
  public static final String noneCaption;
  public static final String todayCaption;
  public static final String mostRecentCaption;
  public static final String allCategoriesCaption;
  public static final String allCurrenciesCaption;

  public static final String sectorErrorCaption = "SectorError";
  public static final String allExpiryBrokenText = "[All Expiry]]";

  /**
   * Read from UIManager in the static block; UIManager.getColor yields null when the look and feel
   * has no color under the key, and a later look-and-feel change is not picked up.
   */
  public static final Color tabForegroundColor;
  public static final Color tabUnselectedBackgroundColor;
  public static final Color tabSelectedBackgroundColor;
  public static final Color tabDisabledForegroundColor;
  public static final Color tabSelectedForegroundColor;

  /**
   * Fixed RGB colors created when the class loads; some share a value, such as redColor and
   * roseColor at (204, 0, 0), and since Color.equals compares the RGB and alpha values such pairs
   * compare equal.
   */
  public static final Color redColor = new Color(204, 0, 0);
  public static final Color pinkColor = new Color(255, 95, 148);
  public static final Color salmonColor = new Color(225, 125, 117);
  public static final Color lightSalmonColor = new Color(225, 177, 173);
  public static final Color peachColor = new Color(255, 204, 146);
  public static final Color grayColor = new Color(190, 190, 190);
  public static final Color lightGrayColor = new Color(221, 221, 221);
  public static final Color midGrayColor = new Color(179, 179, 179);
  public static final Color darkGrayColor = new Color(89, 89, 89);
  public static final Color mintColor = new Color(204, 255, 204);
  public static final Color lightGreenColor = new Color(153, 255, 153);
  public static final Color paleCyanColor = new Color(204, 255, 255);
  public static final Color lightBlueColor = new Color(153, 204, 255);
  public static final Color paleYellowColor = new Color(255, 255, 153);
  public static final Color lavenderColor = new Color(204, 153, 255);
  public static final Color paleGrayColor = new Color(229, 229, 229);
  public static final Color silverColor = new Color(204, 204, 204);
  public static final Color gray153Color = new Color(153, 153, 153);
  public static final Color dimGrayColor = new Color(102, 102, 102);
  public static final Color offWhiteColor = new Color(238, 238, 238);
  /**
   * Chosen in the static block from AppServices.isDarkTheme, once, so they keep the theme found at
   * class load.
   */
  public static final Color primaryNeutralColor;
  public static final Color secondaryNeutralColor;
  public static final Color darkGreenColor;

  public static final Color contrastColor = new Color(162, 14, 254);
  public static final Color purpleColor = new Color(187,108,5);
  public static final Color brownColor = new Color(153,153,255);
  public static final Color periwinkleColor = new Color(255,153,153);
  public static final Color roseColor = new Color(204, 0, 0);
  public static final Color alertRedColor = new Color(0, 153, 0);
  public static final Color greenColor = Color.WHITE;
  public static final Color whiteColor = new Color(255, 204, 0);
  public static final Color goldColor = new Color(180, 0, 255);
  public static final Color violetColor = new Color(0, 100, 20);
  public static final Color blackColor = new Color(0, 0, 0);

  public static final Color brightRedColor = new Color(225, 0, 0);
  public static final Color blueColor = new Color(0, 0, 225);

  public static final Color hotPinkColor = new Color(255, 95, 148);
  public static final Color cornflowerColor = new Color(95, 148, 255);
  public static final Color orangeColor = new Color(255, 150, 10);
  public static final Color purpleVioletColor = new Color(150, 10, 255);

  public static final Color blushColor = new Color(255, 153, 204);
  public static final Color peachLightColor = new Color(255, 204, 153);
  public static final Color butterColor = new Color(255, 255, 153);

  /**
   * Assigned in the static block to fixed colors that don't depend on the theme: the three black
   * ones to Color.BLACK and secondaryPeachColor to peachLightColor.
   */
  public static final Color blackTextColor;
  public static final Color blackLabelColor;
  public static final Color blackValueColor;
  public static final Color secondaryPeachColor;

  public static final Color forestGreenColor = new Color(0, 100, 20);
  public static final Color whiteBackgroundColor;
  public static final Color warningRedColor = new Color(255, 50, 50);
  public static final Color lightRedColor = new Color(255, 180, 180);
  public static final Color khakiColor = new Color(210, 209, 183);
  public static final Color creamColor = new Color(239, 238, 210);

  public static final Color greenAltColor;
  public static final Color blackAltColor;
  public static final Color whiteAltColor;
  public static final Color paleCyanAliasColor;

  /**
   * A hex string rather than a Color; dd is 221 in each channel, the same value as lightGrayColor.
   */
  public static final String hoverGrayHex = "#dddddd";

  /**
   * Instruction, hint, error and label texts, all translated in the static block except
   * lowCashLevelHintText and tooManyOptionContractsMessage, which come from AppServices.
   */
  public static final String deltaPcInstructionText;
  public static final String deltaSpmInstructionText;
  public static final String gammaPcInstructionText;
  public static final String gammaSpmInstructionText;
  public static final String vegaSpmInstructionText;

  public static final String deltaNoneInstructionText;
  public static final String gammaNoneInstructionText;
  public static final String vegaNoneInstructionText;

  public static final String disabledGlobalRiskInstructionText;

  public static final String varCurrencyNoteText;

  public static final String odmVarServerErrorText;
  public static final String odmMarginSensServerErrorText;
  public static final String odmMarginServerErrorText;

  public static final String varNeedsPositionHintText;
  public static final String marginSensNeedsPositionHintText;
  public static final String emptyVarReportHintText;
  public static final String marginSensPortfolioTooLargeText;

  public static final String cannotInsertColumnDialogText;
  public static final String pfChangedVarReportHintText;
  public static final String pfChangedVarReportDashboardHintText;
  public static final String pfChangedMarginDashboardHintText;
  public static final String refreshVarReportHintText;
  public static final String addNewPositionHintText;
  public static final String lowCashLevelHintText;

  public static final String addOptionPortfolioOrderLabel;
  public static final String editOptionPortfolioOrderLabel;
  public static final String removeOptionPortfolioOrderLabel;
  public static final String openOptionPortfolioOrderLabel;

  public static final String addAlarmOrderTicketLabel;
  public static final String editAlarmOrderTicketLabel;
  public static final String removeAlarmOrderTicketLabel;

  /**
   * All three refer to the same translated string object.
   */
  public static final String ellipsisText;
  public static final String ellipsisTextAlt;
  public static final String ellipsisTextAltTwo;

  public static final String realLatestCurveLabel;
  public static final String whatifLatestCurveLabel;

  /**
   * Passed as the single argument when tooManyOptionContractsMessage is formatted, so changing it
   * also changes the number that message shows.
   */
  public static final int maxOptionContractCount = 200;
  public static final String tooManyOptionContractsMessage;

  public static final String closePriceLabel;
  /**
   * Message key passed to AppServices.formatMessage by getMultiplierDialogHeader.
   */
  private static final String multiplierDialogHeaderKey = "SVMultiplierDialogHeader";

  /**
   * Delta, Gamma and Vega, assigned last in the static block; getDefaultRiskMeasures hands out
   * this array itself.
   */
  private static final RiskMeasure[] defaultRiskMeasures;

  /**
   * Ten codes in one comma-separated string without spaces.
   */
  public static final String ibEntityCodes="IB-CAN,IB-CA,IB-IN,IB-AU,IBLLC-US,IB-UKL,IB-JP,IB-UK,IB-HK,THG";

  /**
   * Mutable static state set through setSharedIntArray; no copy is taken, so the stored array is
   * the caller's own instance.
   */
  private static int[] sharedIntArray;

  static {
    // Runs once when the class loads, in this order: asset type captions, palette and expiry
    // values, captions, tab colors, theme colors, texts, and finally the default risk measures.
    // Both aggregation enums read defaultRiskMeasures while building SA and SPM, so it must be
    // assigned before either enum initializes; no statement in this block touches those enums.
    final Map<AssetType, String> tempMap = new HashMap<>();
    tempMap.put(AssetType.BASKET, RiskNavLanguage.getInstance().translate("RiskNav.Basket"));
    tempMap.put(AssetType.BILL, RiskNavLanguage.getInstance().translate("RiskNav.Bills"));
    tempMap.put(AssetType.BOND, RiskNavLanguage.getInstance().translate("RiskNav.Bonds"));
    tempMap.put(AssetType.CASH, RiskNavLanguage.getInstance().translate("RiskNav.Cash"));
    tempMap.put(AssetType.CFD, RiskNavLanguage.getInstance().translate("RiskNav.Cfd"));
    tempMap.put(AssetType.COMMODITY, RiskNavLanguage.getInstance().translate("RiskNav.Commodities"));
    tempMap.put(AssetType.FUT, RiskNavLanguage.getInstance().translate("RiskNav.Futures"));
    tempMap.put(AssetType.IND, RiskNavLanguage.getInstance().translate("RiskNav.Indexes"));
    tempMap.put(AssetType.IOPT, RiskNavLanguage.getInstance().translate("RiskNav.StructuredProducts"));
    tempMap.put(AssetType.OPT, RiskNavLanguage.getInstance().translate("RiskNav.Options"));
    tempMap.put(AssetType.STK, RiskNavLanguage.getInstance().translate("RiskNav.Stocks"));
    tempMap.put(AssetType.FUND, RiskNavLanguage.getInstance().translate("RiskNav.Funds"));
    tempMap.put(AssetType.WAR, RiskNavLanguage.getInstance().translate("RiskNav.Warrants"));
    // Wrapped unmodifiable, so getAssetTypeName callers can't change the captions.
    assetTypeNames = Collections.unmodifiableMap(tempMap);

    useDarkPalette = Directory.getInstance().getIaAdapter().getGuiTools().isDarkPallet();

    perpetualExpiryLabel = Expiry.PERPETUAL.print(1, "-");
    perpetualExpiryName = RiskNavLanguage.getInstance().translate("RiskNav.PerpetualExpiryName");

    contractsDimensionName = Dimension.CONTRACTS.getDimensionName();

    // Each caption is translated by key under the "RiskNav." prefix and kept unchanged for the
    // lifetime of the class.
    totalCaption = RiskNavLanguage.getInstance().translate("RiskNav.TOTAL");
    allCaption = RiskNavLanguage.getInstance().translate("RiskNav.ALL");
    spotCaption = RiskNavLanguage.getInstance().translate("RiskNav.Spot");
    noneCaption = RiskNavLanguage.getInstance().translate("RiskNav.None");
    todayCaption = RiskNavLanguage.getInstance().translate("RiskNav.Today");
    mostRecentCaption = RiskNavLanguage.getInstance().translate("RiskNav.MostRecent");
    allCategoriesCaption = RiskNavLanguage.getInstance().translate("RiskNav.AllCategories");
    allCurrenciesCaption = RiskNavLanguage.getInstance().translate("RiskNav.AllCurrencies");

    // The two backgrounds use HighglightedTabbedPane keys and the rest TabbedPane keys; a key the
    // look and feel lacks leaves its field null.
    tabForegroundColor = UIManager.getColor("TabbedPane.foreground");
    tabUnselectedBackgroundColor = UIManager.getColor("HighglightedTabbedPane.unselectedBackground");
    setSharedIntArray(null);
    tabSelectedBackgroundColor = UIManager.getColor("HighglightedTabbedPane.selectedBackground");
    tabDisabledForegroundColor = UIManager.getColor("TabbedPane.disabledForeground");
    tabSelectedForegroundColor = UIManager.getColor("TabbedPane.selectedForeground");

    // With the dark theme primaryNeutralColor is darkGrayColor (89, 89, 89), secondaryNeutralColor
    // lightGrayColor (221, 221, 221) and darkGreenColor white; with the light theme they are
    // silverColor, darkGrayColor and black.
    primaryNeutralColor = (AppServices.isDarkTheme())? darkGrayColor : silverColor;
    secondaryNeutralColor = (AppServices.isDarkTheme())? lightGrayColor : darkGrayColor;
    darkGreenColor = (AppServices.isDarkTheme())? Color.WHITE: Color.BLACK;

    blackTextColor  = Color.BLACK;
    blackLabelColor = Color.BLACK;
    blackValueColor= Color.BLACK;

    secondaryPeachColor = peachLightColor;

    whiteBackgroundColor = Color.WHITE;

    greenAltColor = new Color(0, 153, 0);
    blackAltColor = Color.BLACK;
    whiteAltColor = Color.WHITE;

    paleCyanAliasColor = paleCyanColor;

    // Instruction texts per greek and method: Pc and Spm variants where they exist, then a None
    // variant for each of the three greeks.
    deltaPcInstructionText = RiskNavLanguage.getInstance().translate("RiskNav.InstructionDeltaPc");
    deltaSpmInstructionText = RiskNavLanguage.getInstance().translate("RiskNav.InstructionDeltaSpm");
    gammaPcInstructionText = RiskNavLanguage.getInstance().translate("RiskNav.InstructionGammaPc");
    gammaSpmInstructionText = RiskNavLanguage.getInstance().translate("RiskNav.InstructionGammaSpm");
    vegaSpmInstructionText = RiskNavLanguage.getInstance().translate("RiskNav.InstructionVegaSpm");

    deltaNoneInstructionText = RiskNavLanguage.getInstance().translate("RiskNav.InstructionDeltaNone");
    gammaNoneInstructionText = RiskNavLanguage.getInstance().translate("RiskNav.InstructionGammaNone");
    vegaNoneInstructionText = RiskNavLanguage.getInstance().translate("RiskNav.InstructionVegaNone");

    disabledGlobalRiskInstructionText = RiskNavLanguage.getInstance().translate("RiskNav.InstructionDisabledGlobalRisk");

    varCurrencyNoteText = RiskNavLanguage.getInstance().translate("RiskNav.NoteVarCurrency");

    odmVarServerErrorText = RiskNavLanguage.getInstance().translate("RiskNav.ServerErrorOdmVar");
    odmMarginSensServerErrorText = RiskNavLanguage.getInstance().translate("RiskNav.ServerErrorOdmMarginSens");
    odmMarginServerErrorText = RiskNavLanguage.getInstance().translate("RiskNav.ServerErrorOdmMargin");

    varNeedsPositionHintText = RiskNavLanguage.getInstance().translate("RiskNav.VarNeedsPositionHint");
    marginSensNeedsPositionHintText = RiskNavLanguage.getInstance().translate("RiskNav.MarginSensNeedsPositionHint");
    emptyVarReportHintText = RiskNavLanguage.getInstance().translate("RiskNav.EmptyVarReportHint");
    marginSensPortfolioTooLargeText = RiskNavLanguage.getInstance().translate("RiskNav.MarginSensitivityPortfolioTooLarge");

    cannotInsertColumnDialogText = RiskNavLanguage.getInstance().translate("RiskNav.CannotInsertColumnDialogSimple");
    pfChangedVarReportHintText = RiskNavLanguage.getInstance().translate("RiskNav.HintPfChangedVarReport");
    pfChangedVarReportDashboardHintText = RiskNavLanguage.getInstance().translate("RiskNav.HintPfChangedVarReportDashboard");
    pfChangedMarginDashboardHintText = RiskNavLanguage.getInstance().translate("RiskNav.HintPfChangedMarginReportDashboard");
    refreshVarReportHintText = RiskNavLanguage.getInstance().translate("RiskNav.HintRefreshVarReport");
    addNewPositionHintText = RiskNavLanguage.getInstance().translate("RiskNav.HintAddNewPosition");
    // Unlike its neighbours this hint comes from AppServices.getMessage, keyed without the RiskNav
    // prefix.
    lowCashLevelHintText = AppServices.getMessage("HintLowCashLevel");

    addOptionPortfolioOrderLabel = RiskNavLanguage.getInstance().translate("RiskNav.AddOptionPortfolioOrder");
    editOptionPortfolioOrderLabel = RiskNavLanguage.getInstance().translate("RiskNav.EditOptionPortfolioOrder");
    removeOptionPortfolioOrderLabel = RiskNavLanguage.getInstance().translate("RiskNav.RemoveOptionPortfolioOrder");
    openOptionPortfolioOrderLabel = RiskNavLanguage.getInstance().translate("RiskNav.OpenOptionPortfolioOrder");

    addAlarmOrderTicketLabel = RiskNavLanguage.getInstance().translate("RiskNav.AddAlarmOrderTicket");
    editAlarmOrderTicketLabel = RiskNavLanguage.getInstance().translate("RiskNav.EditAlarmOrderTicket");
    removeAlarmOrderTicketLabel = RiskNavLanguage.getInstance().translate("RiskNav.RemoveAlarmOrderTicket");

    ellipsisText = RiskNavLanguage.getInstance().translate("Pivot.Ellipsis");
    ellipsisTextAlt = ellipsisText;
    ellipsisTextAltTwo = ellipsisText;

    realLatestCurveLabel = RiskNavLanguage.getInstance().translate("RiskNav.ColorRealLatestCurve");
    whatifLatestCurveLabel = RiskNavLanguage.getInstance().translate("RiskNav.ColorWhatifLatestCurve");

    // The count goes in as the single format argument, so the text carries 200.
    tooManyOptionContractsMessage = AppServices.formatMessage("TooManyOptionContracts",
        new Object[] {maxOptionContractCount});
    closePriceLabel = RiskNavLanguage.getInstance().translate("RiskNav.ClosePrice");
    // Order Delta, Gamma, Vega; isGreekAggregationMethodSupported and the SA and SPM measure sets
    // of both enums are built from exactly these three.
    defaultRiskMeasures = new RiskMeasure[] {
            RiskMeasure.Delta, RiskMeasure.Gamma, RiskMeasure.Vega };
  }

  /**
   * Returns null for a type outside the thirteen mapped ones, and for a null key, since
   * HashMap.get accepts null.
   */
  public static String getAssetTypeName(AssetType assetType) {
    return assetTypeNames.get(assetType);
  }

  /**
   * Builds a new 24-entry array on every call, so a caller may reorder or change its copy without
   * affecting others; the entries run from "AAA" to "P" in this fixed order.
   */
  public static String[] getBondRatingScale() {
    return new String[] {
        "AAA", "AA1", "AA2", "AA3", "A1", "A2", "A3",
        "BAA1", "BAA2", "BAA3", "BA1", "BA2", "BA3",
        "B1", "B2", "B3", "CAA1", "CAA2", "CAA3", "CA",
        "C", "WR", "NR", "P"};
  }

  /**
   * Joins the position's label and its related position's label with " - ", e.g. "A" and "B" give
   * "A - B"; getRelatedPosition must not return null, and a null label prints as "null" through
   * string concatenation.
   */
  public static String getPositionLabel(ContractPosition position) {
    return "" + position.getLabel() + " - " +
        position.getRelatedPosition().getLabel();
  }

  /**
   * Passes three arguments to the message format in this order: the multiplier, then the
   * description of the position, then that of its related position, each built by
   * describePosition.
   */
  public static String getMultiplierDialogHeader(ContractPosition pos, int mult) {
    final String pos1Descr = describePosition(pos);
    final String pos2Descr = describePosition(pos.getRelatedPosition());

    return AppServices.formatMessage(multiplierDialogHeaderKey,
        new Object[] {mult, pos1Descr, pos2Descr});
  }

  /**
   * Label followed by the formatted price in square brackets, e.g. a label "X" whose price formats
   * as "1.50" gives "X [1.50]".
   */
  private static String describePosition(ContractPosition position) {
    return position.getLabel()
        + " [" + position.formatValue(position.getPrice()) + "]";
  }

  /**
   * With a null state from AppServices the result is the value clamped into min..max: (300, 0,
   * 255) returns 255 early, (-5, 0, 255) falls below bound = min and returns 0, and (100, 0, 255)
   * returns 100.
   */
  public static int selectIntInRange(int current, int min, int max) {
    final int[] helperArray = AppServices.getIntArrayState();
    int bound = max;

    if (helperArray == null) {
      if (current > max) {
        return max;
      }
      bound = min;
    }

    return (current < bound) ? min : current;
  }

  /**
   * The product is cast to int, which truncates toward zero, before the range check; e.g. in 200
   * with a multiplier of 1.5 gives 300, which selectIntInRange brings down to 255 when the state
   * is null. channel must be a valid index into multipliers or the array access throws.
   */
  public static int scaleColorChannel(int in, int channel, float[] multipliers) {
    return selectIntInRange((int) (in * multipliers[channel]), 0, 255);
  }

  /**
   * Picks between the two single-argument lookups, e.g. (SA, true) gives "[Measures].[Delta Sa
   * Handling NaN]" and (SA, false) gives "[Measures].[Delta Sa]".
   */
  public static String getDeltaMeasureName(GreekAggregationMethod method, boolean handlingNaN) {
    return handlingNaN ? getDeltaHandlingNaNMeasureName(method) : getDeltaMeasureName(method);
  }

  /**
   * method must be non-null, as a switch on a null enum throws NullPointerException; NONE falls to
   * the default and yields the plain delta name, and BW maps to the Spm Beta measure.
   */
  public static String getDeltaMeasureName(GreekAggregationMethod method) {
    switch (method) {
    case PC:
      return deltaPcMeasure;
    case SA:
      return deltaSaMeasure;
    case SPM:
      return deltaSpmMeasure;
    case BW:
      return deltaSpmBetaMeasure;
    case RW:
      return deltaRefWeightedMeasure;
    default:
      return deltaMeasure;
    }
  }

  /**
   * Mirrors getDeltaMeasureName case for case, returning the Handling NaN name of each pair.
   */
  public static String getDeltaHandlingNaNMeasureName(GreekAggregationMethod method) {
    switch(method) {
    case PC:
      return deltaPcHandlingNaNMeasure;
    case SA:
      return deltaSaHandlingNaNMeasure;
    case SPM:
      return deltaSpmHandlingNaNMeasure;
    case BW:
      return deltaSpmBetaHandlingNaNMeasure;
    case RW:
      return deltaRefWeightedHandlingNaNMeasure;
    default:
      return deltaHandlingNaNMeasure;
    }
  }

  /**
   * RW has no gamma variant of its own and shares the default with NONE, so both yield the plain
   * gamma name.
   */
  public static String getGammaMeasureName(GreekAggregationMethod method) {
    switch(method) {
    case PC:
      return gammaPcMeasure;
    case SA:
      return gammaSaMeasure;
    case SPM:
      return gammaSpmMeasure;
    case BW:
      return gammaSpmBetaMeasure;
    case RW:
    default:
      return gammaMeasure;
    }
  }

  /**
   * Same mapping as getGammaMeasureName, with the Handling NaN names.
   */
  public static String getGammaHandlingNaNMeasureName(GreekAggregationMethod method) {
    switch(method) {
    case PC:
      return gammaPcHandlingNaNMeasure;
    case SA:
      return gammaSaHandlingNaNMeasure;
    case SPM:
      return gammaSpmHandlingNaNMeasure;
    case BW:
      return gammaSpmBetaHandlingNaNMeasure;
    case RW:
    default:
      return gammaHandlingNaNMeasure;
    }
  }

  /**
   * Only SA and SPM have their own vega names; PC, BW, RW and NONE all return the plain vega
   * measure.
   */
  public static String getVegaMeasureName(GreekAggregationMethod method) {
    switch(method) {
    case SA:
      return vegaSaMeasure;
    case SPM:
      return vegaSpmMeasure;
    case PC:
    case BW:
    case RW:
    default:
      return vegaMeasure;
    }
  }

  /**
   * Handling NaN counterpart of getVegaMeasureName with the same split: own names for SA and SPM,
   * the plain name for all else.
   */
  public static String getVegaHandlingNaNMeasureName(GreekAggregationMethod method) {
    switch(method) {
    case SA:
      return vegaSaHandlingNaNMeasure;
    case SPM:
      return vegaSpmHandlingNaNMeasure;
    case PC:
    case BW:
    case RW:
    default:
      return vegaHandlingNaNMeasure;
    }
  }

  /**
   * Calls equals on the constants, so a null name returns false rather than throwing.
   */
  public static boolean isDefaultPortfolioName(String name) {
    final int[] helperArray = AppServices.getIntArrayState();
    // myPortfolioName is tested whatever the state; the other three names count only when the
    // state is null.
    boolean isKnownName = myPortfolioName.equals(name);

    if (helperArray == null) {
      // The away and DVP names are matched exactly against the fixed names.
      isKnownName = isKnownName
          || multiAccountPortfolioName.equals(name)
          || awayPortfolioName.equals(name)
          || dvpPortfolioName.equals(name);
    }

    return isKnownName;
  }

  /**
   * With a null state and a null category the result is the translated "RiskNav.Portfolio"
   * caption; in every other case tabCategory must be non-null, because its getCaption is called.
   */
  public static String getTabCategoryCaption(TabCategory tabCategory) {
    final int[] helperArray = AppServices.getIntArrayState();
    String result;

    if (helperArray == null && tabCategory == null) {
      result = RiskNavLanguage.getInstance().translate("RiskNav.Portfolio");
    } else {
      result = tabCategory.getCaption();
    }

    return result;
  }

  /**
   * ABSOLUTE_OFFSET, PERCENTAGE_OFFSET and EXPLICIT_VALUE get short translated captions; any other
   * scenario type gives the empty string, and a null type throws NullPointerException from the
   * switch.
   */
  public static String getScenarioTypeShortCaption(ScenarioType scenType) {
    final String result;

    switch(scenType) {
	    case ABSOLUTE_OFFSET:
	      result = RiskNavLanguage.getInstance().translate("RiskNav.ChangeShort");
	    break;
	    case PERCENTAGE_OFFSET:
	      result = RiskNavLanguage.getInstance().translate("RiskNav.ChangePercentShort");
	    break;
	    case EXPLICIT_VALUE:
	      result = RiskNavLanguage.getInstance().translate("RiskNav.ExplicitValueShort");
	    break;
	    default:
	      result = "";
    }

    return result;
  }

  /**
   * Package-private and returns the array itself, not a copy: writing into it would change what
   * isGreekAggregationMethodSupported and ALL_MEASURES report, while the enums' per-constant sets,
   * copied into HashSets at construction, stay as built.
   */
  static RiskMeasure[] getDefaultRiskMeasures() {
    return defaultRiskMeasures;
  }

  /**
   * Stores the given reference as is; passing null clears it, as the static block does.
   */
  public static void setSharedIntArray(int[] values) {
    sharedIntArray = values;
  }

  /**
   * Returns the stored instance, so changes made through it are seen by every holder of the array.
   */
  public static int[] getSharedIntArray() {
    return sharedIntArray;
  }

	// ---- members used by the callers of the other part

	private static final Map<Contract.AssetType, String> assetTypeCaptions;
	static {
		// Runs after every field declared above it, in textual order. Messages is written out in
		// full because inside this class the simple name Messages means the nested enum
		// RiskNavConstants.Messages.
		final Map<Contract.AssetType, String> map = new HashMap<Contract.AssetType, String>();
		map.put(Contract.AssetType.BASKET, com.solvirix.riskNav.util.Messages.translate("Basket"));
		map.put(Contract.AssetType.BILL, com.solvirix.riskNav.util.Messages.translate("Bills"));
		map.put(Contract.AssetType.BOND, com.solvirix.riskNav.util.Messages.translate("Bonds"));
		map.put(Contract.AssetType.CASH, com.solvirix.riskNav.util.Messages.translate("Cash"));
		map.put(Contract.AssetType.CFD, com.solvirix.riskNav.util.Messages.translate("Cfd"));
		map.put(Contract.AssetType.COMMODITY, com.solvirix.riskNav.util.Messages.translate("Commodities"));
		map.put(Contract.AssetType.FUT, com.solvirix.riskNav.util.Messages.translate("Futures"));
		map.put(Contract.AssetType.IND, com.solvirix.riskNav.util.Messages.translate("Indexes"));
		map.put(Contract.AssetType.IOPT, com.solvirix.riskNav.util.Messages.translate("StructuredProducts"));
		map.put(Contract.AssetType.OPT, com.solvirix.riskNav.util.Messages.translate("Options"));
		map.put(Contract.AssetType.STK, com.solvirix.riskNav.util.Messages.translate("Stocks"));
		map.put(Contract.AssetType.FUND, com.solvirix.riskNav.util.Messages.translate("Funds"));
		map.put(Contract.AssetType.WAR, com.solvirix.riskNav.util.Messages.translate("Warrants"));
		assetTypeCaptions = Collections.unmodifiableMap(map);
	}

	/**
	 * Same null rules as getAssetTypeName: an unmapped type or a null key gives null.
	 */
	public static String getAssetTypeCaption(Contract.AssetType key) {
		return assetTypeCaptions.get(key);
	}
	
	/**
	 * Computed by the same call as perpetualExpiryLabel, so the two hold equal strings.
	 */
	public static final String perpetualExpiry = Expiry.PERPETUAL.print(1, "-");

	/**
	 * Each measure* name equals the string of a measure constant above, e.g. measureDeltaSa equals
	 * deltaSaMeasure, so comparing either with equals gives the same answer.
	 */
	public static final String measureDelta = "[Measures].[Delta]";

	public static final String measureDeltaPc = "[Measures].[Delta Pc]";
	
	public static final String measureDeltaSpm = "[Measures].[Delta Spm]";

	public static final String measureDeltaSa = "[Measures].[Delta Sa]";

	public static final String measureDeltaSpmBeta = "[Measures].[Delta Spm Beta]";
	
	public static final String measureDeltaRefWeighted = "[Measures].[Delta RefWeighted]";

	public static final String measureGamma = "[Measures].[Gamma]";

	public static final String measureGammaPc = "[Measures].[Gamma Pc]";
	
	public static final String measureGammaSpm = "[Measures].[Gamma Spm]";

	public static final String measureGammaSa = "[Measures].[Gamma Sa]";

	public static final String measureGammaSpmBeta = "[Measures].[Gamma Spm Beta]";

	/**
	 * Translated through the util Messages class when this initializer runs, after the first
	 * static block has finished.
	 */
	public static final String totalLabel = com.solvirix.riskNav.util.Messages.translate("TOTAL");

	public static final String allLabel = com.solvirix.riskNav.util.Messages.translate("ALL");

	public static final String spotLabel = com.solvirix.riskNav.util.Messages.translate("Spot");
	
	public static final String todayLabel = com.solvirix.riskNav.util.Messages.translate("Today");
	
	public static final String mostRecentLabel = com.solvirix.riskNav.util.Messages.translate("MostRecent");
	
	public static final String allCurrenciesLabel = com.solvirix.riskNav.util.Messages.translate("AllCurrencies");
	
	/**
	 * Read from UIManager once, with the same key as tabDisabledForegroundColor, and null if the
	 * look and feel has no color under it.
	 */
	public static final Color colorTabDisabledForeground = UIManager.getColor("TabbedPane.disabledForeground");
	
	/**
	 * Fixed RGB colors; several repeat values from the palette above, e.g. colorRed and redColor
	 * are both (204, 0, 0).
	 */
	public static final Color colorRed = new Color(204, 0, 0);

	public static final Color colorPink = new Color(255, 95, 148);

	public static final Color colorSalmon = new Color(225, 125, 117);

	public static final Color colorLightSalmon = new Color(225, 177, 173);

	public static final Color colorPeach = new Color(255, 204, 146);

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
	 * Refers to the same Color object as colorOrangeLight, which must stay declared above it
	 * because an initializer may read a static field by simple name only after its declaration.
	 */
	public static final Color colorOrangeLightAlias = colorOrangeLight;

	public static final Color colorDarkGreenAlt = new Color(0, 100, 20);

	public static final Color colorWhiteAlt = Color.WHITE;

	public static final Color colorRed50 = new Color(255, 50, 50);

	public static final Color colorRedLight = new Color(255, 180, 180);

	public static final Color colorCream = new Color(239,238,210);

	public static final Color colorGreenAlt = new Color(0,153,0);

	public static final Color colorBlackAltThree = Color.BLACK;

	public static final Color colorWhiteAltTwo = Color.WHITE;

	public static final Color colorCyanAlias = colorCyan;
	
	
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
	 * Mutable title held for the whole class; null until setCurrentTitle is first called, after
	 * which getCurrentTitle returns whatever was set last.
	 */
	private static String currentTitle;
	
	public static void setCurrentTitle(String title) {
		currentTitle = title;
	}
	
	public static String getCurrentTitle() {
		return currentTitle;
	}
	
	/** Message of the Reg T refusal of a brief margin request (OnDemandQueryManager2) */
	public static final String illegalAccountTypeMessage = DialogFactory.translate("IllegalAccountTypeMessage");
	/** This is the DELTA "None" instruction in risk nav */
	public static final String deltaNoneInstruction = DialogFactory.translate("InstructionDeltaNone");

	/** This is the GAMMA "None" instruction in risk nav */
	public static final String gammaNoneInstruction = DialogFactory.translate("InstructionGammaNone");

	/** This is the VEGA "None" instruction in risk nav */
	public static final String vegaNoneInstruction = DialogFactory.translate("InstructionVegaNone");

	/** This is the disabled global risk tab instruction in risk nav */
	public static final String disabledGlobalRiskInstruction = DialogFactory.translate("InstructionDisabledGlobalRisk");
	/**
	 * Translated through DialogFactory when the initializer runs, like the instruction texts
	 * above.
	 */
	public static final String noteVarCurrency = DialogFactory.translate("NoteVarCurrency");
	public static final String serverErrorOdmVar = DialogFactory.translate("ServerErrorOdmVar");

	public static final String marginSensNeedsPositionHint = DialogFactory.translate("MarginSensNeedsPositionHint");

	public static final String cannotInsertColumnDialog = DialogFactory.translate("CannotInsertColumnDialogSimple");


	public static final String hintPfChangedVarReport = DialogFactory.translate("HintPfChangedVarReport");

	/** Hint to add a new position */
	public static final String hintAddNewPosition = DialogFactory.translate("HintAddNewPosition");

	/**
	 * Translated by RiskNavLanguage with the same key as ellipsisText.
	 */
	public static final String pivotEllipsis = RiskNavLanguage.getInstance().translate("Pivot.Ellipsis");
	
	// limits the value to the range min..max
	public static int clampToRange(int value, int min, int max) {
		
		// Checks max first: (300, 0, 255) gives 255, (-4, 0, 255) gives 0, and (7, 10, 5) gives 5
		// because the max test matches before min is looked at.
		if (value > max)
			value = max;
		else if (value < min)
			value = min;
		return value;
	}
	
	/**
	 * Same mapping as getDeltaMeasureName through the measure* names, which hold the same strings;
	 * a null method throws from the switch.
	 */
	public static String getDeltaMeasure(RiskNavConstants.GreekAggregationMethod method) {
		switch (method) {
		case SA: return measureDeltaSa;
		case PC: return measureDeltaPc;
		case SPM: return measureDeltaSpm;
		case BW: return measureDeltaSpmBeta;
		case RW: return measureDeltaRefWeighted;
		default: return measureDelta;
		}
	}

	/**
	 * RW and NONE both fall to the default and give the plain gamma measure, as in
	 * getGammaMeasureName.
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
	 * Delegates unchanged, so the same three types get captions and all others the empty string.
	 */
	public static String getScenarioTypeCaption(final ScenarioType type) {
		return getScenarioTypeShortCaption(type);
	}

	/**
	 * The tabs of the risk navigator: the product categories and the portfolio-wide reports.
	 */
	public enum TabCategory {
		/**
		 * Declaration order matters: VALUES, DEFAULT_TAB_ORDER and getRegularGuiIndex all follow
		 * it, so inserting or moving a constant shifts tab indexes and can move where
		 * DEFAULT_TAB_ORDER is cut.
		 */
		Equity("Equity"),
		Bond("Bond"),
		Commodity("Commodity"),
		Forex("Forex"),
		MoneyMarket("MoneyMarket"),
		VolatilityProducts("VolatilityProducts"),
		MarginNotes("MarginNotes"),
		StructuredProducts("StructuredProducts"),
		MarginSensitivity("MarginSensitivity"),
		VAR("VAR"),
		PnL("PnL"),
		ExposureFee("ExposureFee"),
		OptionHedge("OptionHedge"),
		AlarmLog("AlarmLog"),
		Blotter("Blotter"),
		AllProducts("AllProducts"),
		AllProductsMargin("AllProductsMargin");

		/**
		 * VALUES holds all seventeen constants in declaration order; DEFAULT_TAB_ORDER below is
		 * its view from Equity through ExposureFee, whose ordinal is 11, so subList(0, 12) yields
		 * twelve tabs and leaves out OptionHedge through AllProductsMargin.
		 */
		public static final List<TabCategory> VALUES = Collections.unmodifiableList(Arrays.asList(values()));

		/** The product tabs that show one product portfolio each. */
		public static final List<TabCategory> REGULAR_PRODUCT_PORTFOLIO_TABS = Collections.unmodifiableList(Arrays.asList(
				Equity, Bond, Commodity, Forex, MoneyMarket, VolatilityProducts, StructuredProducts));

		/** The tabs of the portfolio window, in their order. */
		public static final List<TabCategory> DEFAULT_TAB_ORDER = VALUES.subList(0, ExposureFee.ordinal() + 1);

		/**
		 * Key suffix used by getCaption; each key equals the constant's own name.
		 */
		private final String captionKey_;

		TabCategory(String captionKey) {
			captionKey_ = captionKey;
		}

		/**
		 * Translates "Tab." plus the key on every call, e.g. Equity asks for "Tab.Equity", so the
		 * caption follows whatever the translator returns at that moment.
		 */
		public String getCaption() {
			return com.solvirix.riskNav.util.Messages.translate("Tab." + captionKey_);
		}

		/**
		 * True for the seven tabs in REGULAR_PRODUCT_PORTFOLIO_TABS; isPortfolioReport,
		 * isOsaSupported, isComboPositionSupported and isScrollstateShouldBeReserved all derive
		 * from this one test.
		 */
		public boolean isRegularProductCategoryTab() {
			return REGULAR_PRODUCT_PORTFOLIO_TABS.contains(this);
		}

		/** A tab that reports on the whole portfolio rather than on one product category. */
		public boolean isPortfolioReport() {
			// The plain negation, so MarginNotes, AlarmLog, Blotter and the two AllProducts tabs
			// count as portfolio reports too.
			return !isRegularProductCategoryTab();
		}

		public boolean isOsaSupported() {
			return isRegularProductCategoryTab();
		}

		public boolean isComboPositionSupported() {
			return isRegularProductCategoryTab();
		}

		public boolean isScrollstateShouldBeReserved() {
			return isRegularProductCategoryTab();
		}

		/**
		 * Bond opens on the by-position report and the four report tabs on their own ids; every
		 * other tab, AlarmLog and Blotter included, falls to RISK_BY_UNDERLYING.
		 */
		public ReportId getDefaultReportId() {
			switch (this) {
			case VAR: return ReportId.VAR_REPORT;
			case PnL: return ReportId.PNL;
			case MarginSensitivity: return ReportId.MARGIN_SENSITIVITY;
			case ExposureFee: return ReportId.PORTFOLIO;
			case Bond: return ReportId.RISK_BY_POSITION;
			default: return ReportId.RISK_BY_UNDERLYING;
			}
		}

		/** The index of the tab in the window's tab pane, which adds one tab per category in this order. */
		public int getRegularGuiIndex() {
			// Equals the ordinal, so Equity is 0 and ExposureFee 11; valid as a tab pane index
			// only while the pane holds one tab per category in declaration order.
			return ordinal();
		}

		/**
		 * The tabs whose measures hold the beta-weighted ones (Equity, the futures categories and
		 * volatility products); Bond and structured products have none.
		 */
		public boolean supportsBetaWeightedPortfolio() {
			// StructuredProducts is a regular product tab yet returns false here, as do Bond and
			// every report tab.
			switch (this) {
			case Equity:
			case Forex:
			case Commodity:
			case MoneyMarket:
			case VolatilityProducts:
				return true;
			default:
				return false;
			}
		}

		/** Bonds plot the portfolio values only; a tab without delta measures has no delta plot. */
		public Set<FilterBean.ScanPlotType> getSupportedPlotTypes() {
			// StructuredProducts, which has no beta-weighted portfolio, gets
			// ScanPlotType.noDelta(), while Equity gets all().
			if (this == Bond)
				return FilterBean.ScanPlotType.BONDS;
			return supportsBetaWeightedPortfolio() ? FilterBean.ScanPlotType.all() : FilterBean.ScanPlotType.noDelta();
		}

		/** The feed's product category of the tab; null for the tabs that have none. */
		public ProductPortfolioITF.ProductCategory toProductCategory() {
			// StructuredProducts maps to null like the report tabs, so a caller must handle null
			// even for some regular product tabs.
			switch (this) {
			case Equity: return ProductPortfolioITF.ProductCategory.Equity;
			case Bond: return ProductPortfolioITF.ProductCategory.Bond;
			case Commodity: return ProductPortfolioITF.ProductCategory.Commodity;
			case Forex: return ProductPortfolioITF.ProductCategory.Forex;
			case MoneyMarket: return ProductPortfolioITF.ProductCategory.MoneyMarket;
			case VolatilityProducts: return ProductPortfolioITF.ProductCategory.Volatility;
			default: return null;
			}
		}

		/**
		 * The tabs whose report is an OLAP pivot over the positions (the product tabs and PnL); the
		 * VaR, margin and exposure fee tabs show on-demand reports.
		 */
		public boolean hasOLAPRelatedMenuItems() {
			// Eight tabs answer true: the seven regular product tabs plus PnL.
			return isRegularProductCategoryTab() || this == PnL;
		}

		/** Whether the feature flags let the tab show. */
		public boolean isAllowed() {
			// Only four tabs depend on flags, and ExposureFee shows when either exposure fee flag
			// is on; FeatureFlags is asked on every call, unlike SUPPORTED_METHODS, which is fixed
			// at enum initialization.
			switch (this) {
			case Bond: return !FeatureFlags.isBondTabDisabled();
			case VolatilityProducts: return FeatureFlags.isVolatilityTabEnabled();
			case MarginNotes: return FeatureFlags.isMarginNotesEnabled();
			case ExposureFee: return FeatureFlags.isOnDemandExposureFeeEnabled() || FeatureFlags.isChargedExposureFeeEnabled();
			default: return true;
			}
		}

		/** The product tabs a check-risk session builds: all but volatility products. */
		public boolean isCheckRiskSupported() {
			// Six tabs qualify: the regular product tabs less VolatilityProducts.
			return isRegularProductCategoryTab() && this != VolatilityProducts;
		}
	}

	/**
	 * Fixed display captions that don't go through translation, e.g. R995 shows "99.5%".
	 */
	public enum Confidence {
		R95("95%"),
		R99("99%"),
		R995("99.5%");

		private final String caption_;
		Confidence(String caption) {
			caption_ = caption;
		}
		public String getCaption() {
			return caption_;
		}
	}

	public enum FrozenPriceState { LIVE, FROZEN, MIXED, UNSPECIFIED}

	public enum TabLayout{ DEFAULT, COMPACT, SIMPLE }

	/**
	 * Confirmation messages, each with a message id and a layer offset above
	 * OverLayPopup.LOWEST_OVERLAYER; the ids are all distinct, so fromMsgId finds at most one
	 * constant, while offsets may repeat, e.g. both translate-expired messages use 30.
	 */
	public enum Messages {

		CONFIRM_RISKNAV_PORTFOLIO_HEDGE(276, 48),

		CONFIRM_RISKNAV_WHATIF_TRADE(277, 49),

		/**
		 * The offset comes from AlarmBasePanel.ABANDON_LAYER; getRealLayer adds it only if it is
		 * greater than zero.
		 */
		CONFIRM_RISKNAV_ALARM_ABANDON(279, AlarmBasePanel.ABANDON_LAYER),

		RISKNAV_ALARM_DESCRIPTION(280, 4),

		CONFIRM_RISKNAV_DELETE_OPTION_PORTFOLIO_QUERY(300, 7),

		CONFIRM_RISKNAV_DELETE_ORDER_OF_ALARM(301, 10),

		CONFIRM_RISKNAV_OPTION_PORTFOLIO_ALARM_WITH_ORDER(302, 13),

		CONFIRM_RISKNAV_ORDER_ALARM_WITH_OPTION_PORTFOLIO(303, 16),

		RISKNAV_PREPOPULATE_NEW_WHATIF(332, 19),

		RESTORE_NOT_SAVED_PORTFOLIO(379, 50),

		CONFIRM_LIMITED_BETA_FOR_OPTIONS(382, 22),

		WARNING_WRONG_VIRTUALPF_FILEFORMAT(385, 51),

		ENABLE_BETA_WEIGHTED_PORTFOLIO(387, 25),

		REMOVE_BETA_RELATED_MEASURES(388, 28),

		RISKNAV_TRANSLATE_EXPIRED_WHATIF_POSITIONS(424, 30),

		RISKNAV_TRANSLATE_EXPIRED_REAL_POSITIONS(425, 30),

		LOW_CASH_WARNING_MESSAGE(437, 33),

		RISKNAV_VOLATILITY_CHECKBOX_INFO(469, 35),

		SAVE_WHATIF_PORTFOLIO(376, 55),

		ALLOW_VIRTUAL_TRADE(531, 57);

		private final int msgId_;

		private final int layerIndex_;

		private Messages(final int msgId, final int layerIndex) {
			msgId_ = msgId;
			layerIndex_ = layerIndex; 
		}

		public int getMessageId() {
			return msgId_;
		}

		/**
		 * A positive offset is added to the lowest overlay layer, zero or negative gives that
		 * layer itself; e.g. CONFIRM_RISKNAV_WHATIF_TRADE with 49 yields LOWEST_OVERLAYER + 49.
		 */
		public int getRealLayer() {
			return layerIndex_ > 0 ? OverLayPopup.LOWEST_OVERLAYER + layerIndex_ : OverLayPopup.LOWEST_OVERLAYER;
		}

		/**
		 * Linear search over the constants; returns null for an unknown id.
		 */
		static Messages fromMsgId(final int msgId) {
			return Arrays.stream(Messages.values())
					.filter(e -> e.msgId_ == msgId)
					.findAny()
					.orElse(null);
		}

		/**
		 * Same layer rule as getRealLayer, with an unknown id giving LOWEST_OVERLAYER: 277 yields
		 * LOWEST_OVERLAYER + 49, and an id matching no constant yields the base layer.
		 */
		static int getRealLayerforId(final int msgId) {
			Messages messages = fromMsgId(msgId);
			return messages == null ? OverLayPopup.LOWEST_OVERLAYER : messages.layerIndex_ > 0 ? OverLayPopup.LOWEST_OVERLAYER + messages.layerIndex_ : OverLayPopup.LOWEST_OVERLAYER;
		}

		/**
		 * Shows the message without a title.
		 */
		public static void createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(
				String twsText, Icon twsIcon, JFrame parent, Runnable yesCallback, Runnable noCallback
				, int msgId, Icon twsIconDisabled, JButton mainButton) {
			// Forwards to the overload below with title null, keeping every other argument.
			createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(null, twsText, twsIcon, parent, yesCallback, noCallback, msgId, twsIconDisabled, mainButton);
		}

		/**
		 * Shows the message as a modal overlay dialog whose answer can be saved in the global config.
		 *
		 * @param msgId id under which the chosen answer is saved, also selects the overlay layer
		 */
		public static void createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(String twsTitle, String twsText, Icon twsIcon, JFrame parent, Runnable yesCallback,
				Runnable noCallback, int msgId, Icon twsIconDisabled, JButton mainButton) {
			// Bundles title, text, icons and button into one LabeledIconButton, and the two
			// runnables into MessageCallbacks with its last two slots null.
			final LabeledIconButton toShow = new LabeledIconButton(twsTitle, twsText, twsIcon, twsIconDisabled,mainButton);
			final MessageCallbacks callbacks = new MessageCallbacks(yesCallback, noCallback, null, null);
			createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(msgId, parent, toShow, callbacks);
		}

		/**
		 * Builds and shows the dialog in this order: optional remember-choice text, content in
		 * label or plain text form by version, OK and optional cancel listeners, button texts and
		 * order, close icon, fonts, then display on the message's overlay layer.
		 */
		public static void createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(final int msgId, final JFrame parent, final LabeledIconButton toShow, final MessageCallbacks callbacks) {

			// An explicit no action decides the second button: without it there is no cancel
			// listener and no cancel text, and OK reads "OK" instead of "yes".
			final boolean doExplicitNoAction = MessageCallbacks.getNoAction(callbacks) != null;
			final IconEnabledContent contentCopy;

			String saveMyChoiceForThisRun = null;

			// saveMyChoiceForThisRun stays null when the flag is off, and the content receives
			// that null as its remember-choice text.
			final boolean rememberChoiceEnabled = FeatureFlags.isRememberChoiceEnabled();
			if(rememberChoiceEnabled) {
				saveMyChoiceForThisRun = doExplicitNoAction ? DialogFactory.translate("Remember_Msg") : DialogFactory.translate("Dont_show_this_again");
			}			

			// Wraps the text in the menu font size, then turns each newline into an HTML line
			// break so multi-line texts keep their breaks.
			String buttonText = MenuItemFactory.getInstance().wrapWithHtmlFontSize(LabeledIconButton.getText(toShow));
			buttonText = buttonText.replace("\n", "<br>");

			// Chooses the content form: with this version check met the text goes into a
			// width-limited JLabel and the content also gets the name and button of toShow;
			// otherwise the plain HTML string is passed.
			final boolean twsHasLabel = FeatureFlags.version.isAtLeast(1, 11, 12, true);

			if (twsHasLabel) {
				final JLabel textLabel = HtmlTools.createMaxWidthLabel(buttonText, MenuItemFactory.baseComponent.getFont(), parent);
				contentCopy = new IconEnabledContent(textLabel, LabeledIconButton.getIcon(toShow), saveMyChoiceForThisRun, MenuItemFactory.baseComponent, LabeledIconButton.getName(toShow), LabeledIconButton.getButton(toShow));
			} else {
				contentCopy = new IconEnabledContent(buttonText, LabeledIconButton.getIcon(toShow), saveMyChoiceForThisRun, MenuItemFactory.baseComponent);
			}

			// the cancel listener exists only when an explicit no action is given
			final ActionListener noActionRunnable = !doExplicitNoAction ? null : e -> {

				// Reads the no action when clicked and runs it before anything else in this
				// listener.
				final Runnable noAction = MessageCallbacks.getNoAction(callbacks);
				noAction.run();

				if (contentCopy.shouldSaveAction()) {
					// the choice is saved before the callback runs
					Directory.getInstance().getIaAdapter().saveMessageDefaultToGlobalConfig(msgId, Boolean.FALSE);
				}
				// Optional; a null no callback is skipped.
				final Runnable noCallback = MessageCallbacks.getNoCallback(callbacks);
				if (noCallback != null)
					noCallback.run();

			};

			// The OK listener mirrors the cancel one, saving Boolean.TRUE under msgId instead of
			// FALSE; the yes action must be non-null, since it is run unchecked.
			final DialogBuilder dialogBuilder = DialogFactory.createBuilder((BasicDialogContent) contentCopy, null, null, e -> {
				final Runnable yesAction = MessageCallbacks.getYesAction(callbacks);
				yesAction.run();

				if (contentCopy.shouldSaveAction()) {
					// the choice is saved before the callback runs
					Directory.getInstance().getIaAdapter().saveMessageDefaultToGlobalConfig(msgId, Boolean.TRUE);
				}
				final Runnable yesCallback = MessageCallbacks.getYesCallback(callbacks);
				if (yesCallback != null)
					yesCallback.run();

			}, noActionRunnable);
			dialogBuilder.okText(DialogFactory.translate(doExplicitNoAction ? "yes" : "OK"));
			if (doExplicitNoAction) {
				dialogBuilder.cancelText(DialogFactory.translate("no"));
			}
			// Button order is set to OK then CANCEL even when no cancel listener was given.
			final BasicDialog dialog = dialogBuilder.buttonOrder(new MappedButtonPanel.ButtonType[]{MappedButtonPanel.ButtonType.OK,
					MappedButtonPanel.ButtonType.CANCEL}).build(parent);

			// Set the icon on the flat dialog close button.
			if (LabeledIconButton.getButton(toShow) == null && LabeledIconButton.getDisabledIcon(toShow) != null) {

				((IconEnabledContent) dialog.getContentPanel()).getCloseIcon().setIcon(LabeledIconButton.getDisabledIcon(toShow));

			}else if (!twsHasLabel && LabeledIconButton.getButton(toShow) != null) {

				((IconEnabledContent) dialog.getContentPanel()).getCloseIcon().setIcon(LabeledIconButton.getButton(toShow).getIcon());
			}
			dialog.updateConfigurableFonts();

			// Newer versions show through createAndShowDialog with the default mode, older ones
			// through showFromDialog; both place the dialog on the layer getRealLayerforId gives
			// for msgId, the base layer for an unknown id.
			boolean updatedTws = FeatureFlags.version.isAtLeast(1, 11, 13, true);
			if(updatedTws) {
				OverLayPopup.createAndShowDialog(dialog, parent, getRealLayerforId(msgId)
						, DialogFactory.DEFAULT_MODE);
			} else {
				OverLayPopup.showFromDialog(dialog, parent, getRealLayerforId(msgId));
			}

		}
	}

	/**
	 * Inside RiskNavConstants the simple name GreekAggregationMethod resolves to this nested enum,
	 * not the top-level enum of the same name in this package, so every switch in this class uses
	 * these constants. Each constant carries a caption, an MDX suffix and the measures it applies
	 * to; NONE has an empty suffix and an empty measure set.
	 */
	public enum GreekAggregationMethod {
		NONE(com.solvirix.riskNav.util.Messages.translate("None"), ""),
		SA(com.solvirix.riskNav.util.Messages.translate("AggMethod.StraightAdd"), " Sa", getDefaultRiskMeasures()),
		PC(com.solvirix.riskNav.util.Messages.translate("AggMethod.PerfectColleration"), " Pc", RiskMeasure.Delta, RiskMeasure.Gamma),
		SPM(com.solvirix.riskNav.util.Messages.translate("AggMethod.SamePercentageMove"), " Spm", getDefaultRiskMeasures()),
		BW(com.solvirix.riskNav.util.Messages.translate("AggMethod.BetaWeighted"), "Bw", RiskMeasure.Delta, RiskMeasure.Gamma),
		RW(com.solvirix.riskNav.util.Messages.translate("AggMethod.ReferenceWeighted"), "Rw", RiskMeasure.Delta);

		private final String caption_;
		private final String mdxSuffix_;
		private final Set<RiskMeasure> supportedMeasures_;
		GreekAggregationMethod(final String caption, final String mdxSuffix, RiskMeasure... supportedMeasures) {
			caption_ = caption;
			mdxSuffix_ = mdxSuffix;
			// Copies the varargs into a HashSet, so changing the default measures array afterwards
			// doesn't alter a constant's set.
			supportedMeasures_ = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(supportedMeasures)));
		}

		public String getMdxSuffix() {
			return mdxSuffix_;
		}

		public String getCaption() {
			return caption_;
		}

		/** @return true for those method which require specification of reference contract */
		public boolean needsReferenceContract() {
			return NEEDS_REFERENCE_CONTRACT.contains(this);
		}

		// determines whether risk measure is compatible with this method 
		public boolean isRiskMeasureCompatible(RiskMeasure riskMeasure) {
			final int[] helperArray = AppServices.getIntArrayState();
			// With a null state NONE is compatible with any measure; otherwise the answer is set
			// membership, so NONE fails everything and BW accepts Delta and Gamma but not Vega.
			if (helperArray == null && this == NONE) {
				return true;
			}
			return supportedMeasures_.contains(riskMeasure);
		}

		public static boolean isGreekAggregationMethodSupported(RiskMeasure riskMeasure) {
			// Builds a list view over the default measures array on each call; true for Delta,
			// Gamma and Vega.
			return Arrays.asList(getDefaultRiskMeasures()).contains(riskMeasure);
		}


		// some methods require reference contract (beta)
		private static final Collection<GreekAggregationMethod> NEEDS_REFERENCE_CONTRACT 
				= Arrays.asList(BW, RW);

		// features flag disables some methods
		public static final Set<GreekAggregationMethod> SUPPORTED_METHODS = fillSupportedMethods();
		/**
		 * Runs once while the enum initializes, after all constants exist; e.g. with beta-weighted
		 * off and reference-weighted on it returns NONE, SA, PC, SPM and RW, and later flag
		 * changes leave that set as it is.
		 */
		private static Set<GreekAggregationMethod> fillSupportedMethods() {
			Set<GreekAggregationMethod> supported = EnumSet.allOf(GreekAggregationMethod.class);
			if (!FeatureFlags.isBetaWeightedEnabled()) {
				supported.remove(BW);
			}
			if(!FeatureFlags.isReferenceWeightedEnabled()) {
				supported.remove(RW);
			}
			return Collections.unmodifiableSet(supported);
		}

	}

	// ---- colours of the pivot cells, as the 001 cell renderers paint the same states

	/** Header cell of a selected row, and of an opened branch. */
	public static final Color BG_DEFAULT = gray153Color;
	/**
	 * These pivot cell colors alias the palette above, so they must stay below it: an initializer
	 * may read a static field by simple name only after its declaration.
	 */
	public static final Color BG_OPEN = midGrayColor;
	public static final Color BG_ISSUER_OPEN = silverColor;
	/** Cells of a row holding a measure alarm, a fired one, and the highlight of both. */
	public static final Color BG_MEASURE_ALERT = salmonColor;
	public static final Color BG_MEASURE_FIRED = lightSalmonColor;
	public static final Color MEASURE_ALERT_HIGHLIGHT = peachColor;
	public static final Color ALERT_FIRED_COLOR = redColor;
	public static final Color ALERT_FIRED_SELECTED_COLOR = pinkColor;
	/** Closed branches: negative and other values, plain and alternate shading. */
	public static final Color BG_NODE_NEG = paleCyanColor;
	public static final Color BG_NODE = mintColor;
	public static final Color BG_NODE_ALT_NEG = lightBlueColor;
	public static final Color BG_NODE_ALT = lightGreenColor;
	public static final Color BG_CONTRACT_PORTFOLIO = paleGrayColor;
	public static final Color BG_CONTRACT = offWhiteColor;
	public static final Color BG_BOND_SELECTED = darkGrayColor;
	public static final Color BG_BOND_TOP = dimGrayColor;
	/**
	 * NEGATIVE_BACKGROUND and POSITIVE_BACKGROUND reuse the palette colors of BG_NODE_NEG and
	 * BG_NODE, and the two selected variants those of the alternate shading.
	 */
	public static final Color NEGATIVE_BACKGROUND = paleCyanColor;
	public static final Color POSITIVE_BACKGROUND = mintColor;
	public static final Color NEGATIVE_SELECTED_BACKGROUND = lightBlueColor;
	public static final Color POSITIVE_SELECTED_BACKGROUND = lightGreenColor;
	/**
	 * CLOSED_BACKGROUND and colorMemberHighlight share silverColor with BG_ISSUER_OPEN.
	 */
	public static final Color CLOSED_BACKGROUND = silverColor;
	public static final Color LIGHT_HEADER_BACKGROUND = midGrayColor;
	public static final Color DARK_HEADER_BACKGROUND = gray153Color;
	public static final Color DARK_HEADER_SELECTED_BACKGROUND = darkGrayColor;
	public static final Color BAR_BACKGROUND = offWhiteColor;
	public static final Color colorMemberHighlight = silverColor;
	/** A margin value being edited, and a contract marked for the margin sensitivity. */
	public static final Color PREVIEW_FOREGROUND = blueColor;
	public static final Color MARKED_BACKGROUND = paleYellowColor;

	// ---- the status bar and the VaR panel

	/** Background of the status while the data is live, frozen in a snapshot, and on a report tab. */
	public static final Color LIVE_COLOR = colorDarkGreen;
	/**
	 * Through the color* fields LIVE_COLOR is (0, 153, 0) and SNAPSHOT_COLOR (204, 0, 0);
	 * REPORT_COLOR is the same object as colorOrangeLight.
	 */
	public static final Color SNAPSHOT_COLOR = colorDarkRed;
	public static final Color REPORT_COLOR = colorOrangeLightAlias;
	public static final Color STATUS_COLOR = Color.GRAY;
	public static final Color SUMMARY_BACKGROUND = colorGrey153b;
	public static final Color SUMMARY_TITLE_COLOR = Color.WHITE;
	public static final Color SUMMARY_VALUE_COLOR = Color.WHITE;
	/** Stands between the entries of the status line. */
	public static final String NOT_AVAILABLE = "|";
	public static final String notAvailableText = "N/A";
	public static final String EMPTY_VALUE = "-";
	/**
	 * The infinity sign, written as a Unicode escape.
	 */
	public static final String positiveInfinityLabel = "\u221e";
	/**
	 * Translated when the class loads, with a colon appended.
	 */
	public static final String VAR_LABEL = com.solvirix.riskNav.util.Messages.translate("VAR") + ":";
	public static final String SPOT_LABEL = com.solvirix.riskNav.util.Messages.translate("Spot");
	public static final String NO_OPEN_POSITIONS_TEXT = com.solvirix.riskNav.util.Messages.translate("VarNeedsPositionHint");
	/**
	 * Same key as NO_OPEN_POSITIONS_TEXT, so both read the same hint.
	 */
	public static final String WARNING_MESSAGE = com.solvirix.riskNav.util.Messages.translate("VarNeedsPositionHint");
	public static final String REFRESH_TEXT = com.solvirix.riskNav.util.Messages.translate("RefreshReport");
	public static final String NO_RESULT_TEXT = com.solvirix.riskNav.util.Messages.translate("NoResult");
	public static final String customScenarioStatus = com.solvirix.riskNav.util.Messages.translate("CustomScenario");
	/** The names the 002 VaR panel gives the same texts and color. */
	public static final String NO_POSITIONS_TEXT = NO_OPEN_POSITIONS_TEXT;
	/**
	 * Aliases: each refers to the same object as the field it is assigned from.
	 */
	public static final String REFRESHING_TEXT = REFRESH_TEXT;
	public static final String EMPTY_VALUE_TEXT = EMPTY_VALUE;
	public static final Color MESSAGE_COLOR = STATUS_COLOR;
	/** Shown by the VaR panel while its report is obsolete: the refresh icon. */
	public static final ImageIcon STATUS_ICON = IconRegistry.loadIcon(IconRegistry.REFRESH16_ICON);
	/** Warning over precalculated VaR results; $1 is replaced by the report's comment. */
	public static final String PRECALC_MESSAGE = com.solvirix.riskNav.util.Messages.translate("HintPrecalcVarReport");

	/** The contracts dimension, as the cell editors name it. */
	public static final String CONTRACT_DIMENSION = contractsDimensionName;
	/**
	 * Both contract dimension names alias contractsDimensionName, which the first static block has
	 * already set by the time these initializers run.
	 */
	public static final String CONTRACTS_DIMENSION = contractsDimensionName;

	/**
	 * getCaption and getTabTitle both delegate to getTabCategoryCaption, so the null-state and
	 * null-category rules there apply here too.
	 */
	public static String getCaption(TabCategory category) {
		return getTabCategoryCaption(category);
	}

	public static String getTabTitle(TabCategory category) {
		return getTabCategoryCaption(category);
	}

	/** The contract's label as the menus show it. */
	public static String formatLabel(TpsContract contract) {
		return contract.getLabel();
	}

	/** The delta and gamma measures read with their NaN markers (the raw values of the grid). */
	public static String getDeltaRawMeasure(GreekAggregationMethod method) {
		return getDeltaHandlingNaNMeasureName(method);
	}

	/**
	 * Gives the Handling NaN gamma name, e.g. RW yields "[Measures].[Gamma Handling NaN]".
	 */
	public static String getGammaRawMeasure(GreekAggregationMethod method) {
		return getGammaHandlingNaNMeasureName(method);
	}

	public static String getAggregatedMeasure(GreekAggregationMethod method, boolean handleNaN) {
		// Returns delta names only, whatever the method: (PC, false) gives "[Measures].[Delta
		// Pc]".
		return getDeltaMeasureName(method, handleNaN);
	}
}
