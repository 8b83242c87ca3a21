/*
 * Static helpers for on-demand margin requests. They turn server response text into HTML shown in
 * Swing message dialogs, parse margin-sensitivity responses and relay them to a ReportCallback,
 * and build MarginSensitivityRequest objects from a portfolio's positions using per-contract
 * overrides or default order sizes. They also switch the main view to the PnL tab while activating
 * the portfolio's base currency. The display methods build the HTML on the calling thread and
 * defer showing it through Messages.runLater with the report or missing-result tasks. The class
 * keeps no mutable state.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.ib.risknav.odm.briefmargin.BriefMarginUtils;
import com.ib.risknav.odm.briefmargin.MarginBean;
import com.ib.risknav.odm.briefmargin.MarginResponse;
import com.ib.risknav.var.ServerErrorException;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import psagg.PositionIf;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.JConQueryToolAdapterIf;

import riskfeed.api.ValueWithCurrencyITF;

public class OnDemandMarginUtils {
    
    /**
     * Key passed to Messages.format to fill the header with the maintenance and initial totals,
     * each followed by its currency.
     */
    private static final String headerTemplateKey = "MarginHeaderTemplate";

    /**
     * Null input shows a missing-result warning titled with title and returns. Otherwise the
     * parsed total margin, if there is one, heads the raw text.
     */
    public static void showMarginReportDialog(String responseStr, String title) {
        
        if (responseStr == null) {
            System.out.println("missing result!");
            Messages.runLater(new MissingResultDialogTask(title),-100);
            return;
        }
        
        BriefMarginReport response = null;
        try {
            response = BriefMarginUtils.getMarginBriefReport(responseStr);
        }
        catch (ServerErrorException e) {
            e.printStackTrace();
        }
        
        StringBuilder htmlText = new StringBuilder();
        htmlText.append("<html>");
        // A ServerErrorException leaves response null, so only the header is dropped and the raw
        // text is still shown.
        if (response != null) {
            MarginBean total = response.getTotalMargin();
            if (total != null) {
                NumberFormat nf = Messages.getFormatSettings().getInstanceOfNumberFormat();
                // Arguments in order are formatted maintenance, currency, formatted initial,
                // currency; the template decides their layout.
                htmlText.append(Messages.format(headerTemplateKey, new Object[] { nf.format(total.getMaintenance()), total.getCurrency(), nf.format(total.getInitial()), total.getCurrency() }));
            }
        }
        htmlText.append("<br><hr><br>");
        // Each newline gets a br tag so line breaks survive inside the HTML label, e.g. "a\nb"
        // becomes "a<br>\nb".
        htmlText.append(responseStr.replace("\n", "<br>\n"));
        htmlText.append("</html>");
        
        System.out.println(htmlText.toString());
        
        Messages.runLater(new ReportDialogTask(htmlText, title),-100);
    }

    /**
     * The parse result is discarded: a parse failure is only printed, and the raw text is shown
     * either way.
     */
    public static void showResponseDialog(MarginSensitivityRequest details, String resultText, String title) {
        if (resultText == null) {
            System.out.println("missing result!");
            Messages.runLater(new MissingResultPopupTask(title),-100);
            return;
        }
        
        try {
            MarginSensitivityParser.parse2(details, MarginResponse.create(false, resultText, false));
        }
        catch (ServerErrorException e) {
            e.printStackTrace();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        
        StringBuilder htmlText = new StringBuilder();
        htmlText.append("<html>");
        htmlText.append(resultText.replace("\n", "<br>\n"));
        htmlText.append("</html>");
        
        System.out.println(htmlText.toString());
        
        Messages.runLater(new ReportPopupTask(htmlText, title),-100);
    }

    /**
     * Routes a margin-sensitivity response to exactly one of canceler.onResult or
     * canceler.onError. Both exception types log a warning and send the same server-error text.
     */
    public static void handleMarginSensResponse(ReportCallback<MarginSensitivityRequest, MarginSensitivityParser> canceler, MarginSensitivityRequest details, String resultText) {
        MarginSensitivityParser parser = null;
        try {
            parser = MarginSensitivityParser.parse2(details, MarginResponse.create(false, resultText, false));
        }
        catch (ServerErrorException e) {
            LogWriter.Warn(OnDemandMarginUtils.class, "Rejected request", e.getLocalizedMessage());
            canceler.onError(details, RiskNavConstants.odmMarginSensServerErrorText);
            return;
        }
        catch (ParseException e) {
            LogWriter.Warn(OnDemandMarginUtils.class, "Illegal response", e.getLocalizedMessage());
            canceler.onError(details, RiskNavConstants.odmMarginSensServerErrorText);
            return;
        }
        // Logs the counts as "segments/infos", e.g. "12/30"; a null details is logged as
        // missingParams.
        LogWriter.Info(OnDemandMarginUtils.class, "OdMarginSensArrived", details != null ? details : "missingParams", parser.getSegmentContractCount() + "/" + parser.getInfoContractCount());
        canceler.onResult(details, parser);
    }

    /**
     * Fixed request with a base value of 1 and three hard-coded contract variations of +100, -100
     * and +42.
     */
    public static MarginSensitivityRequest buildDefaultSensitivityParams() {
        Map<ContractID, Double> conidVariation = new HashMap<ContractID, Double>();
        conidVariation.put(new ContractID(265598), new Double(100));
        conidVariation.put(new ContractID(14094), new Double(-100));
        conidVariation.put(new ContractID(5749), new Double(42));
        return new FixedMarginSensitivityRequest(Double.valueOf(1), conidVariation);
    }

    /**
     * amountToVary is checked by the assert only when assertions are enabled; a null otherwise
     * fails at doubleValue. With no overrides, forVaryBy varies every contract by the same amount;
     * otherwise create receives the overrides as doubles.
     */
    public static MarginSensitivityRequest createSensitivityParams(CategoryTabs riskData, Integer amountToVary, Map<ContractID, Integer> exceptionMap) {
        assert amountToVary != null;
        Map<ContractID, Double> exceptionMapd = convertToDoubleMap(exceptionMap);
        Double vd = amountToVary.doubleValue();
        return exceptionMapd == null ? MarginSensitivityRequest.forVaryBy(vd, riskData.groupContractsByIssuer()) : MarginSensitivityRequest.create(vd, exceptionMapd, riskData.groupContractsByIssuer());
    }

    private static Map<ContractID, Double> convertToDoubleMap(Map<ContractID, Integer> exceptionMap) {
        Map<ContractID, Double> exceptionMapd = null;
        // The empty statement makes null and empty input both return null, so
        // createSensitivityParams picks forVaryBy for either.
        if (exceptionMap == null || exceptionMap.isEmpty()) ;
        else {
            exceptionMapd = new HashMap<ContractID, Double>(exceptionMap.size());
            for (Map.Entry<ContractID, Integer> exceptionEntry : exceptionMap.entrySet()) {
                exceptionMapd.put(exceptionEntry.getKey(), exceptionEntry.getValue().doubleValue());
            }
        }
        return exceptionMapd;
    }

    /**
     * Uses default order sizes from the query tool adapter. If those are unavailable, every
     * position without an override falls back to 1.
     */
    public static MarginSensitivityRequest createSensitivityParamsWithDefaults(CategoryTabs riskData, Map<ContractID, Integer> exceptionMap) {
        assert riskData != null;
        return createPositionSensitivity(riskData, exceptionMap, loadDefaultOrderSizes());
    }

    /** Builds an arbitrary variation in position based on a given default order size for each asset type and specific exceptions. */
    public static MarginSensitivityRequest createPositionSensitivity(CategoryTabs riskData, Map<ContractID, Integer> exceptionMap, Map<AssetType, Integer> defaultOrderSizes) {
        assert riskData != null;
        Map<ContractID, Double> conidVariation = new HashMap<ContractID, Double>();
        // Cash positions are skipped. A repeated conid keeps a single map entry, holding the last
        // amount put.
        for (PositionIf position : riskData.collectPositions()) {
            if (isNonCashPosition(position)) {
                Double amount = getPositionSensitivity(position, defaultOrderSizes, exceptionMap);
                conidVariation.put(position.getConid(), amount);
            }
        }
        return MarginSensitivityRequest.forConidVariation(conidVariation, riskData.groupContractsByIssuer());
    }

    /**
     * Same as createSensitivityParams with amountToVary -1, so every contract without an override
     * is varied by -1.
     */
    public static MarginSensitivityRequest createReverseSensitivityParams(CategoryTabs riskData, Map<ContractID, Integer> exceptionMap) {
        Integer amountToVary = Integer.valueOf(-1);
        return createSensitivityParams(riskData, amountToVary, exceptionMap);
    }

    private static Double getPositionSensitivity(PositionIf pos, Map<AssetType, Integer> defaultAmounts, Map<ContractID, Integer> exceptionMap) {
        // An exceptionMap entry wins over the defaults; otherwise the default for the asset type
        // is used. A key present in exceptionMap but mapped to null yields 1, not the default.
        Integer perAssetTypeSetting = exceptionMap != null && exceptionMap.containsKey(pos.getConid()) ? exceptionMap.get(pos.getConid()) : (defaultAmounts == null ? null : defaultAmounts.get(pos.getAssetType()));
        if (perAssetTypeSetting == null) {
            LogWriter.Warn(OnDemandMarginUtils.class, "No per asset type setting for position ", pos);
        }
        // Example: with exceptions {X:50} and a default of 100 for stocks, position X gives 50.0,
        // another stock gives 100.0, and an asset type with no default gives 1.0 after a warning.
        double staticOdm = perAssetTypeSetting == null ? 1 : perAssetTypeSetting.doubleValue();
        return staticOdm;
    }

    private static boolean isNonCashPosition(PositionIf position) {
        return position.getAssetType() != AssetType.CASH;
    }

    /**
     * Each link in the chain (adapter, query tool, its map) may be null; any null gives a logged
     * warning and a null result.
     */
    private static Map<AssetType, Integer> loadDefaultOrderSizes() {
        IaAdapterIf iaAdapter_ = Directory.getInstance().getIaAdapter();
        JConQueryToolAdapterIf queryTool_ = iaAdapter_ != null ? iaAdapter_.getJConQueryToolAdapter() : null;
        Map<AssetType, Integer> defaultOrderSizes = queryTool_ != null ? queryTool_.getDefaultOrderSizes() : null;
        if (defaultOrderSizes == null) {
            LogWriter.Warn(OnDemandMarginUtils.class, "Couldn't retrieve default order sizes");
        }
        return defaultOrderSizes;
    }

    /**
     * Does nothing unless the portfolio's context is a RiskNavFrame. Otherwise selects the PnL tab
     * if needed and adds the base currency to the OLAP model. It then registers a
     * CurrencyActivationTask on the top totals' next update, which later narrows the model's
     * currencies to that one after the context's timeout.
     */
    public static void activatePnLTab(Portfolio olapCurrencies) {
        Currency currency_ = olapCurrencies.getBaseCurrency();
        RiskNavContext context_ = olapCurrencies.getContext();
        if (!(context_ instanceof RiskNavFrame)) return;
        MainView views_ = ((RiskNavFrame) context_).getMainView();
        int pnlTabIndex = TabCategory.PnL.getRegularGuiIndex();
        if (pnlTabIndex != views_.getSelectedIndex()) views_.setSelectedIndex(pnlTabIndex);
        OlapModel olapModel = context_.getOlapModel();
        Long timeout = context_.getTimeoutMillis();
        olapModel.addCurrencies(new Currency[] { currency_ });
        olapCurrencies.getTotalsModel().getTopTotals().runOnNextUpdate(new CurrencyActivationTask(olapModel, currency_, timeout));
    }

    /** Returns null if there is no corresponding value */
    public static Double getPortfolioTotalValue(Portfolio olapCurrencies, PortfolioTotalValueType variationType) {
        Double value = null;
        // A null portfolio is treated like a missing value, so both give null.
        ValueWithCurrencyITF valueObj = olapCurrencies == null ? null : olapCurrencies.getTotalValue(variationType);
        if (valueObj != null) value = valueObj.getValue();
        return value;
    }

    private static ServerErrorException passThroughError(ServerErrorException e) {
        return e;
    }
}
