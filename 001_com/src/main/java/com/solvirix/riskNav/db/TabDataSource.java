/*
 * Read contract for one tab's data. It covers readiness, loading and run state; the model,
 * selection filter and view; per-contract labels, tooltips, descriptions and flags; plot views;
 * and table rows, cells and lines per account. getParent lets one source point to another.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.tps.AbstractTpsManager;
import com.solvirix.riskNav.model.tps.RiskListener;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.PlotSlicerView;

import java.util.List;
import java.util.Map;
import java.util.Set;

import riskenv.IaTraderIf.Pos;

public interface TabDataSource {

    boolean isReady();

    boolean isActive();

    boolean isSelectable();
    
    AbstractTpsManager getModel();

    IssuerFilter getSelection();

    PositionLookup getView();

    boolean isSelected( final ContractID c);

    /**
     * Overloaded so selection can be asked about both plain contract ids and combo ids.
     */
    boolean isComboSelected( final ContractID c);

    boolean isComboSelected( final ComboConID c);

    boolean isPinned( final ContractID canonical);

    TabDataSource getParent();

    Portfolio getPortfolio();

    Map<ContractID, String> getLabels();

    Map<ContractID, String> getTooltips();

    Map<ContractID, String> getDescriptions();

    boolean isVisible( ContractID c);

    RiskListener getPlotModel();

    PlotSlicerView getPlotSlicer();

    /**
     * Replaces the selection with the given set of contract ids.
     */
    void setSelection( Set<ContractID> temp);

    TabCategory getTabCategory();

    int getResolvedCount();

    List<Underlying> getRows( Account acc);

    List<String> getColumnNames();

    boolean isRunning();

	List<Pos> getPositions();

	boolean isEnabled();

	String[] getCells(Account acc, Underlying row);

	List<String> getLines( Account acc, Underlying row);

    /**
     * Same inputs as getLines plus a flag that lets callers drop blank lines.
     */
    List<String> getLinesFiltered( Account acc, Underlying row, boolean removeBlanks);

	boolean isLoading();

	int getFailedCount();

	int getColumnCount();
}
