// Stand-in for the host's risk feed (riskfeed.refimpl): a RiskFeedITF that reads the positions of one input file (see FeedData for its columns)
// and delivers them, with their contracts (issuers and industries as their attributes), to the observers: when an observer is added (a portfolio
// subscribed or resumed gets their risk again, as an update); a scenario subscribed on a portfolio gets its positions repriced under the scenario (with their contracts' scans under it); the real portfolio's positions can be
// put into an order's portfolio and taken out again (cloneRealPortfolio). Cash set or added by the plug-in becomes a CASH position; the base currency sets the positions' conversion rates.
package riskfeed.refimpl;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.pfanalytics.PortfolioAnalyticsRequest;

import riskenv.impl.HostScanServer;

import riskfeed.api.AccountITF;
import riskfeed.api.CustomScenarioITF;
import riskfeed.api.EADSeqSet;
import riskfeed.api.IllegalScenarioException;
import riskfeed.api.RiskFeedITF;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;
import riskfeed.api.RiskPositionObserverITF;
import riskpstp.PscanTransporterITF;

public class FileRiskFeed implements RiskFeedITF {

	private final FeedData data;
	private final List<RiskPositionObserverITF> observers = new CopyOnWriteArrayList<>();
	private final Set<String> suspended = new LinkedHashSet<>();
	private final Map<String, Currency> baseCurrencies = new HashMap<>();
	private final Map<String, ContractID> referenceContracts = new HashMap<>();
	/** The real portfolio each what-if portfolio was started from. */
	private final Map<String, String> copiedFrom = new HashMap<>();
	private volatile boolean started;
	/** The own positions of order portfolios holding the real portfolio's too (cloneRealPortfolio). */
	private final Map<String, List<FeedData.Position>> ownPositions = new HashMap<>();

	public FileRiskFeed(Path file) throws IOException {
		this(FeedData.read(file));
	}

	public FileRiskFeed(FeedData data) {
		this.data = data;
	}

	public FeedData getData() {
		return data;
	}

	/** The portfolios named in the input. */
	public synchronized Set<String> getPortfolios() {
		Set<String> names = new LinkedHashSet<>();
		for (FeedData.Position p : data.positions) names.add(p.portfolio);
		return names;
	}

	/** A new what-if portfolio: the host starts it with the positions of a real portfolio. */
	public void copyPortfolio(String from, String to) {
		synchronized (this) {
			copiedFrom.put(to, from);
			for (FeedData.Position p : new ArrayList<>(data.positions)) {
				if (p.portfolio.equals(from)) data.positions.add(p.resized(to, p.size));
			}
		}
		deliverAll(to);
	}

	/** The real portfolio's positions put into an order's portfolio (with: a position in a contract both hold takes the sum of the sizes, priced
	 * in proportion to the real one) or taken out of it again (without: the order's own positions come back); the observers get the order's positions. */
	public void cloneRealPortfolio(String real, String order, boolean with) {
		synchronized (this) {
			List<FeedData.Position> own = ownPositions.remove(order);
			if (own != null) {
				data.positions.removeIf(p -> p.portfolio.equals(order));
				data.positions.addAll(own);
			}
			if (with) {
				own = new ArrayList<>();
				for (FeedData.Position p : data.positions) if (p.portfolio.equals(order)) own.add(p);
				ownPositions.put(order, own);
				for (FeedData.Position p : new ArrayList<>(data.positions)) {
					if (!p.portfolio.equals(real)) continue;
					BigDecimal size = p.size;
					for (FeedData.Position o : own) if (o.contract == p.contract) size = size.add(o.size);
					data.positions.removeIf(o -> o.portfolio.equals(order) && o.contract == p.contract);
					data.positions.add(p.resized(order, size));
				}
			}
		}
		deliverAll(order);
	}

	/** A position's size set by the user: its risk in proportion to the real position (a what-if one's: that it was copied from); the observers are told. */
	public void setPositionSize(String portfolio, ContractID conid, double size) {
		List<RiskPositionITF> changed = new ArrayList<>();
		synchronized (this) {
			for (FeedData.Position p : new ArrayList<>(data.positions)) {
				if (p.portfolio.equals(copiedFrom.getOrDefault(portfolio, portfolio)) && p.contract.conid.equals(conid)) {
					data.positions.removeIf(q -> q.portfolio.equals(portfolio) && q.contract.conid.equals(conid));
					changed.add(p.resized(portfolio, BigDecimal.valueOf(size)));
					data.positions.add((FeedData.Position) changed.get(0));
				}
			}
		}
		for (RiskPositionObserverITF o : observers) o.onPositionSizeChanged(portfolio, changed);
	}

	/** A position's average cost set by the user, as a share of its price (see FeedData.Position.cost); the observers are told as of an edited size (the position changed). */
	public void setAverageCost(String portfolio, ContractID conid, double share) {
		List<RiskPositionITF> changed = new ArrayList<>();
		synchronized (this) {
			for (FeedData.Position p : data.positions) {
				if (p.portfolio.equals(portfolio) && p.contract.conid.equals(conid)) {
					p.cost(share);
					changed.add(p);
				}
			}
		}
		for (RiskPositionObserverITF o : observers) o.onPositionSizeChanged(portfolio, changed);
	}

	@Override
	public void start() {
		started = true;
	}

	@Override
	public void stop() {
		started = false;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public void addRiskPositionObserver(RiskPositionObserverITF observer) {
		observers.add(observer);
		for (String portfolio : getPortfolios()) deliver(portfolio, observer);
	}

	@Override
	public void removeRiskPositionObserver(RiskPositionObserverITF observer) {
		observers.remove(observer);
	}

	@Override
	public synchronized List<RiskPositionITF> getRiskPosition(ContractID id) {
		List<RiskPositionITF> out = new ArrayList<>();
		for (FeedData.Position p : data.positions) {
			if (p.contract.conid.equals(id)) out.add(p);
		}
		return out;
	}

	@Override
	public void suspendPortfolio(String portfolio) {
		synchronized (this) {
			suspended.add(portfolio);
		}
	}

	@Override
	public void resumePortfolio(String portfolio) {
		synchronized (this) {
			suspended.remove(portfolio);
		}
		deliverRisk(portfolio);
	}

	@Override
	public void subscribeGlobalRiskMeasures(String portfolio) {
		deliverRisk(portfolio);
	}

	/** The portfolio's positions keep coming (Options > Pause suspends them). */
	@Override
	public void unsubscribeGlobalRiskMeasures(String portfolio) {
	}

	/** The portfolio's positions repriced under the scenario, each with its contract's scans at the scenario's prices and volatilities (as the
	 * price-scan server computes them), delivered (from the feed's own thread) under the scenario's id, as the host names its portfolio. */
	@Override
	public void subscribeOSA(String portfolio, CustomScenarioITF scenario, Set<ContractID> positions, boolean multi, long hash) throws IllegalScenarioException {
		LogWriter.Info(this, "scenario subscription", portfolio, positions == null ? 0 : positions.size(), "positions");
		String name = scenario.getScenarioId();
		HostScanServer scans = new HostScanServer(data, null);
		synchronized (this) {
			data.positions.removeIf(p -> p.portfolio.equals(name));
			for (FeedData.Position p : new ArrayList<>(data.positions)) {
				if (!p.portfolio.equals(portfolio)) continue;
				FeedData.Position q = p.repriced(name, scenario);
				q.put(RiskPositionDescriptors.THEORETICAL_PRICE_SET, scans.scan(p.contract.conid, PscanTransporterITF.DomainRangeSpec.DEFAULT.getMaxMove(), scenario));
				data.positions.add(q);
			}
		}
		new Thread(() -> deliverAll(name), "risk feed").start();
	}

	@Override
	public void unsubscribeOSA(String modelId) {
	}

	/** Confidence ranges are not in the input. */
	@Override
	public Double[] getBaseRefConfidence() {
		return null;
	}

	@Override
	public Double[] getConfidence(ContractID conid) {
		return null;
	}

	@Override
	public void resetScanTimeStamp(String portfolio, long timeStamp) {
	}

	@Override
	public void debug(String portfolio, char onOff) {
		LogWriter.Info(this, "debug", portfolio, onOff);
	}

	/** The positions again, converted into the new base currency. */
	@Override
	public void setBaseCurrency(String portfolio, Currency currency) {
		synchronized (this) {
			baseCurrencies.put(portfolio, currency);
		}
		new Thread(() -> deliverAll(portfolio), "risk feed").start(); // the feed answers from its own thread
	}

	/** The base currency set for the portfolio, or null. */
	public synchronized Currency getBaseCurrency(String portfolio) {
		return baseCurrencies.get(portfolio);
	}

	/** Sets the cash of a currency in the portfolio (a CASH position). */
	@Override
	public void setCash(String portfolio, Currency currency, double amount) {
		synchronized (this) {
			FeedData.Position old = cashPosition(portfolio, currency);
			FeedData.Account account = old != null ? old.account : data.accounts.computeIfAbsent(portfolio, FeedData.Account::new);
			replaceCash(portfolio, account, currency, amount, old);
		}
		deliverAll(portfolio);
	}

	@Override
	public void addCash(AccountITF account, String portfolio, Currency currency, double amount) {
		synchronized (this) {
			FeedData.Position old = cashPosition(portfolio, currency);
			FeedData.Account acc = data.accounts.computeIfAbsent(account == null ? portfolio : account.account(), FeedData.Account::new);
			replaceCash(portfolio, acc, currency, (old == null ? 0d : old.size.doubleValue()) + amount, old);
		}
		deliverAll(portfolio);
	}

	@Override
	public void setReferenceContractID(String portfolio, ContractID conid) {
		synchronized (this) {
			referenceContracts.put(portfolio, conid);
		}
		new Thread(() -> resolveContract(portfolio, conid), "risk feed").start(); // the feed answers from its own thread
	}

	public synchronized ContractID getReferenceContractID(String portfolio) {
		return referenceContracts.get(portfolio);
	}

	/** Tells the observers the portfolio's positions in the contract resolved, or that the input does not hold it. */
	@Override
	public void resolveContract(String portfolio, ContractID conid) {
		FeedData.Contract c;
		synchronized (this) {
			c = data.contracts.get(conid);
		}
		List<RiskPositionITF> list = new ArrayList<>();
		synchronized (this) {
			for (FeedData.Position p : data.positions) {
				if (p.portfolio.equals(portfolio) && p.contract == c) list.add(p);
			}
		}
		HashMap<ContractID, String> failed = new HashMap<>();
		if (c == null) failed.put(conid, "not in the input file");
		for (RiskPositionObserverITF o : observers) {
			if (c == null) o.onPositionsResolveFailed(portfolio, failed);
			else o.onPositionsResolved(portfolio, list);
		}
	}

	/** There is no analytics server behind the file. */
	@Override
	public void requestPortfolioAnalyticsData(PortfolioAnalyticsRequest.Builder request) {
		LogWriter.Info(this, "portfolio analytics not available from the input file");
	}

	@Override
	public void onFeatureTagsChanged() {
	}

	private void deliverAll(String portfolio) {
		for (RiskPositionObserverITF o : observers) deliver(portfolio, o);
	}

	/** The positions' risk again, as an update: the host resolves a portfolio's positions once (not again on a resume or a subscription). */
	private void deliverRisk(String portfolio) {
		for (RiskPositionObserverITF o : observers) deliver(portfolio, o, false);
	}

	private void deliver(String portfolio, RiskPositionObserverITF observer) {
		deliver(portfolio, observer, true);
	}

	private void deliver(String portfolio, RiskPositionObserverITF observer, boolean resolve) {
		List<RiskPositionITF> list = new ArrayList<>();
		synchronized (this) {
			if (suspended.contains(portfolio)) return;
			Currency base = baseCurrencies.get(portfolio);
			for (FeedData.Position p : data.positions) {
				if (!p.portfolio.equals(portfolio)) continue;
				double baseUsd = base == null ? 1d : usdRate(base);
				p.risk.put(RiskPositionDescriptors.CURRENCY_CONVERSION_RATE, p.contract.usdRate / baseUsd); // no base currency: into US dollars, the account's
				list.add(p);
			}
		}
		EADSeqSet changed = new EADSeqSet();
		changed.add(RiskMeasureDescriptors.DELTA);
		changed.add(RiskMeasureDescriptors.GAMMA);
		changed.add(RiskMeasureDescriptors.VEGA);
		changed.add(RiskMeasureDescriptors.THETA);
		changed.add(RiskMeasureDescriptors.EXPOSURE);
		changed.add(RiskPositionDescriptors.PNL);
		changed.add(RiskPositionDescriptors.AVERAGE_COST);
		changed.add(RiskPositionDescriptors.CURRENCY_CONVERSION_RATE);
		if (resolve) {
			observer.onPositionsResolving(portfolio, list);
			observer.onPositionsResolved(portfolio, list);
		}
		observer.onExtAttribsChanged(portfolio, list, changed);
	}

	/** US dollars per unit of a currency, from the input's contracts in it (1 when none says). */
	private double usdRate(Currency currency) {
		for (FeedData.Contract c : data.contracts.values()) {
			if (currency.equals(c.currency)) return c.usdRate;
		}
		return 1d;
	}

	private FeedData.Position cashPosition(String portfolio, Currency currency) {
		for (FeedData.Position p : data.positions) {
			if (p.portfolio.equals(portfolio) && p.contract.type == AssetType.CASH && currency.equals(p.contract.currency)) return p;
		}
		return null;
	}

	private void replaceCash(String portfolio, FeedData.Account account, Currency currency, double amount, FeedData.Position old) {
		FeedData.Contract contract = old != null ? old.contract : cashContract(currency);
		FeedData.Measure risk = new FeedData.Measure(amount);
		risk.put(RiskMeasureDescriptors.MONETARY_MARKET_VALUE, amount);
		FeedData.Position p = new FeedData.Position(portfolio, account, contract, BigDecimal.valueOf(amount), risk);
		if (old != null) data.positions.set(data.positions.indexOf(old), p);
		else data.positions.add(p);
	}

	/** The input's cash contract of the currency, or a new one (its id derived from the currency's code). */
	private FeedData.Contract cashContract(Currency currency) {
		for (FeedData.Contract c : data.contracts.values()) {
			if (c.type == AssetType.CASH && currency.equals(c.currency)) return c;
		}
		String code = currency.getCode();
		int id = 900000000;
		for (int i = 0; i < code.length(); i++) id = id + (code.charAt(i) - 'A' + 1) * (int) Math.pow(27, i);
		Map<String, String> row = new HashMap<>();
		row.put("conid", Integer.toString(id));
		row.put("symbol", code);
		row.put("assetType", "CASH");
		row.put("currency", code);
		row.put("price", "1");
		row.put("usdRate", Double.toString(usdRate(currency)));
		FeedData.Contract c = FeedData.contractOf(row);
		c.data = data;
		data.contracts.put(c.conid, c);
		return c;
	}
}
