/*
 * Edits a per-contract beta value in a pivot table cell and saves it to the beta store. Each time
 * editing starts, getTableCellEditorComponent copies the current format settings, installs
 * comma-free formatters, reloads the scale divider and records the row's contract. updateCell then
 * loads the cell into cellValue. When editing ends, allowsEditing reads the field into editedValue
 * and reports whether it differs from cellValue. If it does, saveBeta scales the entry by the
 * divider, puts it into the store and persists the whole store. The fields cellValue, editedValue,
 * contractId and divider carry state between these calls, so they rely on this order.
 */
package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.MemberRegistry;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.BetaStore;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Component;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;

import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;

public class PerContractBetaCellEditor extends ContractCellEditor<Double> {
  /**
   * Entries within this absolute difference of the cell value count as unchanged.
   */
  private static final double TOLERANCE = 0.000000001;

  private final JFormattedTextField textField;
  /**
   * The baseline for change detection. It is 0.0 for a null cell or for raw text that does not
   * parse, and NaN is kept as is.
   */
  private Double cellValue;
  /**
   * Set by allowsEditing, returned by getValue, and multiplied by divider when saved.
   */
  private Double editedValue;
  private ContractID contractId;
  /**
   * Reloaded from the scale settings on every edit start, so a changed scale applies to the next
   * edit.
   */
  private double divider;

  /**
   * Constructor
   */
  public PerContractBetaCellEditor(RiskNavContext context)   {
    this(new JFormattedTextField(), context);
  }

  private PerContractBetaCellEditor(JFormattedTextField field, RiskNavContext context)   {
    super(field, context, RiskMeasure.PerContractBeta);

    textField = field;
    field.setHorizontalAlignment(SwingConstants.TRAILING);
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // A fresh settings copy is filled on every edit, so format and scale changes take effect
    // without rebuilding the editor.
    MeasureFormatSettings model = createModel();
    applyFormats(model);
    loadDivider(model);
    setCellPosition(table, row, column);
    // Uses the row field rather than the row argument, so it must come after setCellPosition.
    setContract(context.getPivotTable().getMember(this.row, column));
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  private void loadDivider(MeasureFormatSettings settings) {
    divider = settings.getScale(RiskMeasure.PerContractBeta).getDivider();
  }

  private void applyFormats(MeasureFormatSettings settings) {
    SchemaProcessor.DecimalFormats formats = settings.getDecimalFormat(RiskMeasure.PerContractBeta);
    String p = formats.getPatternWithoutComma();
    String pa = formats.getApprovingPatternWithoutComma();

    DecimalFormatter formatter = new DecimalFormatter(Messages.getFormats().getNumberFormat(p));
    DecimalFormatter approvingFormatter = new DecimalFormatter(Messages.getFormats().getNumberFormat(pa));

    // The plain pattern serves as the default and display formatter, and the approving pattern as
    // the edit and null-value formatter.
    textField.setFormatterFactory(new DefaultFormatterFactory(formatter, formatter, approvingFormatter, approvingFormatter));
  }

  private MeasureFormatSettings createModel() {
    MeasureFormatSettings c = new MeasureFormatSettings();
    context.getOlapModel().getPivotModel().getSettingsHolder().getFormatSettings().fill(c);
    return c;
  }

  @Override
  public boolean canEditCell(int row, int column, MemberRegistry members) {
    // Requires a selected contract, a non-OSA portfolio, and a stock, ETF or ETP contract on the
    // row. It also requires either that the member rules pass or that the row is a per-contract
    // row.
    return hasContract() && !isOsaPortfolio(members) && isEligibleAsset(members) && (checkMemberRules(row, members) || isPerContractRow(members));
  }

  private static boolean isPerContractRow(MemberRegistry members) {
    MyMember contracts = members.getMember(RiskNavConstants.contractsDimensionName);
    // When the contracts dimension is on the row, only its level-1 members qualify.
    if (contracts != null) {
      return contracts.getLevel() == 1;
    }
    // Otherwise the row must hold a level-1 Underlying member and no Strike, Asset Type, Expiry or
    // Right member, e.g. a row grouped by Underlying alone.
    MyMember underlying = members.getMember("[Underlying]");
    MyMember strike = members.getMember("[Strike]");
    MyMember assetType = members.getMember("[Asset Type]");
    MyMember expiry = members.getMember("[Expiry]");
    MyMember right = members.getMember("[Right]");
    return underlying != null
        && strike == null
        && assetType == null
        && expiry == null
        && right == null
        && underlying.getLevel() == 1;
  }

  private static boolean isEligibleAsset(MemberRegistry members) {
    return isBetaAssetType(assetTypeOf(Messages.contractIdOf(members)));
  }

  private void setContract(MemberRegistry members) {
    contractId = Messages.contractIdOf(members);
  }

  private static Contract.AssetType assetTypeOf(ContractID contractId) {
    // A contract with no known position gives null, which isBetaAssetType rejects.
    ContractPosition position = ContractLookup.findPosition(contractId);
    return position == null ? null : position.getAssetType();
  }

  private static boolean isBetaAssetType(Contract.AssetType assetType) {
    if (assetType == null) {
      return false;
    }
    switch (assetType) {
      case STK:
      case ETF:
      case ETP:
        return true;
      default:
        return false;
    }
  }

  @Override protected ContractID getContractId() {
    return contractId;
  }

  @Override protected int resolveConId(RiskNavContext context, int row) {
    ContractID contractId = getContractId();
    // Falls back to the inherited lookup when no contract was found for the row.
    return contractId != null ? contractId.getConid() : super.resolveConId(context, row);
  }

  @Override
  protected void updateCell(MyCell cell) {
    // A null cell clears the field and sets the baseline to 0.0, so any nonzero entry then counts
    // as a change.
    if (cell == null) {
      textField.setValue(null);
      cellValue = 0.0;
      return;
    }

    String str = cell.getRawValue().toString();
    try {
      cellValue = Double.parseDouble(str);
    } catch (NumberFormatException ignored) {
      cellValue = 0.0;
    }

    // A NaN cell is shown as 0.0 but stays NaN in cellValue, so any non-NaN entry counts as a
    // change.
    textField.setValue(cellValue.isNaN() ? Double.valueOf(0.0) : cellValue);
  }

  @Override
  protected boolean allowsEditing() {
    // Starts from the cell value. If the field holds no Number, only blank text resets the entry
    // to 0.0, e.g. blank text over a 2.5 cell gives 0.0 and a change. Any other unreadable text
    // keeps 2.5 and reports no change.
    editedValue = cellValue;

    Double newValue = cellValue;
    try {
      newValue = ((Number) textField.getValue()).doubleValue();
    }
    catch (ClassCastException | NullPointerException e) {
      String s = textField.getText();
      if (s != null && s.trim().isEmpty()) {
        newValue = 0.0;
      }
    }

    editedValue = newValue;
    return isModified();
  }

  private boolean isModified() {
    // a NaN entry never counts as a change; a NaN cell always does
    if (isNaN(editedValue)) {
      return false;
    }
    if (isNaN(cellValue)) {
      return true;
    }
    // With nulls, a change means exactly one side is null. Otherwise the values must differ by
    // more than TOLERANCE, so 0.5 against 0.5000000001 is unchanged.
    return anyValueNull() ? hasNullMismatch() : differsFromCell();
  }

  private static boolean isNaN(Double value) {
    return value != null && value.isNaN();
  }

  private boolean anyValueNull() {
    return editedValue == null || cellValue == null;
  }

  private boolean differsFromCell() {
    return Math.abs(editedValue.doubleValue() - cellValue.doubleValue()) > TOLERANCE;
  }

  private boolean hasNullMismatch() {
    return (editedValue == null) != (cellValue == null);
  }

  @Override
  protected void editVirtualPortfolio(VirtualPortfolioIf portfolio, ComboKeyITF comboKey, ContractID contractId) {
    // Virtual and regular portfolios save the same way, and the portfolio and combo key play no
    // part.
    saveBeta(contractId);
  }

  @Override
  protected void editPortfolio(PortfolioIf portfolio, ComboKeyITF comboKey, ContractID contractId) {
    saveBeta(contractId);
  }

  private void saveBeta(ContractID contractId) {
    Messages.recordEvent("RN.Beta.Manualedit");
    // The stored beta is the entry times the divider, e.g. 1.2 with divider 100 stores 120.0.
    betaSource().put(contractId, Double.valueOf(getValue().doubleValue() * divider));
    // Saves the whole store after the put, keyed by the portfolio contract and the currently
    // selected contract.
    DbUtils.saveBeta(Messages.portfolioContractId(context), betaSource(), currentContractId());
  }

  private BetaStore betaSource() {
    return Messages.betaSourceOf(context.getOlapModel().getPivotModel());
  }

  private ContractID currentContractId() {
    return context.getOlapModel().getPivotModel().getSelectedContractId();
  }



  private boolean hasContract() {
    return currentContractId() != null;
  }

  @Override protected Double getValue() {
    return editedValue;
  }

  @Override
  protected boolean isEditablePortfolio(PortfolioIf portfolio) {
    // Every portfolio passes here, and eligibility is decided by canEditCell.
    return true;
  }
}
