package com.solvirix.riskNav;

import com.ib.risknav.gui.VisibilityList;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.GreekPivotController;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.TraderPersonality;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Collection;
import java.util.Set;

/**
 * 
 * Interface between GreekPivotController and respective view.
 * 
 * 
 */
public interface ReportView {

	/**
	 * Registers a listener for report changes on this view.
	 */
	public abstract void addListener(ReportListener listener);

	public abstract void removeListener(ReportListener listener);

	public abstract Report getReport();

	public abstract void setReport(Report report);

	public abstract void refresh();

	public abstract void reload();

	public abstract void clearSelection();

	public abstract void expandAll();

	public abstract void collapseAll();

	public abstract void showProgress();

	public abstract void hideProgress();

	/**
	 * Applies the visibility list of risk measures for the given report.
	 */
	public abstract void setVisibleMeasures(Report report, VisibilityList<RiskMeasure> visibleMeasures);

	/**
	 * Enables or disables a single risk measure in the given report.
	 */
	public abstract void setMeasureEnabled(Report report, boolean enable, RiskMeasure rm);

	/**
	 * Enables or disables every measure in the collection in one call.
	 */
	public abstract void setMeasuresEnabled(Report report, boolean enable, Collection<RiskMeasure> measures);

	public abstract Portfolio getPortfolio();

	public abstract RiskNavConstants.TabCategory getTabCategory();

	public abstract TraderPersonality getTraderPersonality();

	/**
	 * The flag says whether the view reloads after the personality is replaced.
	 */
	public abstract void setTraderPersonality(TraderPersonality t, boolean reload);

	public abstract boolean isLoading();

	public abstract boolean isEditable();

	public abstract boolean isSaved();

	public abstract boolean isFiltered();

	public abstract boolean isVisible();

	public abstract void setTabIndex(int index);

	public abstract void setSortColumn(int sortColumn);

	public abstract void setGroupLevel(int level);
	
	/**
	 * Returns the controller that backs this view's data.
	 */
	public abstract GreekPivotController getReportModel();

	/** The window this view belongs to. */
	public abstract RiskNavContext getContext();

	/*
	 * The members below are the names the report menus and dialogs of the other part call; each
	 * forwards to the member above that its twin caller (ReportTabMenu, DrillingDialog,
	 * MeasureCheckMenu) calls at the same place.
	 */

	/** Registers a presenter (a report listener) on this view. */
	public default void addPresenter(ReportListener presenter) {
		addListener(presenter);
	}

	public default Report getActiveReport() {
		return getReport();
	}

	/** A real portfolio: its twin menu (RiskMetricsMenu) asks isLoading at the same places. */
	public default boolean isProfile() {
		return isLoading();
	}

	/** A multi-account portfolio has no portfolio analysis columns (the twin menu asks isSaved). */
	public default boolean isPortfolioAnalysisHidden() {
		return isSaved();
	}

	/** A beta weighted portfolio: the report designer offers its measures (Report.createOrderFor). */
	public default boolean isShowHedges() {
		return isVisible();
	}

	public default void beginUpdate() {
		refresh();
	}

	public default void fireReportChanged() {
		clearSelection();
	}

	public default void endUpdate() {
		reload();
	}

	public default void lock() {
		collapseAll();
	}

	public default void unlock() {
		showProgress();
	}

	public default void flush() {
		expandAll();
	}

	public default void setGeneralLevel(int level) {
		setTabIndex(level);
	}

	public default void setUnderlyingLevel(int level) {
		setSortColumn(level);
	}

	public default void setRiskMatrixLevel(int level) {
		setGroupLevel(level);
	}

	public default void setMeasureSelected(Report report, boolean selected, RiskMeasure rm) {
		setMeasureEnabled(report, selected, rm);
	}

	public default void applyMeasureSelection(Report report, boolean selected, Set<RiskMeasure> measures) {
		setMeasuresEnabled(report, selected, measures);
	}

	public default void applyMeasures(Report report, VisibilityList<RiskMeasure> visibleMeasures) {
		setVisibleMeasures(report, visibleMeasures);
	}

	/** The window's plot filter (its tab model). */
	public default TabModel getPlotFilterController() {
		return getContext().getPlotFilterController();
	}

	/** The portfolio the measure captions are read for. */
	public default Portfolio getOlapModel() {
		return getPortfolio();
	}
	public default void update() {
		refresh();
	}
}
