package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.Sets;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.ib.risknav.odm.briefmargin.BriefMarginUtils;
import com.ib.risknav.odm.briefmargin.MarginBean;
import com.ib.risknav.odm.briefmargin.MarginResponse;
import com.ib.risknav.var.ServerErrorException;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import psagg.PositionIf;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.JConQueryToolAdapterIf;

import riskfeed.api.ValueWithCurrencyITF;

/**
 * Static helpers that turn brief margin results into html dialogs and build margin sensitivity
 * requests from portfolio positions.
 */
public class OdmMarginHelper {

	private static final String MARGIN_HEADER_TEMPLATE = "MarginHeaderTemplate";

	/**
	 * Displays the given brief margin result as html, preceded by the total
	 * margin header if the result holds a valid report.
	 * 
	 * @param result the brief margin result text
	 * @param title the dialog title
	 */
	public static void showMarginReportHtml(String result, String title) {
		// A null result shows a warning on the dialog queue and returns before any parsing.
		String extResult;
		try {
			if (result == null) {
				System.out.println("missing result!");
				Messages.invokeLater(new MissingMarginResultWarningTask(title), -100L);
				return;
			}
			extResult = result;
		} catch (ServerErrorException e) {
			throw unwrap(e);
		}
		// Stays null when parsing fails, so the header is skipped but the raw text is still shown.
		BriefMarginReport reportData = null;
		try {
			reportData = BriefMarginUtils.getMarginBriefReport(extResult);
		} catch (ServerErrorException e3) {
			e3.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("<html>");

			if (reportData != null && reportData.isValid()) {
				MarginBean totalMargin = reportData.getTotalMargin();
				if (totalMargin != null) {
					NumberFormat nbf = Messages.getFormatSettings().getInstanceOfNumberFormat();
					Currency currency = totalMargin.getCurrency();
					String currencyText = currency != null ? currency.toString() : null;
					sb.append(DialogFactory.formatText(MARGIN_HEADER_TEMPLATE,
							new String[] {nbf.format(totalMargin.getMaintenance()), currencyText, nbf.format(totalMargin.getInitial()), currencyText}));
				}
			}

			// add the original result, now with newline transformations to keep the
			// reports readability:
			sb.append("<br><hr><br>");
			// Newlines become breaks, otherwise html would collapse the report into one line.
			sb.append(extResult.replace("\n", "<br>\n"));

			sb.append("</html>");
			System.out.println(sb.toString());
		} catch (ServerErrorException e2) {
			throw unwrap(e2);
		}

		// The dialog is shown through the message queue with the same -100 delay the
		// missing-result warning uses.
		Messages.invokeLater(new MarginReportDisplayTask(sb, title), -100L);

		return;
	}

	/**
	 * Builds a sensitivity report from the given margin response text and
	 * displays the raw text as html.
	 * 
	 * @param request the margin sensitivity request
	 * @param marginResponseText the margin response text
	 * @param title the dialog title
	 */
	public static void applyMarginResponse(MarginSensitivityRequest request, String marginResponseText, String title) {
		// Null text shows a warning and stops here, so the replace below never sees null.
		if (marginResponseText == null) {
			System.out.println("missing result!");
			Messages.invokeLater(new MissingMarginResultLogTask(title), -100L);
			return;
		}
		// Parse failures are only printed; the raw text is still displayed either way.
		try {
			MarginSensitivityParser.parse(request, MarginResponse.createConcessive(marginResponseText));
		} catch (ServerErrorException e3) {
			e3.printStackTrace();
		} catch (ParseException e) {	
			e.printStackTrace();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append(marginResponseText.replace("\n", "<br>\n"));
		sb.append("</html>");

		System.out.println(sb.toString());
		Messages.invokeLater(new MarginReportPrintTask(sb, title), -100L);
	}	
	
	
	/**
	 * Returns null after telling the handler of a rejected or unparsable response; an invalid but
	 * parsed result is still returned, with its error message logged.
	 */
	public static MarginSensitivityParser createSensitivityReport(ReportRequestHandler<MarginSensitivityRequest,MarginSensitivityParser> handler, MarginSensitivityRequest request, MarginResponse response) {
		MarginSensitivityParser result;
		try {
			result = MarginSensitivityParser.parse(request, response);
		} catch (ServerErrorException se) {
			LogWriter.Warn(OdmMarginHelper.class, new Object[] {"Rejected request", se.getLocalizedMessage()});
			handler.onError(request, "ServerErrorOdmMarginSens");
			return null;				
		} catch (ParseException pe) {
			LogWriter.Warn(OdmMarginHelper.class, new Object[] {"Illegal response", pe.getLocalizedMessage()});
			handler.onError(request, "ServerErrorOdmMarginSens");
			return null;
		}
		
		if (result.isValid()) {
			LogWriter.Info(OdmMarginHelper.class, new Object[] {"OdMarginSensReport-Valid", request, result.getSegmentIdCount()+"/"+result.getConIdCount()});
			return result;
		}
		LogWriter.Info(OdmMarginHelper.class, new Object[] {"OdMarginSensReport-Transferable", result.getErrorMsg()});
		return result;
	}

	/**
	 * Fixed three-contract portfolio with a long, a short and a partial position and an order
	 * scale of 1.
	 */
	public static MarginSensitivityRequest buildSamplePortfolio() {
		Map<ContractID, Double> assetMap = new HashMap<>();
		assetMap.put(new ContractID(265598), 100.);
		assetMap.put(new ContractID(14094), -100.);
		assetMap.put(new ContractID(5749), 42.);
		Double stockOrders = 1.;
		return new ConstantMarginSensitivityRequest(stockOrders, assetMap);
	}
	
	/**
	 * Create a margin sensitivity request scaled by the given order scale.
	 * 
	 * @param tabs
	 * @param orderScale the order scale, must not be null
	 * @param positionScales per contract scales, may be null
	 * @return the margin sensitivity request
	 */
	public static MarginSensitivityRequest createScaledPortfolio(CategoryTabs tabs, Integer orderScale, Map<ContractID, Integer> positionScales) {
		// The order scale is unboxed below, so null would fail there even with assertions off.
		assert orderScale != null;
		Map<ContractID, Double> assetMap = convertToDoubleMap(positionScales);
		// Without usable per-contract scales, the request varies by the issuer grouping alone.
		return assetMap == null
			? MarginSensitivityRequest.withVaryBy(Double.valueOf(orderScale), tabs.getContractIdsByIssuer())
			: MarginSensitivityRequest.create(Double.valueOf(orderScale), assetMap, tabs.getContractIdsByIssuer());
	}

	// null for a null map, otherwise null if empty
	private static Map<ContractID, Double> convertToDoubleMap(Map<ContractID, Integer> positionScales) {
		if (positionScales == null) {
			return null;
		}
		Map<ContractID, Double> assetMap = null;
		if (!positionScales.isEmpty()) {
			assetMap = new HashMap<>(positionScales.size());
			for (Map.Entry<ContractID, Integer> entry : positionScales.entrySet()) {
				assetMap.put(entry.getKey(), entry.getValue().doubleValue());
			}
		}
		return assetMap;
	}

	/**
	 * Create a margin sensitivity request using the default order sizes per
	 * asset type.
	 * 
	 * @param tabs
	 * @param positionScales
	 */
	public static MarginSensitivityRequest createPortfolioWithDefaults(CategoryTabs tabs, Map<ContractID, Integer> positionScales) {
		// A null default table is allowed here; every position then falls back to a scale of 1.
		assert tabs != null;
		return createPortfolioWithAssetScales(tabs, positionScales, loadDefaultOrderSizes());
	}

	/**
	 * Create the MarginSensitivityRequest for all non-cash positions.
	 * 
	 * @param tabs
	 * @param positionScales
	 * @param assetScales
	 **/
	public static MarginSensitivityRequest createPortfolioWithAssetScales(CategoryTabs tabs, Map<ContractID, Integer> positionScales,
			Map<AssetType, Integer> assetScales) {
		// Cash is left out; each other position gets its own scale, then its asset-type default,
		// then 1.
		assert tabs != null;
		Map<ContractID, Double> assetMap = new HashMap<>();
		for (PositionIf position: tabs.getAllPositions2()) {
			if (isNotCash(position)) {
				Double orders = getPositionScale(position, assetScales, positionScales);
				assetMap.put(position.getConid(), orders);
			}
		}
		return MarginSensitivityRequest.withVaryByConid(assetMap, tabs.getContractIdsByIssuer());
	}

	/**
	 * Passes an order scale of -1 for the unscaled case.
	 */
	public static MarginSensitivityRequest createUnscaledPortfolio(CategoryTabs tabs, Map<ContractID, Integer> positionScales) {
		return createScaledPortfolio(tabs, Integer.valueOf(-1), positionScales);
	}
	
	/**
	 * Example: a stock without its own entry and with a default of 100 for its asset type gets
	 * 100.0; with neither, 1.0 and a warning.
	 */
	private static Double getPositionScale(PositionIf position, Map<AssetType, Integer> assetScales, Map<ContractID, Integer> positionScales) {
		Integer orders = positionScales != null && positionScales.containsKey(position.getConid())
				? positionScales.get(position.getConid())
				: (assetScales != null ? assetScales.get(position.getAssetType()) : null);
		if (orders == null) {
			LogWriter.Warn(OdmMarginHelper.class, new Object[] {"No per asset type setting for position ", position});
		}
		// Null falls back to 1 so every non-cash position still takes part in the request.
		return orders == null ? Double.valueOf(1) : Double.valueOf(orders);
	}

	private static boolean isNotCash(PositionIf position) {
		return position.getAssetType() != AssetType.CASH;
	}
	
	/**
	 * Any missing link in the adapter chain yields null instead of throwing.
	 */
	private static Map<AssetType, Integer> loadDefaultOrderSizes() {
		IaAdapterIf iaa = Directory.getInstance().getIaAdapter();
		JConQueryToolAdapterIf iqa = iaa == null ? null : iaa.getJConQueryToolAdapter();
		Map<AssetType, Integer> orderSizesByAsset = iqa == null ? null : iqa.getDefaultOrderSizes();
		if (orderSizesByAsset == null) {
			LogWriter.Warn(OdmMarginHelper.class, new Object[] {"Couldn't retrieve default order sizes"});
		}
		return orderSizesByAsset;
	}

	/**
	 * Update the given portfolio to its own currency.
	 * @param portfolio
	 */
	public static void updateFromSession(final Portfolio portfolio) {
		Currency updateTo = portfolio.getCurrency();
		applyCurrencyUpdate(portfolio, updateTo);
	}

	/**
	 * Update the given portfolio to the given currency.
	 * @param portfolio
	 * @param updateTo
	 */
	public static void applyCurrencyUpdate(final Portfolio portfolio, Currency updateTo) {
		// Other context types return without touching the model.
		RiskNavContext context = portfolio.getContext();
		// only connected sessions are updated
		if (!(context instanceof RiskNavFrame)) {
			return;
		}

		final OlapModel olapModel = context.getOlapModel();
		Long delay = context.getDelay();

		// The currency is added at once; the switch to it runs later on the owner's executor, then
		// after the context delay on the message queue.
		olapModel.addCurrencies(new Currency[] {updateTo});


		portfolio.getOwner().getExecutor().execute(()->{
			scheduleCurrencyUpdate(olapModel, updateTo, delay);
		});
	}

	/**
	 * @param portfolio
	 * @param desiredTypeOfTotal
	 * @return the total value, or null if not available
	 */
	public static Double getTotalValue(Portfolio portfolio,
									   PortfolioTotalValueType desiredTypeOfTotal)
	{
		if (portfolio == null) {
			return null;
		}
		ValueWithCurrencyITF totalValue = portfolio.getTotalValue(desiredTypeOfTotal);
		return totalValue == null ? null : totalValue.getValue();
	}

	/**
	 * @param olapModel
	 * @param updateTo
	 * @param delay
	 */
	private static void scheduleCurrencyUpdate(final OlapModel olapModel, final Currency updateTo, final Long delay) {
		Messages.invokeLater((Runnable) () -> setCurrencies(olapModel, updateTo), delay.longValue());
	}

	/**
	 * @param olapModel
	 * @param updateTo
	 */
	private static void setCurrencies(final OlapModel olapModel, final Currency updateTo) {
		olapModel.setCurrencies(Sets.asSet(new Currency[] {updateTo}));
	}


	// returns the exception unchanged
	private static ServerErrorException unwrap(ServerErrorException e) {
		return e;
	}
}
