package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.CellEditFilter;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.pivot.view.PivotView;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.olap.MeasureSelection;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.ComboUtil;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavUtil;
import com.solvirix.riskNav.view.TextFieldEditorSupport;
import com.solvirix.riskNav.view.menu.ReferenceContractDialog;

import java.awt.Component;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.text.JTextComponent;

import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;

/**
 * Pivot JTable cell editor that supports Contract and Combo selection.
 */
public abstract class ContractCellEditor<ValueType> extends DefaultCellEditor implements CellEditFilter {

    /**
     * Both values stay at -1 until the first setEditorTarget call. Until then, lookups by the
     * selected cell use this sentinel.
     */
    protected int selectedRow = -1, selectedColumn = -1;
    private final long tabId;
    protected final RiskNavContext context;
    private boolean refreshPending;

    private RiskMeasure measure;

    private TextFieldEditorSupport listeners;

    /**
     * Constructor
     *
     * @param jtf
     * @param context
     * @param measure the measure being adjusted
     */
    public ContractCellEditor(JTextField jtf, RiskNavContext context, RiskMeasure measure) {
        super(jtf);
        jtf.setName("ContractEditor");
        jtf.putClientProperty("CONTRACT_EDITOR_MARKER", "CONTRACT_EDITOR_MARKER");
        this.measure = measure;
        setClickCountToStart(1);
        this.context = context;
        tabId = context.getDelay();

        // The stock delegate is detached before the new one is attached. Otherwise both would
        // react to the text field's action event and handle Enter twice.
        jtf.removeActionListener(delegate);
        delegate = new CellEditorDelegate(this, jtf);
        jtf.addActionListener(delegate);

        // This must be assigned before the next line. The overridden addCellEditorListener
        // forwards to this object, so a null value would fail there.
        listeners = new TextFieldEditorSupport(this, jtf);
        addCellEditorListener(new CellEditorHandler(this));
    }

    @Override
    public void addCellEditorListener(final CellEditorListener l) {
        listeners.addCellEditorListener(l);
    }

    @Override
    public void removeCellEditorListener(final CellEditorListener l) {
        listeners.removeCellEditorListener(l);
    }

    @Override
    public CellEditorListener[] getCellEditorListeners() {
        return listeners.getCellEditorListeners();
    }

    /**
     * Sets the refresh-pending flag
     */
    public void requestRefresh() {
        refreshPending = true;
    }

    /**
     * @return the current selection model derived from the selected cell
     */
    public MeasureSelection buildEditorModel() {
        Portfolio pfolDef = context.getRealDataStore();
        PivotTable table = (pfolDef == null ? null : pfolDef.getPivotTable());
        PivotCell pcell = ((table == null) ? null : table.getCell(selectedRow, selectedColumn));
        List<MyMember> members = (pcell == null ? null : pcell.getMembers());
        // This returns null if any link in the chain is missing: the data store, the table, the
        // cell or its members. Callers must handle a null selection.
        return (members == null ? null : new MeasureSelection(members, measure, (JTextField) editorComponent));
    }

    /**
     * Apply the given model to the editor text field
     */
    public void applyEditorModel(final MeasureSelection model) {
        // model must not be null. A null result from buildEditorModel cannot be passed here.
        model.getFilterField().restore((JTextField) editorComponent);
    }

    /**
     * @param portfolio
     * @return true if the given portfolio is not a real portfolio
     */
    protected boolean isEditablePortfolio(PortfolioIf portfolio) {
        // The result is the negation of isReal(), so true means the portfolio is virtual.
        return !portfolio.isReal();
    }

    /**
     * @param context
     * @return the column index of {@code [ConId]} measure within the pivot table of {@code context}
     */
    protected int findConIdColumn(RiskNavContext context) {
        PivotTable table = context.getPivotTable();
        return table.getModel().getMeasureIndex("[Measures].[ConId]");
    }

    /**
     * @param context
     * @param column
     * @return the contract id in column {@code column} of the selected row
     */
    protected int getContractIdAt(RiskNavContext context, int column) {

        PivotModel model = context.getPivotTable().getModel();
        // The view row and column are mapped to a flat cell index in the model before the cell is
        // read.
        int row = model.getCellKey(selectedRow, column);
        MyCell mcell = context.getPivotTable().getCells().getCell(row);

        Object value = mcell.getValue();
        // The cell value goes through Double because the cube may hold the id as a decimal string.
        // For example, "265598.0" becomes 265598, with the fraction truncated by the cast. A
        // non-numeric value throws NumberFormatException.
        int conId = (value == null ? -1 : (int) Double.parseDouble(value.toString()));

        // When the cell has no usable id, either because it is null or equals the invalid contract
        // id, the id is taken from the row instead.
        if (conId == ContractID.INVALID_CONID.getConid() || conId == -1) {
            conId = Messages.getRowConId(model, selectedRow);
        }

        return conId;
    }

    /**
     * @return the selected contract id
     */
    protected ContractID getContractId() {
        ContractID contract = ContractID.INVALID_CONID;
        int con = findConIdColumn(context);
        // The index -1 means the ConId measure is absent. In that case INVALID_CONID is returned.
        if (con > -1) {
            con = getContractIdAt(context, con);
            // -1 comes back from getContractIdAt when neither the cell nor the row yields an id.
            if (con > -1) {
                contract = new ContractID(con);
            }
        }
        return contract;
    }

    /**
     * Set the edited value into the given cell
     *
     * @param cell
     */
    abstract protected void setCellValue(MyCell cell);

    /**
     * @return true if editing is supported
     */
    abstract protected boolean supportsEditing();

    /**
     * Change a virtual portfolio object in a concrete editor
     *
     * @param vportfolio
     * @param key
     * @param contract
     */
    abstract protected void updateVirtualPortfolio(VirtualPortfolioIf vportfolio, ComboKeyITF key, ContractID contract);

    /**
     * Update the given portfolio, if {@code portfolio} is virtual
     *
     * @param portfolio
     * @param key
     * @param cid
     */
    protected void updateIfVirtual(PortfolioIf portfolio, ComboKeyITF key, ContractID cid) {
        if (!portfolio.isReal()) {
            updateVirtualPortfolio((VirtualPortfolioIf) portfolio, key, cid);
        }
    }

    /**
     * @return the next concrete ValueType instance based on the selected contract or combo
     */
    abstract protected ValueType createValue();

    /**
     * Handle contract changes
     *
     * @param portfolio
     * @param key
     * @param cid
     */
    protected void onPortfolioContract(PortfolioIf portfolio, ComboKeyITF key, ContractID cid) {}

    /**
     * Handle combo change
     *
     * @param portfolio
     * @param key
     */
    protected void onPortfolioCombo(PortfolioIf portfolio, ComboKeyITF key) {}

    protected void selectEditorText() {
        if (editorComponent instanceof JTextComponent) {
            JTextComponent jtc = (JTextComponent) editorComponent;
            jtc.selectAll();
            jtc.repaint();
            jtc.revalidate();

        }
    }

    /**
     * Handle an edit of the given member in a virtual portfolio
     *
     * @param portfolio
     * @param member
     */
    protected void onVirtualMember(VirtualPortfolioIf portfolio, MyMember member) {}

    /**
     * Update the virtual portfolio using the given combo legs
     *
     * @param legs
     */
    @SuppressWarnings({"serial", "synthetic-access"})
    private void updateLegRatios(final List<MyMember> legs) {

        if (context == null)
            return;

        // The combo key is looked up through the label built from the tab category and the leg
        // members. If no key matches, a warning is logged and nothing is updated.
        String label = ComboUtil.findComboLabel(getTabCategory(), legs);
        ComboKeyITF key = Messages.getHost().getComboKey(label);
        if (key == null) {
            LogWriter.Warn(this, "Missing combo key!", label);
            return;
        }
        PortfolioAnalysisIf portfolio = context.getPortfolioAnalysis();
        if (portfolio == null)
            return;

        PortfolioIf vportfolio = portfolio.getPortfolio();
        // The combo hook runs once before any leg is updated. Each leg's contract is then pushed
        // to the portfolio, which takes effect only when the portfolio is virtual.
        onPortfolioCombo(vportfolio, key);

        key.getLegRealRatios().keySet().forEach(cid -> {
            updateContract(vportfolio, key, cid);
        });
    }

    /**
     * Apply the edit of the selected cell to the portfolio
     */
    private void applyMemberEdits() {

        if (context == null)
            return;

        int column = findConIdColumn(context);
        // A column index of -1 or below means the cube has no [Measures].[ConId] measure, so there
        // is nothing to resolve.
        if (column <= -1)
            return;

        int conId = getContractIdAt(context, column);
        PortfolioAnalysisIf portfolio = context.getPortfolioAnalysis();
        if (portfolio == null)
            return;

        // Ids above -1 are treated as contracts, and ids below -1 lead to a member edit. Exactly
        // -1 means no contract could be found, so nothing is applied.
        if (conId > -1) {
            // if this is a virtual portfolio: update contract/combo there
            PortfolioIf vportfolio = portfolio.getPortfolio();
            // isEditablePortfolio returns true for portfolios that are not real. This branch therefore
            // runs only for virtual portfolios.
            if (isEditablePortfolio(vportfolio)) {
                ContractID cid = new ContractID(conId);
                PivotCell pivotCell = context.getPivotTable().getCell(selectedRow, column);
                ComboKeyITF key = ComboUtil.findComboKey(ComboUtil.getComboLabel(getTabCategory(), pivotCell));
                onPortfolioContract(vportfolio, key, cid);
                updateIfVirtual(vportfolio, key, cid);
            }

        } else if (conId < -1) {
            // o.w. try a member edit

            PivotCell pivotCell = context.getPivotTable().getCell(selectedRow, column);
            List<MyMember> members = pivotCell.getMembers();
            for (MyMember member : members) {

                String dimensionName = member.getHierarchy().getName();
                if (RiskNavConstants.contractsDimensionName.equals(dimensionName)) {

                    PortfolioIf vportfolio = portfolio.getPortfolio();
                    // Both checks must hold: the portfolio must be a VirtualPortfolioIf and it
                    // must not be real. Only then is it cast and handed to onVirtualMember.
                    if (vportfolio instanceof VirtualPortfolioIf && isEditablePortfolio(vportfolio)) {
                        onVirtualMember((VirtualPortfolioIf) vportfolio, member);
                    }
                }

            }
        }
    }

    /**
     * @return the category of the {@link RiskNavContext} or null if none
     */
    protected TabCategory getTabCategory() {
        return context == null ? null : context.getAccountModel().getCategory();
    }

    /**
     * Prepares the editing component for the given cell.
     */
    @Override // DefaultCellEditor
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int rowy, final int column) {

        // The value is set first and the target second. setEditorTarget converts the view row to a
        // model row, and every later lookup by selectedRow depends on that model index.
        delegate.setValue(value);
        setEditorTarget(table, rowy, column);

        // The font is reapplied every time editing starts, so the editor matches the current
        // layout font.
        editorComponent.setFont(LayoutConstants.fontSource.getFont());
        return editorComponent;
    }

    /**
     * Handle table row/column when editing begins
     *
     * @param table
     * @param rowy
     * @param column
     */
    protected void setEditorTarget(final JTable table, final int rowy, final int column) {
        selectedRow = DbUtils.modelRow(table, rowy);
        selectedColumn = column;
    }

    /**
     * Used by canEditCell for combo cells
     *
     * @return whether attempting to edit the given Combo row is supported
     */
    protected boolean allowsExtraEdit() {
        return false;
    }

    /**
     * Filters out OSA cells and cells that cannot be edited
     *
     * @param row
     * @param column
     * @param pcell
     * @return whether the given cell can be edited
     */
    public boolean canEditCell(final int row, final int column, final PivotCell pcell) {

        boolean editable = false;
        // The OSA check runs before the context check. A cell without a [Portfolio] member
        // does not count as OSA.
        boolean isOsa = isOsaPortfolio(pcell);
        if (!isOsa && (context != null)) {

            TabCategory tabCat = getTabCategory();
            // combo cells: editable if the combo allows it, else only with extra edit support
            editable = (ComboUtil.getComboLabel(tabCat, pcell) != null
                    ? ComboUtil.isComboMember(tabCat, pcell) || (allowsExtraEdit() && isEditableMember(row, pcell))
                    : isEditableMember(row, pcell));
        }
        return editable;
    }

    /**
     * Decides by the levels of the cell's members whether the cell can be edited.
     *
     * @param row
     * @param pcell
     * @return true if the cell is editable
     */
    protected boolean isEditableMember(int row, final PivotCell pcell) {

        // When a contracts member is present, only its level and asset class decide the result.
        // The checks further below are never reached.
        MyMember member = pcell.getMember(RiskNavConstants.contractsDimensionName);
        if (member != null) {

            // equities: level 5
            boolean tsStocks = "Equities".equals(pcell.getCubeName());
            if (tsStocks && (member.getLevel() == 5))
                return true;

            // margin cube: level 2
            boolean msGuarantee = "MarginCube".equals(pcell.getCubeName());
            if (msGuarantee && member.getLevel() == 2)
                return true;

            // no guarantee members, level 7 only
            if (member.toString().indexOf("[Guarantee]") == -1 && member.getLevel() == 7)
                return true;

            return false;
        }

        boolean bonds = false;
        MyMember bondMember = pcell.getMember(Dimension.DESCRIPTION.getDimensionName());
        if (bondMember != null) {
            bonds = bondMember.getLevel() == 2;
            // If a description member exists, the cell is editable only at level 2, and no other
            // dimension is consulted.
            return bonds;
        }

        MyMember comboMember = pcell.getMember("[ComboKey]");

        // without a combo or on the all combo member the contract's leg flag decides
        MyMember bondContractWithType = null;
        if (comboMember == null || comboMember.isAll()) {
            // The Bond category forces the flag to false, which skips the leg lookup. An empty
            // result from the lookup counts as true, and the cell is not editable.
            Optional<Boolean> list = (context.getAccountModel().getCategory() == TabCategory.Bond ? Optional.of(false) : ComboUtil.getComboLegFlag(context, row));
            if (list.orElse(true))
                return false;
            else
                bondContractWithType = pcell.getMember("[BondContract]");
        } else {
            // A specific combo member skips the leg flag check entirely.
            bondContractWithType = pcell.getMember("[BondContract]");
        }

        // [BondContract]: editable on level 2
        if (bondContractWithType != null)
            return (bondContractWithType.getLevel() == 2);

        // [BondContractWithType]: editable on level 3
        MyMember bondDetails = pcell.getMember("[BondContractWithType]");
        if (bondDetails != null)
            return (bondDetails.getLevel() == 3);

        // option dimensions: all on level 1
        MyMember underlying = pcell.getMember("[Underlying]");
        MyMember strike = pcell.getMember("[Strike]");
        MyMember assetType = pcell.getMember("[Asset Type]");
        MyMember expiry = pcell.getMember("[Expiry]");
        MyMember right = pcell.getMember("[Right]");
        // Option and bond dimensions count only when all five members are present. A partial set
        // falls through to the next check.
        if ((underlying != null) && (strike != null) && (assetType != null) && (expiry != null) && (right != null))
            return ((underlying.getLevel() == 1) && (strike.getLevel() == 1) && (assetType.getLevel() == 1) && (expiry.getLevel() == 1)
                    && (right.getLevel() == 1));

        // bond dimensions: all on level 1
        MyMember issuer = pcell.getMember("[BondIssuer]");
        MyMember maturity = pcell.getMember("[Maturity]");
        MyMember coupon = pcell.getMember("[Coupon Rate]");
        MyMember couponType = pcell.getMember("[Coupon Type]");
        MyMember optionality = pcell.getMember("[Optionality]");
        if ((issuer != null) && (maturity != null) && (coupon != null) && (couponType != null) && (optionality != null))
            return ((issuer.getLevel() == 1) && (maturity.getLevel() == 1) && (coupon.getLevel() == 1) && (couponType.getLevel() == 1)
                    && (optionality.getLevel() == 1));
        // A cell that matches none of the known dimension shapes is not editable.
        return false;
    }

    /**
     * @param pcell
     * @return true if the portfolio of the given cell is an OSA portfolio
     */
    protected boolean isOsaPortfolio(final PivotCell pcell) {
        MyMember member = pcell.getMember("[Portfolio]");
        // A cell without a [Portfolio] member is not treated as an OSA portfolio.
        return (member != null) && OsaType.isOsaPortfolioName(member.getName());
    }

    /**
     * @return the pivot model for this editor
     */
    private PivotModel getPivotModel() {

        // This returns null when there is no context or no pivot table.
        PivotTable table = (context == null ? null : context.getPivotTable());
        return table == null ? null : table.getModel();
    }

    /**
     * Moves editing to the next editable row in the selected column.
     */
    private void moveToNextEditableRow() {

        PivotView view = context.getPivotTable().getView();
        // The scan moves forward only, starting below the selected row, and does not wrap around.
        // If no later row is editable, editing is not moved.
        for (int row = selectedRow + 1, rows = view.getRowCount(); row < rows; ++row) {
            boolean success = view.isCellEditable(row, selectedColumn);
            if (success) {
                // Both the view and the pivot table select the row before editing starts, so the
                // two selections stay aligned.
                view.selectRow(row);
                context.getPivotTable().selectRow(row);
                view.editCellAt(row, selectedColumn);
                return;
            }
        }
    }

    /**
     * Update the given contract of the portfolio, if the portfolio is virtual
     *
     * @param portfolio
     * @param key
     * @param contract
     */
    private void updateContract(PortfolioIf portfolio, ComboKeyITF key, ContractID contract) {
        updateIfVirtual(portfolio, key, contract);
    }

    // What the nested delegate and the edit listener call of this editor.

    static boolean getRefreshPending(ContractCellEditor<?> editor) {
        return editor.refreshPending;
    }

    static void setRefreshPending(ContractCellEditor<?> editor, boolean pending) {
        editor.refreshPending = pending;
    }

    static long getTabId(ContractCellEditor<?> editor) {
        return editor.tabId;
    }

    static PivotModel pivotModelFor(ContractCellEditor<?> editor) {
        return editor.getPivotModel();
    }

    static void refreshComboFor(ContractCellEditor<?> editor, List<MyMember> legs) {
        editor.updateLegRatios(legs);
    }

    static void applyMemberEditsFor(ContractCellEditor<?> editor) {
        editor.applyMemberEdits();
    }

    static void moveToNextRow(ContractCellEditor<?> editor) {
        editor.moveToNextEditableRow();
    }

    /**
     * Bridges Swing's edit cycle to a ContractCellEditor, loading the cell into it and committing
     * edits on completion.
     */
    static class CellEditorDelegate extends DefaultCellEditor.EditorDelegate {
       final JTextField field;
       final ContractCellEditor owner;

       CellEditorDelegate(final ContractCellEditor editor, JTextField field) {
          editor.super();
          this.owner = editor;
          this.field = field;
       }

       @Override
       public void setValue(Object value) {
          boolean branchAn = ReferenceContractDialog.ReferenceContractCombo.branchAn();
          // A pending refresh is consumed here instead of adding another focus listener, so listeners
          // do not pile up across refreshes.
          if (branchAn && ContractCellEditor.getRefreshPending(this.owner)) {
             ContractCellEditor.setRefreshPending(this.owner, false);
          } else {
             this.field.addFocusListener(new OneShotFocusListener(this));
          }

          Object cellValue = value;
          if (branchAn) {
             // Non-cell values are treated as an empty cell.
             cellValue = value instanceof MyCell ? value : null;
          }

          this.owner.setCellValue((MyCell)cellValue);
       }

       private void scheduleRefresh() {
          final ContractCellEditor editor = this.owner;
          RiskNavUtil.schedule(() -> {
             editor.selectEditorText();
          }, ContractCellEditor.getTabId(this.owner));
       }

       @Override
       public Object getCellEditorValue() {
          if (ReferenceContractDialog.ReferenceContractCombo.branchAm()) {
             return this.owner;
          }

          if (this.owner.supportsEditing()) {
             PivotModel pivotModel = ContractCellEditor.pivotModelFor(this.owner);
             if (pivotModel != null) {
                List members = pivotModel.getRowAxis().getMembers(this.owner.selectedRow);
                if (ComboUtil.anyComboMember(this.owner.context.getAccountModel().getCategory(), members)) {
                   ContractCellEditor.refreshComboFor(this.owner, members);
                } else {
                   ContractCellEditor.applyMemberEditsFor(this.owner);
                }
             }
          }

          return this.owner.createValue();
       }

       static void triggerRefresh(CellEditorDelegate p) {
          p.scheduleRefresh();
       }
    }

}
