// Stand-in for the host that loads the plug-in (riskenv): a portfolio of the host as the plug-in sees it (real or what-if), with its account
// data and the analysis the plug-in's window shows. Its positions are those the risk feed delivers for the portfolio's name; a what-if
// portfolio keeps the sizes and costs the user edits.
package riskenv.impl;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;

import riskenv.ia.CustomerAccountIf;
import riskenv.ia.ExcludedPositionsIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.StudySnapshot;
import riskenv.ia.VirtualPortfolioIf;
import riskfeed.refimpl.FeedData;

public class HostPortfolio implements VirtualPortfolioIf, PortfolioAnalysisIf, CustomerAccountIf, ExcludedPositionsIf {

	private final boolean real;
	private final FeedData data;
	private String name;
	private File file;
	private String accountId;
	private String tradingType = "Margin";
	private int marginMode;
	private String ibEntity;
	private int confidenceIndex;
	private boolean modelCalculation = true;
	private final Map<Integer, Double> sizes = new LinkedHashMap<>();
	/** The sizes the feed delivered, before any virtual trade. */
	private final Map<Integer, Double> fedSizes = new HashMap<>();
	private final Map<Integer, Double> costs = new HashMap<>();
	private final Map<String, Double> excluded = new HashMap<>();
	private final Set<Integer> edited = new LinkedHashSet<>();
	private final List<Object> listeners = new CopyOnWriteArrayList<>();
	/** Whether the portfolio has edits its last save does not hold. */
	private boolean unsaved;

	/** The portfolio of that name in the feed's data; a what-if portfolio starts as a copy of it. */
	public HostPortfolio(String name, boolean real, FeedData data) {
		this.name = name;
		this.real = real;
		this.data = data;
		for (FeedData.Position p : data.getPositions()) {
			if (!p.getPortfolio().equals(name)) continue;
			int conid = p.getContractRisk().getContractParameter().getConid().getConid();
			sizes.merge(conid, p.getPositionSizeDouble(), Double::sum);
			Double cost = p.getExtendedAttribute(riskfeed.api.RiskPositionDescriptors.AVERAGE_COST);
			if (cost != null) costs.put(conid, cost);
			if (accountId == null) accountId = p.getAccount().account();
		}
		if (accountId == null) accountId = name;
		fedSizes.putAll(sizes);
	}

	// PortfolioIf

	@Override
	public synchronized String getName() {
		return name;
	}

	@Override
	public boolean isReal() {
		return real;
	}

	@Override
	public boolean isAccountSpecific() {
		return real;
	}

	// PortfolioAnalysisIf

	/** A what-if portfolio is the host's VirtualPortfolioIf; a real one only a PortfolioIf (the program edits and removes no real positions). */
	@Override
	public PortfolioIf getPortfolio() {
		return real ? realView : this;
	}

	private final PortfolioIf realView = new PortfolioIf() {
		@Override public String getName() { return HostPortfolio.this.getName(); }
		@Override public boolean isReal() { return true; }
		@Override public boolean isAccountSpecific() { return true; }
	};

	@Override
	public synchronized void setConfidenceIndex(int index) {
		this.confidenceIndex = index;
	}

	public synchronized int getConfidenceIndex() {
		return confidenceIndex;
	}

	@Override
	public synchronized void setModelCalculationActivated(boolean activated) {
		this.modelCalculation = activated;
	}

	public synchronized boolean isModelCalculationActivated() {
		return modelCalculation;
	}

	// VirtualPortfolioIf

	@Override
	public synchronized void setName(String name) {
		this.name = name;
	}

	@Override
	public synchronized File getFile() {
		return file;
	}

	@Override
	public synchronized void setFile(File file) {
		this.file = file;
	}

	@Override
	public CustomerAccountIf getCustomerAccount() {
		return this;
	}

	@Override
	public ExcludedPositionsIf getExcludedPositions() {
		return this;
	}

	/** A study of the portfolio as it stands: its contracts at their current prices. */
	@Override
	public synchronized StudySnapshot getStudySnapshot() {
		StudySnapshot snapshot = new StudySnapshot(Long.toString(System.currentTimeMillis()), null);
		for (FeedData.Contract c : data.getContracts().values()) {
			java.math.BigDecimal mult = c.getExtendedAttribute(riskfeed.api.ContractParameterDescriptors.MULTIPLIER);
			java.math.BigDecimal strike = c.getExtendedAttribute(riskfeed.api.ContractParameterDescriptors.STRIKE);
			Character right = c.getExtendedAttribute(riskfeed.api.ContractParameterDescriptors.RIGHT);
			FeedData.Contract under = c.getUnderlying();
			snapshot.addContract(new StudySnapshot.Contract(c.getConid(), c.getAssetType(), c.getLabel(), c.getCurrency(), mult,
					c.getRiskMeasure().getValue().doubleValue(), strike,
					right == null ? null : right == 'C' ? com.ib.jolt.ref.contract.OptionContract.Right.CALL : com.ib.jolt.ref.contract.OptionContract.Right.PUT,
					c.getExtendedAttribute(riskfeed.api.ContractParameterDescriptors.LAST_TRADING_DATE), under == null ? null : under.getConid()));
		}
		return snapshot;
	}

	@Override
	public synchronized Set<Integer> getConidSet() {
		return new LinkedHashSet<>(sizes.keySet());
	}

	@Override
	public synchronized double getPositionSize(int conid) {
		Double s = sizes.get(conid);
		return s == null ? Double.NaN : s;
	}

	/** This portfolio keeps one size per contract, combos included. */
	@Override
	public synchronized double getPositionSize(String comboKeyId, int conid) {
		return getPositionSize(conid);
	}

	@Override
	public synchronized boolean hasPositionEdited() {
		return unsaved;
	}

	/** The host saved the portfolio: it holds no unsaved edits. */
	public synchronized void saved() {
		unsaved = false;
	}

	/** A position edited: the host tells each ChangeListener of the portfolio (its window marks its title), on the Swing thread. */
	private void changed(int conid) {
		edited.add(conid);
		unsaved = true;
		ChangeEvent event = new ChangeEvent(this);
		for (Object l : listeners) if (l instanceof ChangeListener) SwingUtilities.invokeLater(() -> ((ChangeListener) l).stateChanged(event));
	}

	/** Takes the virtual trades out (each edited position back to its fed size) and gives them, by position. */
	@Override
	public synchronized Map<ComboConID, Double> removeAllVirtualTrades() {
		Map<ComboConID, Double> trades = new LinkedHashMap<>();
		for (int conid : edited) {
			Double now = sizes.get(conid);
			double fed = fedSizes.getOrDefault(conid, 0d);
			double trade = (now == null ? 0d : now) - fed;
			if (trade != 0d) trades.put(ComboConID.of(new ContractID(conid)), trade);
			if (fedSizes.containsKey(conid)) sizes.put(conid, fed);
			else sizes.remove(conid);
		}
		edited.clear();
		return trades;
	}

	@Override
	public void addPortfolioListener(Object listener) {
		listeners.add(listener);
	}

	@Override
	public void removePortfolioListener(Object listener) {
		listeners.remove(listener);
	}

	/** Whether a listener of the portfolio (its window, say) is the one asked for. */
	public boolean hasListener(java.util.function.Predicate<Object> which) {
		return listeners.stream().anyMatch(which);
	}

	@Override
	public synchronized void addPosition(int conid, Double size) {
		sizes.merge(conid, size == null ? 0d : size, Double::sum);
		changed(conid);
	}

	@Override
	public synchronized void addVirtualTradeSize(ComboConID conid, Double size) {
		addPosition(conid.getConid().getConid(), size);
	}

	@Override
	public synchronized void editPositionSize(int conid, double size) {
		sizes.put(conid, size);
		changed(conid);
	}

	@Override
	public synchronized void editPositionCostBasis(int conid, double cost) {
		costs.put(conid, cost);
		changed(conid);
	}

	@Override
	public synchronized void editPositionCostBasis(String comboKeyId, int conid, double cost) {
		editPositionCostBasis(conid, cost);
	}

	public synchronized Double getPositionCost(int conid) {
		return costs.get(conid);
	}

	/** Leaves a position (of a combo, or of none for null) out of the portfolio. */
	public synchronized void exclude(String comboKeyId, ContractID conid, double size) {
		excluded.put(comboKeyId + "/" + conid, size);
	}

	// ExcludedPositionsIf

	@Override
	public synchronized Double get(String comboKeyId, ContractID conid) {
		return excluded.get(comboKeyId + "/" + conid);
	}

	// CustomerAccountIf

	@Override
	public synchronized String getAccountId() {
		return accountId;
	}

	@Override
	public synchronized String getTradingType() {
		return tradingType;
	}

	@Override
	public synchronized String getIbEntity() {
		return ibEntity;
	}

	@Override
	public synchronized void setIbEntity(String ibEntity) {
		this.ibEntity = ibEntity;
	}

	@Override
	public synchronized int getMarginMode() {
		return marginMode;
	}

	public synchronized void setMarginMode(int marginMode) {
		this.marginMode = marginMode;
	}

	/** The cash positions of the portfolio by currency. */
	@Override
	public synchronized Map<Currency, Double> getCashPositions() {
		Map<Currency, Double> cash = new LinkedHashMap<>();
		for (FeedData.Contract c : data.getContracts().values()) {
			Double s = sizes.get(c.getConid().getConid());
			if (s != null && c.getAssetType() == com.ib.jolt.ref.contract.Contract.AssetType.CASH && c.getLabel().equals(c.getCurrency().getCode())) {
				cash.merge(c.getCurrency(), s, Double::sum);
			}
		}
		return cash;
	}

	@Override
	public Map<Currency, Double> getNetDividend() {
		return new HashMap<>();
	}

	@Override
	public Map<Currency, Double> getNetInterest() {
		return new HashMap<>();
	}

	@Override
	public String toString() {
		return getName();
	}
}
