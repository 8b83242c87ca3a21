package com.solvirix.riskNav.view.account;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.ContractCacheEquity;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.analysis.AlignCellRenderer;
import com.solvirix.riskNav.view.analysis.InfoTableModel;
import com.solvirix.riskNav.view.analysis.PositionTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import psagg.CorrVar;
import psagg.WorstCaseVar;

/**
 * Displays the portfolio's VAR summary above its worst-case scenario.
 */

public class VarSummaryPanel extends JPanel {
    /**
     * This is static and shared by all instances. CashTablePanel and OpaquePositionsPanel read it
     * too, so setting it changes sizing in every panel.
     */
    private static int[] guardArray ;

    /**
     * These header arrays are built once, when the class loads, from the message bundle at that
     * time.
     */
    private static final String
      underlyingHeaders[] = new String[]{
        Messages.get("Underlying"),
        Messages.get("Price"), 
        Messages.get("PriceChange"),
        Messages.get("VarSummary.PriceChangePercent") },
      methodHeaders[] = new String[]{
        Messages.get("VarSummary.Method"), 
        Messages.get("VarReport"),
        Messages.get("VarSummary.Scenario") },
      worstCaseHeaders[] = new String[]{
        Messages.get("VarSummary.WorstCase"), 
        Messages.get("VarSummary.PerfectColleration"),
        Messages.get("VarSummary.IndexCorrelatedPriceEstimate") },
      seeTableBelowText = Messages.get("VarSummary.SeeTableBelow"),
      allPricesText = Messages.get("VarSummary.AllPrices") + "   ",
      indexSymbol = "SPX@CBOE " ;
    private static final String
      summaryTitle = Messages.get("VarSummary.PortfolioVARSummary"),
      worstCaseTitle = Messages.get("VarSummary.WorstCaseScenario") ;
    /**
     * The formats are static and shared by every instance. NumberFormat is not thread-safe, so use
     * them only on one thread.
     */
    private static final NumberFormat
      wholeNumberFormat = Messages.formats().getNumberFormat("###,###,###"),
      percentFormat = Messages.formats().getNumberFormat("#0.0%"),
      decimalFormat = Messages.formats().getNumberFormat("###,###.##") ;

    private boolean
      active = false ;
    private JTable
      leftTable = null,
      rightTable = null ;
    private String
      worstCaseVarText = "",
      perfectCorrelationVarText = "",
      indexVarText = "",
      perfectCorrelationScenarioText = "",
      scenarioText = "" ;
    private Map<ContractID, WorstCaseVar>
      worstCaseMap = null ;
    private List<Underlying>
      positions = null ;
    private Portfolio
      database ;
    private JSplitPane
      splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT) ;
    /**
     * Each strut starts 100 pixels wide. updateLayout resizes both of them to center the split
     * pane.
     */
    private Box.Filler
      leftStrut = (Box.Filler) Box.createHorizontalStrut(100),
      rightStrut = (Box.Filler) Box.createHorizontalStrut(100) ;
    private final Long
      requestId ;
    private JTableHeader
      leftHeader,
      rightHeader ;
    private TitledBorder
      leftBorder = BorderFactory.createTitledBorder(summaryTitle),
      rightBorder = BorderFactory.createTitledBorder(worstCaseTitle) ;

    /**
     * Constructs a instance for the given database and request.
     *
     * @param   database - database from which to draw statistical data
     * @param   requestId - request ID
     */
    public VarSummaryPanel(Portfolio database, Long requestId) {
        // BorderLayout lets the WEST and EAST strut panels flank the centered split pane.
        super(new BorderLayout()) ;
        this.database = database ;
        this.requestId = requestId ;
        add(splitPane, BorderLayout.CENTER) ;
        // struts on both sides keep the split pane centered
        JPanel
          panel = new JPanel() ;
        panel.add(leftStrut) ;
        add(panel, BorderLayout.WEST) ;
        panel = new JPanel() ;
        panel.add(rightStrut) ;
        add(panel, BorderLayout.EAST) ;
        // populate the main display
        JScrollPane
          scrollPane = new JScrollPane(getUnderlyingTable()) ;
        // The scroll-pane borders carry the section titles. Their fonts are updated in
        // refreshFonts.
        scrollPane.setBorder(leftBorder) ;
        splitPane.setLeftComponent(scrollPane) ;
        scrollPane = new JScrollPane(getWorstCaseTable()) ;
        scrollPane.setBorder(rightBorder) ;
        splitPane.setRightComponent(scrollPane) ;
        // A resize weight of 0 gives all extra height to the lower table.
        splitPane.setResizeWeight(0) ;
        splitPane.setDividerSize(3) ;
        // The panel is recentered on every resize through this listener.
        addComponentListener(new ComponentResizeAdapter(this)) ;
        refreshFonts() ;
    }

    /** Updates the display after a change in fonts. */
    public void refreshFonts() {
        // The table fields are assigned by the getter calls in the constructor, so this must run
        // after them.
        FontApplier.apply(FontType.BASE_BOLD, new Component[]{leftHeader, rightHeader}) ;
        FontApplier.apply(FontType.BASE, new Component[]{leftTable, rightTable}) ;
        leftBorder.setTitleFont(FontType.BASE_BOLD.getFont()) ;
        rightBorder.setTitleFont(FontType.BASE_BOLD.getFont()) ;
        // A font change alters the table sizes, so the divider update is also scheduled for after
        // pending layout.
        updateLayout(true) ;
    }

    /**
     * Adjusts the panel layout so that the full width of both tables is
     * visible, and resizes the struts to center the split pane.
     *
     * @param    delayed - <TT>true</TT> to also schedule a divider update on
     *           the event thread
     */
    void updateLayout(boolean delayed) {
        // make sure that both sides are wide enough to show all columns
        Dimension
          size = Messages.tableSize(leftTable) ;
        Dimension
          otherSize = Messages.tableSize(rightTable) ;
        // With no guard, the width fits the wider of the two tables. With a guard set, only the
        // summary table's width is used.
        int width = (VarSummaryPanel.getGuard() == null) ? 
          ((size.width > otherSize.width) ?
            size.width + 10 :
            otherSize.width + 10) :
          size.width + 10 ;
        // The height stacks both tables, two title heights and a 10-pixel margin.
        int height = size.height + otherSize.height + 2 * FontType.BASE_BOLD.getHeight() + 10 ;
        splitPane.setPreferredSize(new Dimension(width, height)) ;
        // center the main at least
        width = (getSize().width - width) / 2 ;
        Dimension
          strutSize = new Dimension(width, 0) ;
        // Setting min, preferred and max alike fixes the strut width under the layout.
        leftStrut.changeShape(strutSize, strutSize, strutSize) ;  // min, pref, max
        rightStrut.changeShape(strutSize, strutSize, strutSize) ;
        // DividerUpdateTask gets the summary table size, which it can use to place the divider.
        if (delayed)  // for invocation after existing layout updates
            SwingUtilities.invokeLater(new DividerUpdateTask(this, size)) ;
    }

    /**
     * Determines whether the request is active.
     *
     * @return  <TT>true</TT> if the request is active; otherwise <TT>false</TT>
     */
    public boolean isActive() {
        return active ;
    }

    /**
     * Sets the request state.  Activating the request asks the data source's
     * model for a refresh.
     *
     * @param   newState - <TT>true</TT> to activate the request
     */
    public void setActive(boolean newState) {
        // the state is left unchanged when there is no database
        if (newState == active)
            return ;
        else if (database == null)
            return ;
        // Deactivating only clears the flag. Nothing is sent to the model.
        active = newState ;
        if (newState == false)
            return ;
        // Any missing link in the chain, data source or model, quietly skips the refresh. The
        // panel still counts as active.
        ContractCacheEquity
          dataSource = database.getCategoryTabs().getEquityTab() ;
        BaseAggregationModel
          model = (dataSource == null) ? null : dataSource.getModel() ;
        if (model == null)
            return ;
        model.onActivated() ;
    }
    
    /**
     * Change the VAR data displayed for the portfolio.  The update is
     * scheduled rather than applied directly.
     *
     * @param   positionFilter - portfolio to analyze
     * @param   var - qualified VAR result
     * @param   indexVar - VAR of the symbol index
     * @param   worstCaseMap - map of worst-case data indexed by contract ID
     * @param   varLimit - target VAR
     */
    public void refreshVarData(ScanFilter positionFilter, 
      CorrVar var, CorrVar indexVar, 
      Map<ContractID, WorstCaseVar> worstCaseMap, double varLimit) {
        // The update runs later, keyed by this request's ID. requestId must not be null, or
        // unboxing throws.
        Messages.runDelayed(
          new SummaryUpdateTask(this, positionFilter, varLimit, var, indexVar, worstCaseMap), 
          requestId.longValue()) ;
    }

    /**
     * Updates the display tables after a data change.
     */
    void refreshTables() {
        ((AbstractTableModel) getUnderlyingTable().getModel()).fireTableDataChanged() ;
        ((AbstractTableModel) getWorstCaseTable().getModel()).fireTableDataChanged() ;
        // No delayed divider update is scheduled here, unlike after a font change.
        updateLayout(false) ;
    }
    
    /**
     * Returns the table for listing underlying symbols.
     *
     * @return  desired table
     */
    private JTable getUnderlyingTable() {
        // Built lazily on first call. Both the constructor and refreshTables go through this
        // getter.
        if (leftTable == null) {
            leftTable = new JTable(new InfoTableModel(this)) ;
            leftHeader = Messages.styledHeader(leftTable, false) ;
            leftTable.setTableHeader(leftHeader) ;
            leftTable.setColumnSelectionAllowed(false) ;
        }
        return leftTable ;
    }

    /**
     * Returns the table for summarizing worst-case exposure.
     *
     * @return  desired table
     */
    private JTable getWorstCaseTable() {
        if (rightTable == null) {
            rightTable = new JTable(new PositionTableModel(this)) ;
            // Only the worst-case table uses the aligned renderer. The summary table keeps the
            // default renderers.
            rightTable.setDefaultRenderer(Object.class, new AlignCellRenderer(this)) ;
            rightTable.setColumnSelectionAllowed(false) ;
            rightHeader = Messages.styledHeader(rightTable, false) ;
            rightTable.setTableHeader(rightHeader) ;
        }
        return rightTable ;
    }

    /**
     * Closes the request.
     */
    public void close() {
        // Deactivation must come before the database is cleared, because setActive returns early
        // when the database is null.
        setActive(false) ;
        // Once closed, setActive can no longer turn the panel active again.
        database = null ;
    }

    /**
     * Sets the shared guard variable to use for all <TT>VarSummaryPanel</TT>
     * instances.
     *
     * @param   newArray - desired guard
     * @see     VarSummaryPanel#getGuard()
     */
    public static void setGuard(int[] newArray) {
        guardArray = newArray ;
    }

    /**
     * Returns the shared guard variable to use for all <TT>VarSummaryPanel</TT>
     * instances.
     *
     * @return  guard
     * @see     VarSummaryPanel#setGuard(int[])
     */
    public static int[] getGuard() {
        return guardArray ;
    }
    
    /**
     * Takes the texts of the summary table and the worst-case rows computed by
     * a summary update.
     */
    void setVarData(String[] texts, Map<ContractID, WorstCaseVar> worstCaseMap,
      List<Underlying> positions) {
        worstCaseVarText = texts[0] ;
        perfectCorrelationVarText = texts[1] ;
        indexVarText = texts[2] ;
        perfectCorrelationScenarioText = texts[3] ;
        scenarioText = texts[4] ;
        this.worstCaseMap = worstCaseMap ;
        this.positions = positions ;
        refreshTables() ;
    }

    /** Returns the split pane holding the summary above the worst-case table. */
    JSplitPane getSplitPane() {
        return splitPane ;
    }

    /** Row labels of the summary table: the VAR methods. */
    public static String[] getRowLabels() {
        return worstCaseHeaders ;
    }

    /** Column names of the summary table. */
    public static String[] getColumnNames() {
        return methodHeaders ;
    }

    /** Column names of the worst-case table. */
    public static String[] getPositionColumnNames() {
        return underlyingHeaders ;
    }

    public static NumberFormat getPriceFormat() {
        return decimalFormat ;
    }

    public static NumberFormat getPercentFormat() {
        return percentFormat ;
    }

    static NumberFormat getVarFormat() {
        return wholeNumberFormat ;
    }

    static String getAllPricesText() {
        return allPricesText ;
    }

    static String getIndexSymbol() {
        return indexSymbol ;
    }

    public static List<Underlying> getPositions(VarSummaryPanel panel) {
        return panel.positions ;
    }

    public static Map<ContractID, WorstCaseVar> getWorstCaseVars(VarSummaryPanel panel) {
        return panel.worstCaseMap ;
    }

    /** VAR of the worst case (the sum over the underlyings). */
    public static String getValueRow0(VarSummaryPanel panel) {
        return panel.worstCaseVarText ;
    }

    /** VAR under perfect correlation. */
    public static String getValueRow1(VarSummaryPanel panel) {
        return panel.perfectCorrelationVarText ;
    }

    /** VAR correlated to the index. */
    public static String getValueRow2(VarSummaryPanel panel) {
        return panel.indexVarText ;
    }

    /** The worst case's scenario is the table below. */
    public static String getSummaryRow0() {
        return seeTableBelowText ;
    }

    /** Scenario of the perfect correlation. */
    public static String getSummaryRow1(VarSummaryPanel panel) {
        return panel.perfectCorrelationScenarioText ;
    }

    /** Scenario of the index correlation: the index price estimate. */
    public static String getSummaryRow2(VarSummaryPanel panel) {
        return panel.scenarioText ;
    }
}
