/*
 * Holds a CardLayout container in its centre whose cards are the window's grid, the portfolio
 * statistics and views other classes add, each keyed by a ReportViewType name. showView brings one
 * card to the front. The active flag is set by showView and by the owner, and cleared by release,
 * which also empties the cards. refreshStatistics lays the panel out again only while it is
 * active.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A report tab of the main view: its report views (first the report's grid) stand as cards of one
 * container, the one of the report shown in front. Active while its category is the selected tab.
 */
public class ReportContainerPanel extends JPanel {
	private final MainView owner;
	private final TabCategory category;
	private final JPanel cardContainer = new JPanel(new CardLayout());
	private boolean active;
	/** the statistics of Pf Stats, built when first shown */
	private PortfolioStatisticsPanel statistics;

	public ReportContainerPanel(MainView owner, TabCategory category) {
		super(new BorderLayout());
		this.owner = owner;
		this.category = category;
		add(cardContainer, BorderLayout.CENTER);
		// Adding the window's grid here takes it out of any other parent it had.
		cardContainer.add(owner.getWindow().getPivotTable(), ReportPanel.ReportViewType.Olap.name()); // the report's grid, in front
	}

	protected MainView getOwner() {
		return owner;
	}

	public TabCategory getCategory() {
		return category;
	}

	protected JPanel getCardContainer() {
		return cardContainer;
	}

	/** shows the card of the report's view in front: the grid, the VaR summary or the statistics */
	public void showView(ReportPanel.ReportViewType view) {
		// Any view other than the grid marks the container active. The grid is re-added only when
		// it has no parent, for example after release emptied the cards.
		if (view != ReportPanel.ReportViewType.Olap)
			setActive(true); // a view shown in front is active (the VaR summary asks its model for the scans)
		else if (owner.getWindow().getPivotTable().getParent() == null)
			cardContainer.add(owner.getWindow().getPivotTable(), view.name());
		if (view == ReportPanel.ReportViewType.PortfolioStatistics) {
			// A new statistics panel is made when none exists or when release removed the old one
			// from the cards.
			if (statistics == null || statistics.getParent() != cardContainer) {
				statistics = new PortfolioStatisticsPanel();
				cardContainer.add(statistics, view.name());
			}
			// Refreshed on every show with the quick database and the owner's selected category.
			statistics.refresh(owner.getWindow().getQuickDatabase(), owner.getSelectedTabCategory());
		}
		((CardLayout) cardContainer.getLayout()).show(cardContainer, view.name());
	}

	/** the component the main view's content panel shows */
	public Component getContent() {
		return this;
	}

	public boolean isActive() {
		return active;
	}

	protected void setActive(boolean on) {
		active = on;
	}

	public void refresh() {
		revalidate();
		repaint();
	}

	/** the statistics of the report follow a changed filter */
	public void refreshStatistics() {
		// The statistics refresh only while they are on screen; the relayout happens only while
		// the container is active.
		if (statistics != null && statistics.isShowing())
			statistics.refresh(owner.getWindow().getQuickDatabase(), owner.getSelectedTabCategory());
		if (active)
			refresh();
	}

	/** gives up the report views; a later activation builds them again */
	public void release() {
		active = false;
		// removeAll detaches the grid as well; showView for Olap, or the owner's report path, adds
		// it back.
		cardContainer.removeAll();
	}
}
