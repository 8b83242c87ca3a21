/*
 * Lists contracts as a Swing list model, rebuilt in full by refresh from the NavContext maps of up
 * to two portfolios. The constructor registers one listener on each non-null portfolio, and that
 * listener drives refreshes. refresh always does its work on the event dispatch thread and queues
 * itself there when called from any other thread. Each rebuild replaces the whole list and tells
 * list listeners with one removal event followed by one addition event.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

/**
 * The positions left out of the plots or the report of a portfolio, as a list: those whose price
 * scans are missing in the portfolio (PLOT_CLS), in the second portfolio (PLOT_DYN) or in both
 * (PLOT_BOTH), and, while the model is enabled, those still resolving, which the report does not
 * show (REPORT, or BOTH when their scans are missing too). Refreshed on the portfolios' resolve,
 * OSA, risk and position events.
 */
public class ResolvModel extends AbstractListModel<ContractMissingStatus>
{
	/**
	 * The constructor of ContractMissingStatus falls back to BOTH when given null.
	 */
	public enum MISSING {

		PLOT_CLS, PLOT_DYN, PLOT_BOTH, REPORT, BOTH
	}

	/**
	 * Either portfolio may be null; missingScans and notInReport then give an empty map for it.
	 */
	Portfolio riskPortfolioForecast;
	Portfolio riskPortfolioReport;
	ResolvModelListener resolvListener;

	/** Id of the view the model was opened for. */
	private final Long id;

	/**
	 * Volatile because setEnabled may be called on any thread, while refresh reads the flag on the
	 * event dispatch thread.
	 */
	private volatile boolean enabled = true;

	/**
	 * Starts empty, so getSize is 0 until the first refresh runs on the event dispatch thread.
	 */
	private List<ContractMissingStatus> items = Collections.emptyList();

	public ResolvModel(Portfolio portfolio, Portfolio otherPortfolio, Long id) {
		this.riskPortfolioForecast = portfolio;
		this.riskPortfolioReport = otherPortfolio;
		this.id = id;
		this.resolvListener = new ResolvModelListener(this);
		if (portfolio != null)
			portfolio.addListener(resolvListener);
		if (otherPortfolio != null)
			otherPortfolio.addListener(resolvListener);
		// Off the event dispatch thread, this only queues the fill, so the list may still be empty
		// when the constructor returns.
		refresh();
	}

	public Long getId() {
		return id;
	}

	/** Whether the positions missing from the report are listed too. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		refresh();
	}

	public void setActive(boolean active) {
		setEnabled(active);
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public ContractMissingStatus getElementAt(int index) {
		return items.get(index);
	}

	public void reload() {
		refresh();
	}

	/** Collects the left-out positions again; the list changes on the GUI thread. */
	public void refresh() {
		if (!SwingUtilities.isEventDispatchThread()) {
			// The queued refresher reads the portfolios and the flag when it runs, not when it was
			// queued.
			SwingUtilities.invokeLater(new ResolvModelRefresher(this));
			return;
		}
		Map<ContractID, String> first = missingScans(riskPortfolioForecast);
		Map<ContractID, String> second = missingScans(riskPortfolioReport);
		Map<ContractID, String> report = enabled ? notInReport(riskPortfolioForecast) : Collections.emptyMap();

		// Later putAll calls win, so labels come first from the first portfolio, then the second,
		// then the report. A contract labelled "X" in the report and "Y" in the first map gets
		// "Y".
		Map<ContractID, String> labels = new HashMap<>(report);
		labels.putAll(second);
		labels.putAll(first);
		List<ContractMissingStatus> next = new ArrayList<>(labels.size());
		for (Map.Entry<ContractID, String> e : labels.entrySet()) {
			ContractID conid = e.getKey();
			// A contract in the report and in the first map is BOTH. One in both scan maps only is
			// PLOT_BOTH. One in the second map only is PLOT_DYN, the last fallback, because every
			// key comes from one of the three maps.
			boolean plot1 = first.containsKey(conid), plot2 = second.containsKey(conid);
			MISSING kind;
			if (report.containsKey(conid))
				kind = plot1 || plot2 ? MISSING.BOTH : MISSING.REPORT;
			else
				kind = plot1 && plot2 ? MISSING.PLOT_BOTH : plot1 ? MISSING.PLOT_CLS : MISSING.PLOT_DYN;
			next.add(new ContractMissingStatus(conid, e.getValue(), kind));
		}
		// Collections.sort requires ContractMissingStatus to be Comparable.
		Collections.sort(next);

		int oldSize = items.size();
		// The items are swapped before either event fires, so listeners handling the removal
		// already see the new list.
		items = next;
		if (oldSize > 0)
			fireIntervalRemoved(this, 0, oldSize - 1);
		if (!next.isEmpty())
			fireIntervalAdded(this, 0, next.size() - 1);
	}

	/**
	 * A null portfolio, context or map gives an empty map. Otherwise the context's own map is
	 * returned and only read here.
	 */
	private static Map<ContractID, String> missingScans(Portfolio portfolio) {
		NavContext nav = portfolio == null ? null : portfolio.getNavContext();
		Map<ContractID, String> missing = nav == null ? null : nav.getMissingScans();
		return missing == null ? Collections.emptyMap() : missing;
	}

	/**
	 * The context's contract descriptions are taken as the positions still resolving, keyed by
	 * contract with their labels.
	 */
	private static Map<ContractID, String> notInReport(Portfolio portfolio) {
		NavContext nav = portfolio == null ? null : portfolio.getNavContext();
		Map<ContractID, String> resolving = nav == null ? null : nav.getContractDescriptions();
		return resolving == null ? Collections.emptyMap() : resolving;
	}
}
