package com.solvirix.riskNav;

import com.ib.risknav.gui.VisibilityList;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.PivotLayoutManager;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportHolder;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.TraderPersonality;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Collection;
import java.util.Set;

/**
 * View of a Risk Navigator {@link Report}.
 */
public interface RiskNavView {

	/** Adds a presenter to the view */
	void addPresenter(ReportListener report);
	
	/** Removes a presenter from the view */
	void removePresenter(ReportListener r);

	/**
	 * Accessor for the {@link Report}.
	 * @return The view's {@link Report}.
	 */
	Report getReport();

	/**
	 * Accessor for the {@link Report}.
	 * @param rpt The view's {@link Report}.
	 */
	void setReport(Report rpt);
	
	/**
	 * The following lifecycle operations act on the view's report.
	 */
	void reset();
	
	void reload();

	void save();

	void close();

	void open();

	void apply();
	
	void clear();

	/**
	 * Sets the visible risk measures of the given report.
	 * @param subscriber The {@link Report} concerned.
	 * @param b List of {@link RiskMeasure} visibility states.
	 */
	void setVisibleMeasures(Report subscriber, VisibilityList<RiskMeasure> b);

	/**
	 * Updates the visibility of a single risk measure.
	 * @param subscriber The {@link Report} concerned.
	 * @param visible True if the measure should be shown in the view.
	 * @param rm The {@link RiskMeasure} to update.
	 */
	void updateMeasure(Report subscriber, boolean visible, RiskMeasure rm);

	/**
	 * Updates the visibility of several risk measures.
	 * @param subscriber The {@link Report} concerned.
	 * @param visible True if the measures should be shown in the view.
	 * @param rm The {@link RiskMeasure}s to update.
	 */
	void updateMeasures(Report subscriber, boolean visible, Collection<RiskMeasure> rm);

	
	/**
	 * @return The monitored {@link Portfolio}.
	 */
	Portfolio getPortfolio();

	/**
	 * @return The tab category of this view.
	 */
	RiskNavConstants.TabCategory getTabCategory();

	/**
	 * @return The {@link TraderPersonality} of this view.
	 */
	TraderPersonality getTraderPersonality();

	/**
	 * Applies a {@link TraderPersonality} to this view.
	 * @param col The personality to apply.
	 * @param dirty The dirty flag passed with the personality.
	 */
	void applyPersonality(TraderPersonality col, boolean dirty);

	/**
	 * Tells whether the view accepts edits.
	 */
	boolean isEditable();

	boolean isMultiAccount();
	
	/**
	 * @return True if the view is busy.
	 */
	boolean isBusy();
	
	/** @return True if the view is loading */
	boolean isLoading();

	/**
	 * Tells whether the view's layout differs from the default.
	 */
	boolean isCustomized();

	/**
	 * @param row The row to select
	 */
	void selectRow(int row);

	/**
	 * @param col The column to select
	 */	
	void selectColumn(int col);

	/**
	 * @param i The single focused row
	 */	
	void setFocusRow(int i);

	/**
	 * @return The {@link PivotLayoutManager} of this view
	 */
	PivotLayoutManager getLayoutManager();
	
	/**
	 * @return The set of {@link ReportHolder.SharedColumns} of this view
	 */
	Set<ReportHolder.SharedColumns> getSharedColumns();
	
	/**
	 * Compares two sets of {@link ReportHolder.SharedColumns}.
	 * @param subscriber The first set
	 * @param other The second set
	 * @return True if the sets are considered the same columns
	 */
	boolean isSameColumns(Set<ReportHolder.SharedColumns> subscriber, Set<ReportHolder.SharedColumns> other);
}
