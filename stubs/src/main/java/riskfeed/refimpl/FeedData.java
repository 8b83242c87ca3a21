// Stand-in for the host's risk feed (riskfeed.refimpl): the positions of the input file as the feed's objects (accounts, contracts with their risk, positions, issuers).
// The file: a CSV with a header; one row per position. Columns (by name, any order; empty = unknown):
//   portfolio, account, conid, symbol, assetType (STK, OPT, FUT, BOND, CASH ...), currency, expiry (yyyyMMdd), strike, right (C/P), multiplier,
//   underConid, size, price, bid, ask, usdRate (US dollars per unit of the currency), avgCost, delta, gamma, vega, theta, value, pnl,
//   impliedVol, histVol, sector, group, subgroup, issuerId, issuerName, issuerType (Government/Corporate), country, duration, dv01, accrued,
//   close (the previous close price, optional), productType (the contract's product type, optional),
//   productCategory (the feed's product category, e.g. Volatility for a volatility product; optional, else by assetType),
//   frozen (true when the contract's price is frozen, not live; optional, else false)
// A bond's underlying (IBUNDERLYING) is its issuerId. Contract risk: value = price, CLOSE_PRICE = close, DELTA/GAMMA/VEGA/THETA per unit, prices and volatilities. Position risk: value (or size x multiplier x price),
// DELTA/GAMMA/VEGA/THETA of the position, EXPOSURE (its delta x its ultimate underlying's price), PNL, AVERAGE_COST, CURRENCY_CONVERSION_RATE to the portfolio's base currency, a bond's DURATION and DV01 (the row's).
// Scenario risk (the risk matrix): a priced contract's price and a position's value and P&L under each of SCENARIOS (a percent change of the
// underlying's price under a percent change of the volatility), by the position's greeks.
package riskfeed.refimpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;

import riskenv.ia.PriceVarianceRelation;
import riskfeed.api.AccountITF;
import riskfeed.api.ComboKeyITF;
import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.ContractRiskITF;
import riskfeed.api.CustomScenarioITF;
import riskfeed.api.ExtendedAttributeDescriptor;
import riskfeed.api.ExtendedAttributes;
import riskfeed.api.IndustryGroup;
import riskfeed.api.IssuerITF;
import riskfeed.api.ProductPortfolioITF;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskMeasureITF;
import riskfeed.api.RiskMeasureValue;
import riskfeed.api.RiskPortfolioITF;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;
import riskfeed.api.RiskScenarioDescriptors;
import riskfeed.api.RiskScenarioITF;
import riskfeed.api.ScenarioRiskMeasureDescriptors;
import riskfeed.api.ScenarioRiskMeasureITF;
import riskfeed.api.ScenarioScalar;

public class FeedData {

	/** The risk matrix's scenarios: {price change, volatility change} in percent; none for no change, which the position's own row stands for. */
	static final double[][] SCENARIOS;
	static {
		List<double[]> list = new ArrayList<>();
		for (double vol : new double[] { 0, -15, 15 }) {
			for (double price : new double[] { -20, -15, -10, -5, 0, 5, 10, 15, 20 }) {
				if (price != 0 || vol != 0) list.add(new double[] { price, vol });
			}
		}
		SCENARIOS = list.toArray(new double[0][]);
	}

	/** One scenario of the risk matrix (its id is its index in SCENARIOS plus one). */
	public static class Scenario extends Attributes implements RiskScenarioITF {

		final int id;

		Scenario(int id) {
			this.id = id;
			put(RiskScenarioDescriptors.PRICE, BigDecimal.valueOf(SCENARIOS[id - 1][0]));
			put(RiskScenarioDescriptors.VOLATILITY, BigDecimal.valueOf(SCENARIOS[id - 1][1]));
			put(RiskScenarioDescriptors.INTEREST_RATE, BigDecimal.ZERO);
		}

		@Override
		public int getScenarioId() {
			return id;
		}

		@Override
		public ScenarioScalar.ScenarioType getScenarioType() {
			return ScenarioScalar.ScenarioType.PERCENTAGE_OFFSET;
		}
	}

	/** A contract's or a position's risk under each scenario. */
	public static class ScenarioRisk implements ScenarioRiskMeasureITF {

		final Map<Integer, Measure> metrics = new LinkedHashMap<>();

		/** The measure under each scenario: its value and P&L moved by the change the contract's greeks give (null for an unpriced contract). */
		static ScenarioRisk of(Contract contract, Measure base, double units) {
			Contract u = contract.getGenericUltimateUnderlying();
			if (Double.isNaN(base.value) || Double.isNaN(u.risk.value)) return null;
			Double vol = contract.risk.getExtendedAttribute(RiskMeasureDescriptors.IMPLIED_VOLATILITY);
			ScenarioRisk risk = new ScenarioRisk();
			for (int i = 0; i < SCENARIOS.length; i++) {
				double du = u.risk.value * SCENARIOS[i][0] / 100, dv = vol == null ? 0 : vol * SCENARIOS[i][1] / 100;
				double change = contract.change(du, dv) * units;
				Measure m = new Measure(base.value + change);
				m.values.putAll(base.values);
				m.values.put(RiskMeasureDescriptors.MONETARY_MARKET_VALUE.getName(), m.value);
				m.values.put(ScenarioRiskMeasureDescriptors.PRICE.getName(), contract.risk.value + contract.change(du, dv)); // the contract's price in the scenario
				m.values.computeIfPresent(RiskPositionDescriptors.PNL.getName(), (n, v) -> ((BigDecimal) v).add(BigDecimal.valueOf(change)));
				risk.metrics.put(i + 1, m);
			}
			return risk;
		}

		@Override
		public int[] getAllScenarioIDs() {
			return metrics.keySet().stream().mapToInt(Integer::intValue).toArray();
		}

		@Override
		public RiskScenarioITF getRiskScenario(int scenarioId) {
			return new Scenario(scenarioId);
		}

		@Override
		public RiskMeasureITF getRiskMetrics(int scenarioId) {
			return metrics.get(scenarioId);
		}
	}

	/** Attributes by descriptor name. */
	public static class Attributes implements ExtendedAttributes {

		final Map<String, Object> values = new HashMap<>();

		<T> void put(ExtendedAttributeDescriptor<T> d, T value) {
			if (value != null) values.put(d.getName(), value);
		}

		@Override
		public <T> T getExtendedAttribute(ExtendedAttributeDescriptor<T> descriptor) {
			Object v = values.get(descriptor.getName());
			return descriptor.getType().isInstance(v) ? descriptor.getType().cast(v) : null;
		}

		@Override
		public Object getExtendedAttributeByName(String name) {
			return values.get(name);
		}
	}

	public static class Account implements AccountITF {

		private final String id;
		private boolean clientTrading = true;

		Account(String id) {
			this.id = id;
		}

		@Override
		public String account() {
			return id;
		}

		@Override
		public String displayName() {
			return id;
		}

		/** True unless a row of the account says clientTrading=false. */
		@Override
		public boolean allowClientTrading() {
			return clientTrading;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	public static class Issuer implements IssuerITF {

		private final String id, name;
		private final IssuerType type;

		Issuer(String id, String name, IssuerType type) {
			this.id = id;
			this.name = name;
			this.type = type;
		}

		@Override
		public String getIssuerId() {
			return id;
		}

		@Override
		public String getIssuerName() {
			return name;
		}

		@Override
		public IssuerType getIssuerType() {
			return type;
		}
	}

	public static class Measure extends Attributes implements RiskMeasureITF {

		final double value;

		boolean frozen;

		Measure(double value) {
			this.value = value;
		}

		@Override
		public RiskMeasureValue getValue() {
			return new RiskMeasureValue(value, frozen);
		}
	}

	/** A contract: its parameters and its risk (per unit). */
	public static class Contract extends Attributes implements ContractParameterITF, ContractRiskITF {

		final ContractID conid;
		final AssetType type;
		final String label;
		final Currency currency;
		final ContractID underConid;
		final double usdRate;
		final Measure risk;
		final IndustryGroup industry;
		final Issuer issuer;
		ProductPortfolioITF.ProductCategory category; // the row's productCategory, if any
		FeedData data;

		Contract(ContractID conid, AssetType type, String label, Currency currency, ContractID underConid, double usdRate, Measure risk,
				IndustryGroup industry, Issuer issuer) {
			this.conid = conid;
			this.type = type;
			this.label = label;
			this.currency = currency;
			this.underConid = underConid;
			this.usdRate = usdRate;
			this.risk = risk;
			this.industry = industry;
			this.issuer = issuer;
		}

		@Override
		public ContractID getConid() {
			return conid;
		}

		@Override
		public AssetType getAssetType() {
			return type;
		}

		@Override
		public String getLabel() {
			return label;
		}

		public Currency getCurrency() {
			return currency;
		}

		@Override
		public ProductPortfolioITF.ProductCategory getProductCategory() {
			return category != null ? category : categoryOf(type);
		}

		@Override
		public boolean isDerivative() {
			return type.isDerivative();
		}

		@Override
		public Contract getUnderlying() {
			return underConid == null || data == null ? null : data.contracts.get(underConid);
		}

		@Override
		public Contract getGenericUltimateUnderlying() {
			Contract c = this;
			for (int i = 0; i < 8 && c.getUnderlying() != null && c.getUnderlying() != c; i++) c = c.getUnderlying();
			return c;
		}

		@Override
		public ContractParameterITF getContractParameter() {
			return this;
		}

		@Override
		public RiskMeasureITF getRiskMeasure() {
			return risk;
		}

		@Override
		public ContractRiskITF getRelatedContract() {
			return null;
		}

		@Override
		public ContractRiskITF getGenericUltimateUnderlyingRisk() {
			return getGenericUltimateUnderlying();
		}

		@Override
		public ContractRiskITF getPrimaryUnderlying() {
			return getGenericUltimateUnderlying();
		}

		/** The ultimate underlying moves one for one with its primary underlying (itself). */
		@Override
		public PriceVarianceRelation getPrimaryInfo() {
			int und = getGenericUltimateUnderlying().conid.getConid();
			return new PriceVarianceRelation(und, conid.getConid(), 1d);
		}

		/** The contract's price under each scenario. */
		@Override
		public ScenarioRiskMeasureITF getScenarioRiskMeasure() {
			return ScenarioRisk.of(this, risk, 1);
		}

		/** The scenario's shift of its ultimate underlying's price and of its implied volatility: {du, dv}; none under a scenario of another product. */
		public double[] movesIn(CustomScenarioITF s) {
			Contract u = getGenericUltimateUnderlying();
			Expiry expiry = getExtendedAttribute(ContractParameterDescriptors.LAST_TRADING_DATE);
			Double vol = risk.getExtendedAttribute(RiskMeasureDescriptors.IMPLIED_VOLATILITY);
			if (s.getProductCategory() != null && s.getProductCategory() != getProductCategory()) return new double[2];
			return new double[] { Position.shifted(s.getUnderlyingPriceForConid(u.conid), u.risk.value) - u.risk.value,
					expiry == null || vol == null ? 0 : Position.shifted(s.getOptionVolatilityForExpiry(u.conid, expiry), vol) - vol };
		}

		/** This contract priced under a scenario's moves {du, dv} (its price moved as change gives), as a scenario's positions hold it. */
		Contract repriced(double[] moves) {
			Measure m = new Measure(risk.value + change(moves[0], moves[1]));
			m.frozen = risk.frozen;
			m.values.putAll(risk.values);
			Contract c = new Contract(conid, type, label, currency, underConid, usdRate, m, industry, issuer);
			c.values.putAll(values);
			c.category = category;
			c.data = data;
			return c;
		}

		/** The change of one unit's price under a change of its underlying's price and of its volatility: an underlying in proportion to its price;
		 * a derivative by its delta, gamma and vega (vega per volatility point). */
		double change(double du, double dv) {
			Contract u = getGenericUltimateUnderlying();
			return u == this ? risk.value * du / u.risk.value : greek(risk, "DELTA") * du + greek(risk, "GAMMA") * du * du / 2 + greek(risk, "VEGA") * dv * 100;
		}

		@Override
		public String toString() {
			return label + "(" + conid + ")";
		}
	}

	public static class ProductPortfolio implements ProductPortfolioITF, RiskPortfolioITF {

		final String portfolio;
		final ProductCategory category;
		final Attributes attributes = new Attributes();

		ProductPortfolio(String portfolio, ProductCategory category) {
			this.portfolio = portfolio;
			this.category = category;
		}

		@Override
		public ProductCategory getProductCategory() {
			return category;
		}

		@Override
		public RiskPortfolioITF getParentPortfolio() {
			return this;
		}

		@Override
		public String getPortfolioName() {
			return portfolio;
		}

		@Override
		public <T> T getExtendedAttribute(ExtendedAttributeDescriptor<T> descriptor) {
			return attributes.getExtendedAttribute(descriptor);
		}

		@Override
		public Object getExtendedAttributeByName(String name) {
			return attributes.getExtendedAttributeByName(name);
		}
	}

	/** A position of a portfolio. */
	public static class Position extends Attributes implements RiskPositionITF {

		final String portfolio;
		final Account account;
		final Contract contract;
		final BigDecimal size;
		final Measure risk;

		Position(String portfolio, Account account, Contract contract, BigDecimal size, Measure risk) {
			this.portfolio = portfolio;
			this.account = account;
			this.contract = contract;
			this.size = size;
			this.risk = risk;
		}

		public String getPortfolio() {
			return portfolio;
		}

		/** This position in another portfolio at another size, its value, greeks and P&L in proportion (as the host prices a what-if position;
		 * a line of size 0, which has none to scale, from one unit's); at its own size it is copied as it is (a line of size 0 too); resized to 0 it is closed. */
		Position resized(String to, BigDecimal newSize) {
			if (size.signum() == 0 && newSize.signum() != 0) return unit().resized(to, newSize);
			double f = newSize.compareTo(size) == 0 ? 1 : newSize.doubleValue() / size.doubleValue();
			Measure m = new Measure(risk.value * f);
			m.frozen = risk.frozen;
			m.values.putAll(risk.values);
			for (String k : new String[] { "DELTA", "GAMMA", "VEGA", "THETA", "EXPOSURE", RiskMeasureDescriptors.MONETARY_MARKET_VALUE.getName() }) m.values.computeIfPresent(k, (n, v) -> (Double) v * f);
			m.values.computeIfPresent(RiskPositionDescriptors.PNL.getName(), (n, v) -> ((BigDecimal) v).multiply(BigDecimal.valueOf(f)));
			Position p = new Position(to, account, contract, newSize, m);
			p.values.putAll(values);
			if (f == 0) p.put(RiskPositionDescriptors.POSITION_STATUS, "CLOSED");
			return p;
		}

		/** This position at size 1 as the input prices a line: price x multiplier, the contract's greeks, its exposure, P&L over its average cost. */
		private Position unit() {
			double units = contract.getExtendedAttribute(ContractParameterDescriptors.MULTIPLIER).doubleValue(), price = contract.risk.value;
			Measure m = new Measure(units * price);
			m.frozen = risk.frozen;
			m.values.putAll(risk.values);
			m.values.put(RiskMeasureDescriptors.MONETARY_MARKET_VALUE.getName(), m.value);
			for (String g : new String[] { "DELTA", "GAMMA", "VEGA", "THETA" }) m.values.computeIfPresent(g, (n, v) -> FeedData.greek(contract.risk, n) * units);
			Double cost = risk.getExtendedAttribute(RiskPositionDescriptors.AVERAGE_COST);
			m.values.remove(RiskPositionDescriptors.PNL.getName()); // the line's own P&L is not one unit's
			if (cost != null) m.put(RiskPositionDescriptors.PNL, BigDecimal.valueOf(units * (price - cost)));
			Position p = new Position(portfolio, account, contract, BigDecimal.ONE, m);
			p.values.putAll(values);
			p.putExposure();
			return p;
		}

		/** Its average cost set to a share of its price (the cost itself for an unpriced contract), as the host takes a what-if cost basis; its
		 * P&L is then its value less that share. */
		void cost(double share) {
			boolean priced = contract.risk.value != 0 && !Double.isNaN(contract.risk.value);
			double cost = priced ? share * contract.risk.value : share;
			put(RiskPositionDescriptors.AVERAGE_COST, cost);
			risk.put(RiskPositionDescriptors.AVERAGE_COST, cost);
			if (priced) risk.put(RiskPositionDescriptors.PNL, BigDecimal.valueOf(risk.value * (1 - share)));
		}

		/** This position in a scenario's portfolio, repriced under the scenario's shift of its underlying's price and of its implied volatility
		 * (an underlying in proportion to its price; a derivative by its delta, gamma and vega, vega per volatility point), its contract priced alike and its
		 * delta (delta + gamma x du) and exposure at the scenario's underlying price; unchanged outside the scenario's product. */
		Position repriced(String to, CustomScenarioITF s) {
			Contract u = contract.getGenericUltimateUnderlying();
			double[] moves = contract.movesIn(s);
			double du = moves[0], dv = moves[1];
			double change = s.getProductCategory() != null && s.getProductCategory() != contract.getProductCategory() ? 0 // a scenario of another product
					: u == contract ? risk.value * du / u.risk.value
					: greek("DELTA") * du + greek("GAMMA") * du * du / 2 + greek("VEGA") * dv * 100;
			Measure m = new Measure(risk.value + change);
			m.frozen = risk.frozen;
			m.values.putAll(risk.values);
			m.values.put(RiskMeasureDescriptors.MONETARY_MARKET_VALUE.getName(), m.value);
			m.values.computeIfPresent(RiskPositionDescriptors.PNL.getName(), (n, v) -> ((BigDecimal) v).add(BigDecimal.valueOf(change)));
			double delta = greek("DELTA") + greek("GAMMA") * du; // at the scenario's underlying price
			m.values.computeIfPresent("DELTA", (n, v) -> delta);
			m.values.computeIfPresent(RiskMeasureDescriptors.EXPOSURE.getName(), (n, v) -> delta * (u.risk.value + du));
			Position p = new Position(to, account, contract.repriced(moves), size, m);
			p.values.putAll(values);
			return p;
		}

		private double greek(String name) {
			return FeedData.greek(risk, name);
		}

		/** EXPOSURE (delta dollars): the position's delta times its ultimate underlying's price (its own where it has none); none while unpriced. */
		void putExposure() {
			double price = contract.getGenericUltimateUnderlying().risk.value;
			Object delta = risk.values.get("DELTA");
			if (delta != null && !Double.isNaN(price)) risk.put(RiskMeasureDescriptors.EXPOSURE, (Double) delta * price);
		}

		/** A value under a scenario's scalar (percentages in percent); unchanged when the scenario gives none. */
		static double shifted(ScenarioScalar s, double x) {
			if (s == null) return x;
			switch (s.getType()) {
			case PERCENTAGE_OFFSET: return x * (1 + s.getValue() / 100);
			case ABSOLUTE_OFFSET: return x + s.getValue();
			case EXPLICIT_VALUE: return s.getValue();
			default: return x;
			}
		}

		@Override
		public AccountITF getAccount() {
			return account;
		}

		@Override
		public ComboKeyITF getComboKey() {
			return ComboKeyITF.NULL;
		}

		@Override
		public ProductPortfolioITF getParentPortfolio() {
			return new ProductPortfolio(portfolio, contract.getProductCategory());
		}

		@Override
		public ContractRiskITF getContractRisk() {
			return contract;
		}

		@Override
		public RiskMeasureITF getPositionRisk() {
			return risk;
		}

		/** The position's value and P&L under each scenario (none for cash). */
		@Override
		public ScenarioRiskMeasureITF getPositionScenarioRisk() {
			BigDecimal multiplier = contract.getExtendedAttribute(ContractParameterDescriptors.MULTIPLIER);
			return contract.type == AssetType.CASH ? null : ScenarioRisk.of(contract, risk, size.doubleValue() * multiplier.doubleValue());
		}

		@Override
		public BigDecimal getPositionSize() {
			return size;
		}

		@Override
		public double getPositionSizeDouble() {
			return size.doubleValue();
		}

		@Override
		public boolean isEmptyPosition() {
			return size.signum() == 0;
		}

		@Override
		public boolean isNonEmptyPosition() {
			return !isEmptyPosition();
		}

		@Override
		public String toString() {
			return portfolio + ":" + contract + "x" + size;
		}
	}

	final Map<ContractID, Contract> contracts = new LinkedHashMap<>();
	final List<Position> positions = new ArrayList<>();
	final Map<String, Account> accounts = new LinkedHashMap<>();

	public Map<ContractID, Contract> getContracts() {
		return contracts;
	}

	public List<Position> getPositions() {
		return positions;
	}

	static double greek(Measure risk, String name) {
		Object v = risk.values.get(name);
		return v == null ? 0d : (Double) v;
	}

	static ProductPortfolioITF.ProductCategory categoryOf(AssetType type) {
		switch (type) {
		case BOND: case BILL: return ProductPortfolioITF.ProductCategory.Bond;
		case CASH: return ProductPortfolioITF.ProductCategory.Forex;
		case COMMODITY: return ProductPortfolioITF.ProductCategory.Commodity;
		default: return ProductPortfolioITF.ProductCategory.Equity;
		}
	}

	/** Reads the input file. */
	public static FeedData read(Path file) throws IOException {
		FeedData data = new FeedData();
		try (BufferedReader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			String header = in.readLine();
			if (header == null) return data;
			String[] names = header.split(",", -1);
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) continue;
				String[] cells = line.split(",", -1);
				Map<String, String> row = new HashMap<>();
				for (int i = 0; i < names.length && i < cells.length; i++) row.put(names[i].trim(), cells[i].trim());
				data.add(row);
			}
		}
		for (Contract c : data.contracts.values()) c.data = data;
		for (Position p : data.positions) p.putExposure();
		return data;
	}

	private void add(Map<String, String> row) {
		ContractID conid = ContractID.valueOf(row.get("conid"));
		Contract contract = contracts.get(conid);
		if (contract == null) {
			contract = contract(conid, row);
			contracts.put(conid, contract);
		}
		String portfolio = text(row, "portfolio");
		if (portfolio == null) return;
		Account account = accounts.computeIfAbsent(text(row, "account") == null ? portfolio : text(row, "account"), Account::new);
		if ("false".equalsIgnoreCase(text(row, "clientTrading"))) account.clientTrading = false;
		BigDecimal size = new BigDecimal(text(row, "size") == null ? "0" : text(row, "size"));
		double multiplier = number(row, "multiplier", 1d);
		double price = contract.risk.value;
		double value = number(row, "value", size.doubleValue() * multiplier * price);
		Measure risk = new Measure(value);
		risk.frozen = contract.risk.frozen;
		for (String greek : new String[] { "delta", "gamma", "vega", "theta" }) {
			Double perUnit = (Double) contract.risk.getExtendedAttributeByName(greek.toUpperCase());
			if (perUnit != null) risk.values.put(greek.toUpperCase(), perUnit * size.doubleValue() * multiplier);
		}
		risk.put(RiskMeasureDescriptors.MONETARY_MARKET_VALUE, value);
		risk.put(RiskMeasureDescriptors.DURATION, numberOrNull(row, "duration"));
		risk.put(RiskMeasureDescriptors.DV01, numberOrNull(row, "dv01"));
		risk.put(RiskPositionDescriptors.AVERAGE_COST, numberOrNull(row, "avgCost"));
		Double pnl = numberOrNull(row, "pnl");
		risk.put(RiskPositionDescriptors.PNL, pnl == null ? null : BigDecimal.valueOf(pnl));
		risk.put(RiskPositionDescriptors.POSITION_STATUS, "Open");
		Position p = new Position(portfolio, account, contract, size, risk);
		p.put(RiskPositionDescriptors.AVERAGE_COST, numberOrNull(row, "avgCost"));
		positions.add(p);
	}

	static Contract contractOf(Map<String, String> row) {
		return contract(ContractID.valueOf(row.get("conid")), row);
	}

	private static Contract contract(ContractID conid, Map<String, String> row) {
		AssetType type = AssetType.valueOf(text(row, "assetType") == null ? "UNKNOWN" : text(row, "assetType"));
		Currency currency = new Currency(text(row, "currency") == null ? "USD" : text(row, "currency"));
		Measure risk = new Measure(number(row, "price", Double.NaN));
		risk.frozen = "true".equalsIgnoreCase(text(row, "frozen"));
		risk.put(RiskMeasureDescriptors.BID_PRICE, numberOrNull(row, "bid"));
		risk.put(RiskMeasureDescriptors.ASK_PRICE, numberOrNull(row, "ask"));
		Double bid = numberOrNull(row, "bid"), ask = numberOrNull(row, "ask");
		risk.put(RiskMeasureDescriptors.MID_PRICE, bid != null && ask != null ? Double.valueOf((bid + ask) / 2) : numberOrNull(row, "price"));
		risk.put(RiskMeasureDescriptors.CLOSE_PRICE, numberOrNull(row, "close"));
		risk.put(RiskMeasureDescriptors.DELTA, numberOrNull(row, "delta"));
		risk.put(RiskMeasureDescriptors.GAMMA, numberOrNull(row, "gamma"));
		risk.put(RiskMeasureDescriptors.VEGA, numberOrNull(row, "vega"));
		risk.put(RiskMeasureDescriptors.THETA, numberOrNull(row, "theta"));
		risk.put(RiskMeasureDescriptors.IMPLIED_VOLATILITY, numberOrNull(row, "impliedVol"));
		risk.put(RiskMeasureDescriptors.CLOSE_IMPLIED_VOLATILITY, numberOrNull(row, "impliedVol"));
		risk.put(RiskMeasureDescriptors.IMPLIED_VOLATILITY2, numberOrNull(row, "impliedVol")); // the row's price's (the mark's) implied volatility
		risk.put(RiskMeasureDescriptors.IMPLIED_VOLATILITY_VSIV, numberOrNull(row, "impliedVol")); // the one the scenario risk prices at (repriced)
		risk.put(RiskMeasureDescriptors.HISTORICAL_VOLATILITY, numberOrNull(row, "histVol"));
		risk.put(RiskMeasureDescriptors.DURATION, numberOrNull(row, "duration"));
		risk.put(RiskMeasureDescriptors.DV01, numberOrNull(row, "dv01"));
		risk.put(RiskMeasureDescriptors.ACCRUED_INTEREST, numberOrNull(row, "accrued"));
		IndustryGroup industry = text(row, "sector") == null ? null : new IndustryGroup(text(row, "sector"), text(row, "group"), text(row, "subgroup"));
		Issuer issuer = text(row, "issuerId") == null ? null
				: new Issuer(text(row, "issuerId"), text(row, "issuerName"), IssuerITF.IssuerType.valueOfDsplyName(text(row, "issuerType")));
		ContractID under = text(row, "underConid") == null ? null : ContractID.valueOf(text(row, "underConid"));
		Contract c = new Contract(conid, type, text(row, "symbol"), currency, under, number(row, "usdRate", 1d), risk, industry, issuer);
		c.values.put("USD_RATE", c.usdRate);
		c.put(ContractParameterDescriptors.SETTLEMENT_CURRENCY, currency);
		c.put(ContractParameterDescriptors.MULTIPLIER, new BigDecimal(text(row, "multiplier") == null ? "1" : text(row, "multiplier")));
		if (text(row, "strike") != null) c.put(ContractParameterDescriptors.STRIKE, new BigDecimal(text(row, "strike")));
		if (text(row, "right") != null) c.put(ContractParameterDescriptors.RIGHT, text(row, "right").charAt(0));
		if (text(row, "expiry") != null) {
			c.put(ContractParameterDescriptors.LAST_TRADING_DATE, Expiry.valueOf(text(row, "expiry")));
			c.put(ContractParameterDescriptors.MATURITY, Expiry.valueOf(text(row, "expiry")));
		}
		c.put(ContractParameterDescriptors.INDUSTRY_GROUP, industry);
		c.put(ContractParameterDescriptors.ISSUER, issuer);
		if (categoryOf(type) == ProductPortfolioITF.ProductCategory.Bond) c.put(ContractParameterDescriptors.IBUNDERLYING, text(row, "issuerId")); // a bond's underlying: its issuer
		c.put(ContractParameterDescriptors.ISSUER_COUNTRY, text(row, "country"));
		c.put(ContractParameterDescriptors.COUNTRY_OF_ISSUE, text(row, "country")); // the row's one country is also the country of issue (a bond's registration); no parent countries
		c.put(ContractParameterDescriptors.PRODUCT_TYPE, text(row, "productType"));
		if (text(row, "productCategory") != null) c.category = ProductPortfolioITF.ProductCategory.valueOf(text(row, "productCategory"));
		return c;
	}

	static String text(Map<String, String> row, String name) {
		String v = row.get(name);
		return v == null || v.isEmpty() ? null : v;
	}

	static double number(Map<String, String> row, String name, double dflt) {
		Double v = numberOrNull(row, name);
		return v == null ? dflt : v;
	}

	static Double numberOrNull(Map<String, String> row, String name) {
		String v = text(row, name);
		return v == null ? null : Double.valueOf(v);
	}
}
