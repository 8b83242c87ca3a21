// Stand-in for the host's risk servers (on-demand VaR, brief margin, margin and exposure fee modes), answering from the positions of the
// input file. Each position's value change under a move m of its ultimate underlying's price S is delta x dS + gamma x dS^2 / 2 (the
// position's greeks from the input, dS = m x S); positions with no delta (bonds, cash) keep their value.
// VaR: one scenario per standard-normal quantile z in -3..3 (step 0.25), m = z x volatility x sqrt(horizon / 252); the report holds,
// per requested confidence level, the scenario at that quantile of the scenarios' P&L and the mean P&L of the tail (expected shortfall).
// Brief margin (and margin sensitivity: the same margin with a position's size changed): one class group per ultimate underlying, scanned over moves of -15%..+15% (extremes +-30%, which
// its price scans reach: -30%..+30% in 5% steps); maintenance margin is the worst loss of the -15%..+15% scan, initial margin a quarter more; the answer is the XML BriefMarginUtils reads.
// Margin report: "<xml><result>OK</result>", the contracts left out for want of a price (<failedConids>) and the brief margin XML.
// Stock lending yield (fully paid lending of the long stocks): the market's fee rate in percent a year is the stock's historical volatility
// in percent over ten, the lender gets half of it on the position's value; daily fee = value x rate / 360, monthly 30 days of it.
// Exposure fee: per position (cash left out) its P&L under moves of -30%..+30% of its ultimate underlying; the exposure of a move is
// its loss; the fee is the average exposure times FEE_RATE; per account the sums (ExposureFeeMap keys "Average Exposure", "Exposure Fee").
package riskenv.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.odm.exposurefee.ExposureFeeDetailsDescriptor;
import com.ib.odm.exposurefee.ExposureFeeModes;
import com.ib.odm.exposurefee.ExposureFeeReport;
import com.ib.risknav.odm.briefmargin.MarginModes;
import com.ib.risknav.var.ExpectedShortfall;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.ScenarioValue;
import com.ib.risknav.var.VarRequestParams;
import com.ib.risknav.var.VarScenarioReport;
import com.ib.risknav.var.VarSubportfolio;

import riskfeed.api.AccountITF;
import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.IndustryGroup;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskPortfolioDescriptors.ExposureFeeMap;
import riskfeed.refimpl.FeedData;

public class HostServers {

	static final double[] MARGIN_MOVES = { -0.15, -0.10, -0.05, 0d, 0.05, 0.10, 0.15 };
	static final double EXTREME_MOVE = 0.30;
	/** The moves of a brief margin's price scans: out to its extremes (EXTREME_MOVE), so the program finds the extreme points on them. */
	static final double[] SCAN_MOVES = { -0.30, -0.25, -0.20, -0.15, -0.10, -0.05, 0d, 0.05, 0.10, 0.15, 0.20, 0.25, 0.30 };
	static final double[] EXPOSURE_MOVES = { -0.30, -0.20, -0.10, 0.10, 0.20, 0.30 };
	/** The fee per unit of average exposure. */
	static final double FEE_RATE = 0.001;

	private final FeedData data;

	public HostServers(FeedData data) {
		this.data = data;
	}

	List<FeedData.Position> positions(String portfolio) {
		List<FeedData.Position> out = new ArrayList<>();
		for (FeedData.Position p : data.getPositions()) {
			if (p.getPortfolio().equals(portfolio)) out.add(p);
		}
		return out;
	}

	static FeedData.Contract ultimate(FeedData.Position p) {
		return ((FeedData.Contract) p.getContractRisk()).getGenericUltimateUnderlying();
	}

	static double price(FeedData.Contract c) {
		return c.getRiskMeasure().getValue().doubleValue();
	}

	static double attr(riskfeed.api.ExtendedAttributes a, riskfeed.api.ExtendedAttributeDescriptor<Double> d) {
		Double v = a.getExtendedAttribute(d);
		return v == null ? 0d : v;
	}

	/** The change of a position's value when its ultimate underlying moves by m. */
	static double pnl(FeedData.Position p, double m) {
		double dS = m * price(ultimate(p));
		if (Double.isNaN(dS)) return 0d;
		return attr(p.getPositionRisk(), RiskMeasureDescriptors.DELTA) * dS + 0.5 * attr(p.getPositionRisk(), RiskMeasureDescriptors.GAMMA) * dS * dS;
	}

	/** Base currency units per unit of the position's currency (US dollars for null). */
	double rate(FeedData.Position p, String base) {
		return ((FeedData.Contract) p.getContractRisk()).getCurrency() == null ? 1d : usdRate(((FeedData.Contract) p.getContractRisk()).getCurrency()) / usdRate(base == null ? Currency.USD : new Currency(base));
	}

	double usdRate(Currency c) {
		for (FeedData.Contract k : data.getContracts().values()) {
			if (c.equals(k.getCurrency())) return usdRateOf(k);
		}
		return 1d;
	}

	static double usdRateOf(FeedData.Contract c) {
		Object r = c.getExtendedAttributeByName("USD_RATE");
		return r instanceof Double ? (Double) r : 1d;
	}

	static double volatility(FeedData.Contract u) {
		double v = attr(u.getRiskMeasure(), RiskMeasureDescriptors.HISTORICAL_VOLATILITY);
		return v > 0 ? v : attr(u.getRiskMeasure(), RiskMeasureDescriptors.IMPLIED_VOLATILITY);
	}

	/**
	 * The on-demand VaR report of a portfolio: per requested confidence level (its scenario id) the scenario at that quantile of the
	 * scenarios' P&L (the aggregated value and each position's value in it) and the expected shortfall, the mean P&L of the tail.
	 */
	public OnDemandVarReport varReport(String portfolio, VarRequestParams params) {
		OnDemandVarReport report = new OnDemandVarReport(params, VarRequestParams.CalcMode.OnDemand);
		String base = params.getBaseCurrency() == null ? null : params.getBaseCurrency().getCode();
		double horizon = params.getHorizon() == null ? 1d : params.getHorizon();
		List<FeedData.Position> positions = positions(portfolio);
		double baseValue = 0d;
		for (FeedData.Position p : positions) baseValue += p.getPositionRisk().getValue().doubleValue() * rate(p, base);
		List<Double> pnls = new ArrayList<>();
		List<List<VarSubportfolio>> scenarios = new ArrayList<>();
		List<Map<ContractID, ScenarioValue>> prices = new ArrayList<>();
		for (double z = -3d; z <= 3.0001; z += 0.25) {
			double total = 0d;
			List<VarSubportfolio> parts = new ArrayList<>();
			Map<ContractID, ScenarioValue> scenarioPrices = new HashMap<>();
			for (FeedData.Position p : positions) {
				FeedData.Contract u = ultimate(p);
				double m = z * volatility(u) * Math.sqrt(horizon / 252d);
				double r = rate(p, base);
				double v = p.getPositionRisk().getValue().doubleValue() * r;
				double change = pnl(p, m) * r;
				total += change;
				FeedData.Contract c = (FeedData.Contract) p.getContractRisk();
				double s = price(u);
				parts.add(new VarSubportfolio(c.getConid(), c.getCurrency().getCode(), new ScenarioValue(s, s * (1 + m)), v, v + change));
				// the contract's price in the scenario: moved as its position's value, else (no value, a future) as its underlying
				scenarioPrices.put(c.getConid(), new ScenarioValue(price(c), price(c) * (1 + (v != 0d ? change / v : m))));
			}
			pnls.add(total);
			scenarios.add(parts);
			prices.add(scenarioPrices);
		}
		Integer[] order = new Integer[pnls.size()];
		for (int i = 0; i < order.length; i++) order[i] = i;
		Arrays.sort(order, (a, b) -> Double.compare(pnls.get(a), pnls.get(b)));
		BigDecimal[] pcts = params.getVarPcts();
		for (BigDecimal level : pcts == null || pcts.length == 0 ? new BigDecimal[] { new BigDecimal("0.99") } : pcts) {
			double pct = level.doubleValue() > 1 ? level.doubleValue() / 100 : level.doubleValue();
			int tail = Math.max(1, (int) Math.floor(order.length * (1 - pct)));
			double sum = 0d;
			for (int i = 0; i < tail; i++) sum += pnls.get(order[i]);
			double avgPnl = sum / tail;
			ExpectedShortfall es = new ExpectedShortfall(BigDecimal.valueOf(avgPnl).setScale(2, RoundingMode.HALF_UP),
					BigDecimal.valueOf(baseValue + avgPnl).setScale(2, RoundingMode.HALF_UP));
			int at = order[tail - 1];
			report.putScenario(level, new VarScenarioReport(new ScenarioValue(baseValue, baseValue + pnls.get(at)), es), scenarios.get(at));
			if (report.getExpectedShortfall() == null) {
				report.setExpectedShortfall(es);
				prices.get(at).forEach(report::putPrice);
			}
		}
		report.setTimeStamp(System.currentTimeMillis());
		return report;
	}

	/** The brief margin answer (XML) of a portfolio. */
	public String briefMarginXml(String portfolio, String baseCurrency) {
		String base = baseCurrency == null ? "USD" : baseCurrency;
		Map<FeedData.Contract, List<FeedData.Position>> groups = new LinkedHashMap<>();
		for (FeedData.Position p : positions(portfolio)) groups.computeIfAbsent(ultimate(p), k -> new ArrayList<>()).add(p);
		StringBuilder seg = new StringBuilder();
		double maintenance = 0d;
		for (Map.Entry<FeedData.Contract, List<FeedData.Position>> g : groups.entrySet()) {
			FeedData.Contract u = g.getKey();
			double s = price(u);
			double worst = 0d, worstExtreme = 0d;
			double[] moves = SCAN_MOVES;
			StringBuilder cg = new StringBuilder();
			cg.append("<ClassGroup name=\"").append(esc(u.getLabel())).append("\" label=\"").append(esc(u.getLabel())).append("\" exchange=\"SMART\" baseConid=\"")
					.append(u.getConid()).append("\" currency=\"").append(u.getCurrency()).append("\">");
			StringBuilder scans = new StringBuilder();
			scans.append(scan(u.getConid(), s, moves, m -> Double.isNaN(s) ? Double.NaN : s * (1 + m)));
			for (FeedData.Position p : g.getValue()) {
				FeedData.Contract c = (FeedData.Contract) p.getContractRisk();
				cg.append("<Contract conid=\"").append(c.getConid()).append("\"/>");
				if (c != u) {
					double delta = attr(c.getRiskMeasure(), RiskMeasureDescriptors.DELTA), gamma = attr(c.getRiskMeasure(), RiskMeasureDescriptors.GAMMA);
					scans.append(scan(c.getConid(), price(c), moves, m -> price(c) + delta * m * s + 0.5 * gamma * m * s * m * s));
				}
			}
			for (double m : MARGIN_MOVES) {
				double loss = 0d;
				for (FeedData.Position p : g.getValue()) loss -= pnl(p, m) * rate(p, base);
				worst = Math.max(worst, loss);
			}
			for (double m : new double[] { -EXTREME_MOVE, EXTREME_MOVE }) {
				double loss = 0d;
				for (FeedData.Position p : g.getValue()) loss -= pnl(p, m) * rate(p, base);
				worstExtreme = Math.max(worstExtreme, loss);
			}
			maintenance += worst;
			cg.append("<ScenarioGroup name=\"Price\" description=\"Price scan\" up=\"0.15\" down=\"0.15\" extremeUp=\"0.3\" extremeDown=\"0.3\" coverFraction=\"1\"")
					.append(" coverFractionExtremeUp=\"0.33\" coverFractionExtremeDown=\"0.33\" activePrice=\"").append(s).append("\" markPrice=\"").append(s)
					.append("\" scanning=\"0.15\" markToSettlement=\"false\"><Scenario id=\"1\" name=\"Price scan\" description=\"Moves of -15% to +15%\" active=\"")
					.append(worst >= worstExtreme * 0.33).append("\"/></ScenarioGroup></ClassGroup>");
			seg.append(cg).append(scans);
		}
		StringBuilder xml = new StringBuilder();
		xml.append("<BriefMarginReport name=\"").append(esc(portfolio)).append("\" description=\"Margin of ").append(esc(portfolio)).append("\" timeStamp=\"")
				.append(new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date())).append("\" snapshot=\"false\" baseCurrency=\"").append(base)
				.append("\" baseToUsd=\"").append(usdRate(new Currency(base))).append("\" excluded=\"0\">");
		xml.append("<TotalMargin initial=\"").append(maintenance * 1.25).append("\" maintenance=\"").append(maintenance).append("\" currency=\"").append(base).append("\"/>");
		for (FeedData.Contract c : data.getContracts().values()) {
			if (c.getCurrency() != null) xml.append("<Rate currency=\"").append(c.getCurrency()).append("\" toUsd=\"").append(usdRateOf(c)).append("\"/>");
		}
		xml.append("<Segment name=\"SEC\">").append(seg).append("</Segment></BriefMarginReport>");
		return xml.toString();
	}

	/**
	 * The margin sensitivity answer (status line and the XML MarginSensitivityParser reads) of a portfolio: the maintenance margin of
	 * the positions as they are (the segment's margin, conid "") and, per contract of the request, once its position is bought or sold
	 * by its variation (varyBy times the position's size where the request gives none); per group of the request, once all its
	 * contracts are; the initial margin is a quarter more. The positions' sizes go in the report's position comment.
	 */
	public String marginSensitivity(String portfolio, Double varyBy, Map<ContractID, Double> variations, Map<?, ?> groups, String baseCurrency) {
		String base = baseCurrency == null ? "USD" : baseCurrency;
		List<FeedData.Position> positions = positions(portfolio);
		Map<ContractID, Double> vary = new LinkedHashMap<>();
		for (FeedData.Position p : positions) {
			ContractID c = ((FeedData.Contract) p.getContractRisk()).getConid();
			Double v = variations == null ? null : variations.get(c);
			if (v != null || varyBy != null) vary.put(c, v != null ? v : varyBy * p.getPositionSizeDouble());
		}
		StringBuilder xml = new StringBuilder("status=OK^info=[]\n<!-- @PF <Positions>");
		for (FeedData.Position p : positions)
			xml.append("<Position conid=\"").append(((FeedData.Contract) p.getContractRisk()).getConid()).append("\">").append(p.getPositionSizeDouble()).append("</Position>");
		xml.append("</Positions> PF@ --><MarginSensitivityReport currency=\"").append(base).append("\"><Segment name=\"SEC\">");
		xml.append(segmentMargin("conid=\"\"", 0, maintenance(positions, new HashMap<>(), base)));
		for (Map.Entry<ContractID, Double> v : vary.entrySet()) {
			for (double d : new double[] { v.getValue(), -v.getValue() })
				xml.append(segmentMargin("conid=\"" + v.getKey() + "\"", d, maintenance(positions, java.util.Collections.singletonMap(v.getKey(), d), base)));
		}
		for (Map.Entry<?, ?> g : (groups == null ? new HashMap<Object, Object>() : groups).entrySet()) {
			for (int sign : new int[] { 1, -1 }) {
				Map<ContractID, Double> changes = new HashMap<>();
				for (Object c : (Iterable<?>) g.getValue()) if (vary.containsKey(c)) changes.put((ContractID) c, sign * vary.get(c));
				xml.append(segmentMargin("groupid=\"" + esc(String.valueOf(g.getKey())) + "\"", 0, maintenance(positions, changes, base))
						.replace("sizeChange=\"0.0\"", sign > 0 ? "sizeChange=\"inc\"" : "sizeChange=\"dec\""));
			}
		}
		return xml.append("</Segment></MarginSensitivityReport>").toString();
	}

	private static String segmentMargin(String id, double sizeChange, double maintenance) {
		return "<SegmentMargin " + id + " sizeChange=\"" + sizeChange + "\" initial=\"" + maintenance * 1.25 + "\" maintenance=\"" + maintenance + "\"/>";
	}

	/** The maintenance margin (per ultimate underlying the worst loss over the margin moves) once the positions' sizes change by changes. */
	double maintenance(List<FeedData.Position> positions, Map<ContractID, Double> changes, String base) {
		Map<FeedData.Contract, double[]> losses = new LinkedHashMap<>();
		for (FeedData.Position p : positions) {
			double size = p.getPositionSizeDouble();
			Double d = changes.get(((FeedData.Contract) p.getContractRisk()).getConid());
			double scale = d == null || size == 0 ? 1d : (size + d) / size;
			double[] loss = losses.computeIfAbsent(ultimate(p), k -> new double[MARGIN_MOVES.length]);
			for (int i = 0; i < MARGIN_MOVES.length; i++) loss[i] -= pnl(p, MARGIN_MOVES[i]) * rate(p, base) * scale;
		}
		double sum = 0d;
		for (double[] loss : losses.values()) sum += Math.max(0d, Arrays.stream(loss).max().orElse(0d));
		return sum;
	}

	private static String scan(ContractID conid, double settlement, double[] moves, java.util.function.DoubleUnaryOperator value) {
		StringBuilder sb = new StringBuilder("<PriceScans conid=\"").append(conid).append("\" settlementPrice=\"").append(settlement).append("\"><Scan scenario=\"1\">");
		double[] v = Arrays.stream(moves).map(value).toArray();
		for (int i = 0; i < v.length; i++) sb.append(i == 0 ? "" : ",").append(v[i]);
		return sb.append("</Scan></PriceScans>").toString();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	/** The margin modes the stand-in offers: the standard one only. */
	public MarginModes marginModes() {
		return new MarginModes(Arrays.asList(new MarginModes.MarginMode(0, "Standard", "Margin by the price scan of each underlying", true)));
	}

	/** The exposure fee modes the stand-in offers: the standard one only. */
	public ExposureFeeModes exposureFeeModes() {
		return new ExposureFeeModes(Arrays.asList(new ExposureFeeModes.ExposureFeeMode(0, "Standard", "Exposure by price moves of each underlying")));
	}

	/** The exposure fee report of a portfolio: per position its P&L and exposure (loss) under each move, the average exposure and the fee. */
	public ExposureFeeReport exposureFee(String portfolio, int requestId, String baseCurrency) {
		ExposureFeeReport report = new ExposureFeeReport(requestId);
		for (FeedData.Position p : positions(portfolio)) {
			FeedData.Contract c = (FeedData.Contract) p.getContractRisk();
			if (c.getAssetType() == AssetType.CASH) continue;
			List<Double> moves = new ArrayList<>(), pnls = new ArrayList<>(), exposures = new ArrayList<>();
			double sum = 0d;
			for (double m : EXPOSURE_MOVES) {
				double pnl = pnl(p, m) * rate(p, baseCurrency);
				moves.add(m);
				pnls.add(pnl);
				exposures.add(Math.max(0d, -pnl));
				sum += Math.max(0d, -pnl);
			}
			double average = sum / EXPOSURE_MOVES.length;
			IndustryGroup industry = c.getExtendedAttribute(ContractParameterDescriptors.INDUSTRY_GROUP);
			report.add(p.getAccount().account(), new ExposureFeeDetailsDescriptor(c.getConid(), industry == null ? null : industry.getSector(), moves, pnls,
					exposures, average, average * FEE_RATE));
		}
		return report;
	}

	/** The exposure fee per account of a portfolio: its average exposure and fee. */
	public Map<AccountITF, ExposureFeeMap> exposureFeeMap(String portfolio, String baseCurrency) {
		Map<String, AccountITF> accounts = new HashMap<>();
		for (FeedData.Position p : positions(portfolio)) accounts.put(p.getAccount().account(), p.getAccount());
		Map<AccountITF, ExposureFeeMap> out = new LinkedHashMap<>();
		for (Map.Entry<String, List<ExposureFeeDetailsDescriptor>> e : exposureFee(portfolio, 0, baseCurrency).getExposuresByaccount().entrySet()) {
			ExposureFeeMap fees = new ExposureFeeMap();
			fees.put("Average Exposure", e.getValue().stream().mapToDouble(ExposureFeeDetailsDescriptor::getAverageExposure).sum());
			fees.put("Exposure Fee", e.getValue().stream().mapToDouble(ExposureFeeDetailsDescriptor::getFee).sum());
			out.put(accounts.get(e.getKey()), fees);
		}
		return out;
	}

	/** The margin report: the contracts without a price (left out of the margin) and the brief margin. */
	public String marginReportXml(String portfolio, String baseCurrency) {
		StringBuilder failed = new StringBuilder();
		for (FeedData.Position p : positions(portfolio)) {
			if (Double.isNaN(price((FeedData.Contract) p.getContractRisk()))) failed.append(failed.length() == 0 ? "" : ",").append(((FeedData.Contract) p.getContractRisk()).getConid());
		}
		return "<xml><result>OK</result><failedConids>" + failed + "</failedConids>" + briefMarginXml(portfolio, baseCurrency) + "</xml>";
	}

	/** The stock lending yield report of the portfolio's long stock positions. */
	public String stockYieldXml(String portfolio) {
		StringBuilder rows = new StringBuilder();
		double daily = 0d;
		String account = null;
		for (FeedData.Position p : positions(portfolio)) {
			FeedData.Contract c = (FeedData.Contract) p.getContractRisk();
			double value = p.getPositionRisk().getValue().doubleValue() * usdRateOf(c);
			account = p.getAccount().account();
			if (c.getAssetType() != AssetType.STK || p.getPositionSizeDouble() <= 0 || Double.isNaN(value)) continue;
			double market = volatility(c) * 100 / 10, net = market / 2, fee = value * net / 100 / 360;
			daily += fee;
			rows.append("<FullyPaidPNLDetail symbol=\"").append(esc(c.getLabel())).append("\" quantity=\"").append(p.getPositionSizeDouble()).append("\" collateral_amount=\"")
					.append(value).append("\" market_rate=\"").append(market).append("\" net_lend_fee_rate=\"").append(net).append("\" daily_net_fee=\"").append(fee)
					.append("\" monthly_net_fee=\"").append(fee * 30).append("\"/>");
		}
		return "<xml><result>OK</result><FullyPaidPNLSummary custacctnumber=\"" + esc(account) + "\" total_daily_net_fee=\"" + daily + "\" total_monthly_net_fee=\"" + daily * 30
				+ "\"><FullyPaidPNLDetailList>" + rows + "</FullyPaidPNLDetailList></FullyPaidPNLSummary></xml>";
	}
}
