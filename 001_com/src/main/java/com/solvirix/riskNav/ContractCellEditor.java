package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.CellModelEditor;
import com.solvirix.pivot.util.CellSelection;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.QuickDatabase;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.olap.MeasureSelection;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.ComboUtils;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.CellEditorSupport;

import java.awt.Component;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.text.JTextComponent;

import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;

/**
 * Table cell editor for contract cells of the pivot grid; edits are applied to the portfolio behind the grid.
 *
 * @param <ValueType> - The type of value being edited by this editor.
 */
public abstract class ContractCellEditor<ValueType> extends DefaultCellEditor implements CellModelEditor<MeasureSelection> {

    /** The currently-edited cell row. */
    protected int row = -1;
    /** The currently-edited cell column. */
    protected int column = -1;
    /** The edit target measure. */
    private RiskMeasure measure;

    // Set once this editor has changed a portfolio:
    private boolean edited;

    protected final RiskNavContext    context;

    private CellEditorSupport   listenerSupport;

    /**
     * Standard Constructor.
     */
    public ContractCellEditor(JTextField textField, RiskNavContext context, RiskMeasure measure) {
        // The same text field serves as both the editor component and the source of the delegate's
        // actions.
        super(textField);

        // Tags the text field so other code can recognise it as a contract editor field.
        textField.putClientProperty("CONTRACT_EDITOR_MARKER", "CONTRACT_EDITOR_MARKER");

        this.measure = measure;

        // Start editing on a single click
        setClickCountToStart(1);

        this.context = context;
        // Remove the parent constructor added action listener ...
        textField.removeActionListener(delegate);
        // ... install our own action listener delegate
        delegate = new RiskNavCellEditorDelegate(this, textField);
        textField.addActionListener(delegate);

        // Also switch the listener support to this editor instead of the text field (overriding the parent).
        listenerSupport = new CellEditorSupport(this, textField);
        // Listen to this editor's own events:
        addCellEditorListener(new EditorListener(this));
    }

    /** {@inheritDoc} */
    @Override
    public void addCellEditorListener(CellEditorListener l) {
        listenerSupport.addCellEditorListener(l);
    }

    /** {@inheritDoc} */
    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        listenerSupport.removeCellEditorListener(l);
    }

    /** {@inheritDoc} */
    @Override
    public CellEditorListener[] getCellEditorListeners() {
        return listenerSupport.getCellEditorListeners();
    }

    /**
     * Called by inheriting classes when they have altered a portfolio through this editor.
     */
    public void markEdited() {
        edited = true;
    }

    /** {@inheritDoc} */
    @Override
    public MeasureSelection createCellModel() {
        // Each link may be missing, and a break anywhere yields null instead of throwing.
        QuickDatabase quickDatabase = context == null ? null : context.getQuickDatabase();
        PivotTable pivotTable = quickDatabase == null ? null : quickDatabase.getPivotTable();
        CellSelection cellSelection = pivotTable == null ? null : pivotTable.getCellSelection(row, column);
        List<MyMember> allMembers = cellSelection == null ? null : cellSelection.getMembers();
        if(allMembers != null) {
            return new MeasureSelection(allMembers, measure,
                    (JTextField)editorComponent);
        }

        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void applyCellModel(MeasureSelection model) {
        // Try to restore the text to the editor:
        model.getFilterField().restoreText((JTextField)editorComponent);
    }

    /**
     * @param portfolio - Target portfolio.
     * @return True if the portfolio is not a real one.
     */
    protected boolean isEditablePortfolio(PortfolioIf portfolio) {
        // Only non-real (virtual) portfolios count as editable.
        return !portfolio.isReal();
    }

    /**
     * @param context - The risk nav context.
     * @return Column index of the con ID measure.
     */
    protected int readConId(RiskNavContext context) {
        // Returns the index of the ConId measure column; the callers here treat -1 as meaning the
        // column is absent.
        return DbUtils.findColumn(context.getPivotTable().getModel().getColumns(), "[Measures].[ConId]");
    }

    /**
     * @param context - The riskNav context.
     * @param conId - Column index of the con ID measure.
     * @return Resolved con ID value.
     */
    protected int resolveConId(RiskNavContext context, int conId) {
        PivotModel pivotModel = context.getPivotTable().getModel();

        // Read the con ID from the cell (-1 if the cell is empty)
        final MyCell targetValue = context.getPivotTable().getCells().getCell(pivotModel.getCellKey(row, conId));
        // An empty cell reads as -1. The value is parsed as a double and truncated, so a stored
        // "12345.0" becomes 12345; a non-numeric value throws NumberFormatException.
        conId = (targetValue.getValue() == null) ? -1 : (int)Double.parseDouble(targetValue.getValue().toString());

        // Fall back to the row's con ID from the pivot model if con-ID is not resolved:
        if(conId == ContractID.INVALID_CONID.getConid() || conId == -1) {
            conId = Messages.getRowConId(pivotModel, row);
        }
        return conId;
    }

    /**
     * @return The contract of the edited row, or {@link ContractID#INVALID_CONID}.
     */
    protected ContractID getContractId() {
        // Stays INVALID_CONID when the ConId measure column is absent, or when the resolved con ID
        // is -1 or lower.
        ContractID contractId = ContractID.INVALID_CONID;

        int conId = readConId(context);
        // readConId returns a column index, and only a non-negative index can be looked up; once
        // resolved, the same variable holds the con ID itself.
        if(conId > -1) {
            conId = resolveConId(context, conId);
        }
        else {
            return contractId;
        }

        // Only return valid contracts:
        if(conId > -1) {
            contractId = new ContractID(conId);
        }
        return contractId;
    }

    /**
     * Updates the given cell.
     * @param model - Cell to be updated.
     */
    protected abstract void updateCell(MyCell model);

    /**
     * Tells the caller whether this editor is currently capable of editing.
     * @return True if editing is currently allowed, false otherwise.
     */
    protected abstract boolean allowsEditing();

    /**
     * Applies the edit to a virtual portfolio.
     * @param multiAccountPort - Virtual portfolio to edit.
     * @param comboKey - Combo key of the current cell, or {@link ComboKeyITF#NULL}.
     * @param targetContract - Target contract ID for the update(s).
     */
    protected abstract void editVirtualPortfolio(VirtualPortfolioIf multiAccountPort, ComboKeyITF comboKey, ContractID targetContract);

    /**
     * Delegates to {@link #editVirtualPortfolio} for portfolios that are not real.
     * @param targetPort - Target portfolio.
     * @param comboKey - Combo key.
     * @param targetContract - Target contract.
     */
    protected void editPortfolio(PortfolioIf targetPort, ComboKeyITF comboKey, ContractID targetContract) {
        // Real portfolios are skipped silently, so a subclass is only ever given virtual
        // portfolios.
        if(!targetPort.isReal()) {
            editVirtualPortfolio((VirtualPortfolioIf)targetPort, comboKey, targetContract);
        }
    }

    /**
     * @return The edited value.
     */
    protected abstract ValueType getValue();

    /**
     * Selects the contents of the editor component.
     * <p>Allows this to be overridden if needed.
     */
    protected void selectEditorText() {
        if(!(editorComponent instanceof JTextComponent)) {
            return;
        }
        ((JTextComponent)editorComponent).selectAll();

        // Refresh so the selection shows visually.
        editorComponent.repaint();
        editorComponent.revalidate();
    }

    /**
     * Allows inheriting classes to override and perform subclass-specific actions for each
     * {@link RiskNavConstants#CONTRACT_DIMENSION} member of the edited row of a <b><code>virtual</code></b>
     * portfolio.
     * @param currentPort - Virtual portfolio
     * @param virtualMember - {@link RiskNavConstants#CONTRACT_DIMENSION} member for current selection
     */
    protected void handleVirtualMember(VirtualPortfolioIf currentPort, MyMember virtualMember) {}

    private void editComboForMembers(List<MyMember> rowMembers) {
        if(context == null) {
            return;
        }

        final String comboKeyRaw = ComboUtils.findComboKey(context.getActiveTab().getTabCategory(), rowMembers);
        final ComboKeyITF comboKey = Messages.getHost().getComboKey(comboKeyRaw);
        // A combo key missing from the cache is logged and ignored, so no leg is edited.
        if(comboKey == null) {
            LogWriter.Warn(this, "Missing combo key!", comboKeyRaw);
            return;
        }

        final PortfolioAnalysisIf apa = context.getPortfolioAnalysis();
        if(apa == null) {
            return;
        }
        final PortfolioIf targetPort = apa.getPortfolio();
        // The edit is applied once per leg contract of the combo, using the contracts in the key
        // set of the combo's leg ratios.
        comboKey.getLegRealRatios().keySet().forEach(targetContract -> delegateEdit(targetPort, comboKey, targetContract));
    }

    private void applyVirtualMembers() {
        if(context == null) {
            return;
        }

        int conIdColumn = readConId(context);
        if(conIdColumn <= -1) {
            return;
        }
        int conId = resolveConId(context, conIdColumn);

        final PortfolioAnalysisIf apa = context.getPortfolioAnalysis();
        if(apa == null) {
            return;
        }

        // Three outcomes: a non-negative con ID is a single contract, -1 means nothing was
        // resolved and nothing happens, and anything below -1 means the row is grouped above
        // single contracts, so each contract-dimension member of the row is handled instead.
        if(conId > -1) {
            final PortfolioIf targetPort = apa.getPortfolio();
            if(isEditablePortfolio(targetPort)) {
                final ContractID targetContract = new ContractID(conId);
                // do not create and pass comboKey for non-group portfolios
                editPortfolio(targetPort, ComboKeyITF.NULL, targetContract);
            }
        }
        else if(conId < -1) {
            final CellSelection cellSelection = context.getPivotTable().getCellSelection(row, conIdColumn);
            List<MyMember> rowMembers = cellSelection.getMembers();
            for(MyMember rowMember : rowMembers) {
                if(RiskNavConstants.CONTRACT_DIMENSION.equals(rowMember.getDimension().getUniqueName())) {
                    final PortfolioIf targetPort = apa.getPortfolio();
                    if(targetPort instanceof VirtualPortfolioIf && isEditablePortfolio(targetPort)) {
                        // Called once for every contract-dimension member in the row, and only
                        // when the portfolio is virtual.
                        handleVirtualMember((VirtualPortfolioIf)targetPort, rowMember);
                    }
                }
            }
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        delegate.setValue(value);
        // The position must be stored before returning the component, because later edits read row
        // and column.
        setCellPosition(table, row, column);
        editorComponent.setFont(FontType.PIVOT_ROW_HEIGHT.getFont());
        return editorComponent;
    }

    protected void setCellPosition(JTable table, int row, int column) {
        // The view row is converted to a model row because row-keyed lookups such as
        // getCellSelection and getCellKey are given this stored row. The column is kept
        // unconverted.
        this.row = DbUtils.toModelRow(table, row);
        this.column = column;
    }

    @Override
    public boolean canEditCell(int row, int column, CellSelection cellSelection) {
        boolean editable = false;
        // OSA portfolios are never editable. Otherwise a combo cell is editable only when its
        // selection is a combo member, and any other cell is checked against the member rules.
        if(!isOsaPortfolio(cellSelection) && context != null) {
            final TabCategory category = context.getActiveTab().getTabCategory();
            if(ComboUtils.getComboKeyOf(category, cellSelection) == null) {
                editable = checkMemberRules(row, cellSelection);
            }
            else {
                editable = ComboUtils.isComboMember(category, cellSelection);
            }
        }
        return editable;
    }

    protected boolean checkMemberRules(int row, CellSelection cellSelection) {
        MyMember comboMember = cellSelection.getMember(RiskNavConstants.CONTRACT_DIMENSION);
        if(comboMember != null) {
            // These cube-specific depths are checked before the Guarantee exclusion, so a matching
            // depth in those cubes is accepted even for a Guarantee member.
            if("Equities".equals(cellSelection.getCubeName())) {
                if(comboMember.getDepth() == 5) {
                    return true;
                }
            }

            if("MarginCube".equals(cellSelection.getCubeName())) {
                if(comboMember.getDepth() == 2) {
                    return true;
                }
            }

            if(comboMember.toString().indexOf("[Guarantee]") != -1) {
                return false;
            }

            // In every other cube a contract member is editable only at depth 7.
            return comboMember.getDepth() == 7;
        }

        comboMember = cellSelection.getMember("[ComboKey]");
        // With no specific combo selected, a row is rejected when it holds a combo leg. For
        // non-Bond tabs an unknown answer (an empty Optional) also rejects it; Bond tabs skip the
        // check.
        if(comboMember == null || comboMember.isAll()) {
            Optional<Boolean> hasLegAtRowOfTypeBond = context.getActiveTab().getTabCategory() == TabCategory.Bond ?
                    Optional.of(Boolean.FALSE) :
                    ComboUtils.hasComboLegAt(context, row);
            if(hasLegAtRowOfTypeBond.orElse(Boolean.TRUE)) {
                return false;
            }
        }
        comboMember = cellSelection.getMember("[BondContract]");

        if(comboMember != null) {
            return comboMember.getDepth() == 2;
        }

        comboMember = cellSelection.getMember("[BondContractWithType]");
        if(comboMember != null) {
            return comboMember.getDepth() == 3;
        }

        comboMember = cellSelection.getMember(Dimension.DESCRIPTION.getDimensionName());
        if(comboMember != null) {
            return comboMember.getDepth() == 2;
        }

        comboMember = cellSelection.getMember("[Underlying]");
        MyMember strikeMember = cellSelection.getMember("[Strike]");
        MyMember assetTypeMember = cellSelection.getMember("[Asset Type]");
        MyMember expiryMember = cellSelection.getMember("[Expiry]");
        MyMember rightMember = cellSelection.getMember("[Right]");

        // Option-style rows are editable only when all five dimensions are present and each one is
        // at depth 1; if any of the five is absent, checking falls through to the bond dimensions.
        if(comboMember != null && strikeMember != null && assetTypeMember != null && expiryMember != null && rightMember != null) {
            return comboMember.getDepth() == 1 && strikeMember.getDepth() == 1 && assetTypeMember.getDepth() == 1 && expiryMember.getDepth() == 1 &&
                    rightMember.getDepth() == 1;
        }

        comboMember = cellSelection.getMember("[BondIssuer]");
        MyMember maturityMember = cellSelection.getMember("[Maturity]");
        MyMember couponMember = cellSelection.getMember("[Coupon Rate]");
        MyMember couponTypeMember = cellSelection.getMember("[Coupon Type]");
        MyMember optionalityMember = cellSelection.getMember("[Optionality]");

        // Bond attribute rows follow the same rule: all five dimensions must be present and each
        // must be at depth 1.
        if(comboMember != null && maturityMember != null && couponMember != null && couponTypeMember != null &&
                optionalityMember != null) {
            return comboMember.getDepth() == 1 && maturityMember.getDepth() == 1 && couponMember.getDepth() == 1 &&
                    couponTypeMember.getDepth() == 1 &&
                    optionalityMember.getDepth() == 1;
        }

        // A selection matching none of the dimension patterns is never editable.
        return false;
    }

    protected boolean isOsaPortfolio(CellSelection cellSelection) {
        final MyMember portfolioMember = cellSelection.getMember("[Portfolio]");
        // A selection without a Portfolio member is not treated as an OSA portfolio.
        return portfolioMember != null && OsaType.isOsaPortfolioName(portfolioMember.getName());
    }

    private PivotModel getPivotModel() {
        PivotTable pivotTable = context == null ? null : context.getPivotTable();
        return pivotTable == null ? null : pivotTable.getModel();
    }

    private void delegateEdit(PortfolioIf targetPort, ComboKeyITF comboKey, ContractID targetContract) {
        editPortfolio(targetPort, comboKey, targetContract);
    }

}
