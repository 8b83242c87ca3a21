/*
 * Edits the per-contract beta behind a pivot table cell, showing the stored number divided by a
 * configured divider and saving it multiplied back. When editing starts, the beta formats and
 * divider are loaded from the settings and the cell's contract is captured. The starting value
 * then comes from the beta store or from the cell text. On commit, the typed number is compared
 * with that starting value within a tolerance, and a change is put into the beta store and
 * persisted for the selected contract. The divider, contract id and both values live in fields, so
 * the editing-start call must run before commit.
 */
package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.BetaStore;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Component;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;

import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;

public class BetaCellEditor extends ContractCellEditor<Double> {

	/**
	 * Differences up to this size count as unchanged, so 0.5 against 0.5000000005 is no edit.
	 */
	private static final double TOLERANCE = 1e-9;
	private final JFormattedTextField editorField;
	/**
	 * Value read from the field at commit, in divided units; createValue returns it and saveBeta
	 * scales it back up.
	 */
	private Double value;

	/**
	 * Baseline shown when editing began, in the same divided units as the field.
	 */
	private Double editedValue;
	private ContractID contractId;
	/**
	 * Stored beta equals shown value times this; with divider 100, a stored 80 shows as 0.8.
	 */
	private double divider;


	public BetaCellEditor(RiskNavContext nameLevel) {
		this(new JFormattedTextField(), nameLevel);
	}

	/**
	 * The same field is handed to the superclass and kept here so formats and values can be set on
	 * it.
	 */
	private BetaCellEditor(JFormattedTextField textField, RiskNavContext nameLevel) {
		super(textField, nameLevel, RiskMeasure.PerContractBeta);
		this.editorField = textField;
		this.editorField.setHorizontalAlignment(JTextField.TRAILING);
	}

	/**
	 * One settings object feeds both the formatters and the divider; the contract id is captured
	 * from the pivot cell before the superclass builds the component.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		MeasureFormatSettings settings = createModel();
		configureFormatters(settings);
		loadDivider(settings);
		setEditorTarget(table, row, column);
		setContractId(context.getPivotTable().getCell(selectedRow, column));
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	private void loadDivider(MeasureFormatSettings settings) {
		divider = settings.getScale(RiskMeasure.PerContractBeta).getDivider();
	}

	/**
	 * The four factory slots are default, display, edit and null, so the approving pattern governs
	 * editing and empty values.
	 */
	private void configureFormatters(MeasureFormatSettings settings) {
		DecimalFormats formats = settings.getDecimalFormats(RiskMeasure.PerContractBeta);
		String normalPattern = formats.getPatternWithoutComma();
		String approvedPattern = formats.getApprovingPatternWithoutComma();

		DecimalFormatter normal = new DecimalFormatter(Messages.getLocaleFormats().getNumberFormat(normalPattern));
		DecimalFormatter approved = new DecimalFormatter(Messages.getLocaleFormats().getNumberFormat(approvedPattern));

		editorField.setFormatterFactory(new DefaultFormatterFactory(normal, normal, approved, approved));
	}

	/**
	 * A fresh settings object is filled on each call, so format changes take effect at the next
	 * edit.
	 */
	private MeasureFormatSettings createModel() {
		MeasureFormatSettings model = new MeasureFormatSettings();
		context.getSettings().loadMeasureFormat(model);
		return model;
	}

	/**
	 * All parts must hold: a contract is selected in the settings, the portfolio check fails, the
	 * asset type carries a beta, and the row is editable or a contract row.
	 */
	@Override
	public boolean canEditCell(int row, int column, PivotCell cell) {
		return hasSelectedContract() && !isOsaPortfolio(cell) && isSupportedAssetType(cell) && (isEditableMember(row, cell) || isContractMember(cell));
	}

	/**
	 * When the contracts dimension is present, only its flags decide. Otherwise the row needs an
	 * Underlying member with flags 1 and none of the strike, asset type, expiry or right members.
	 */
	private static boolean isContractMember(PivotCell cell) {
		MyMember rawType = cell.getMember(RiskNavConstants.contractsDimensionName);
		if (rawType != null) {
			return rawType.getFlags() == 1;
		}
		MyMember actualType = cell.getMember("[Underlying]");

		MyMember strikeName = cell.getMember("[Strike]");
		MyMember assetType = cell.getMember("[Asset Type]");
		MyMember expiry = cell.getMember("[Expiry]");
		MyMember right = cell.getMember("[Right]");

		// only a plain underlying row qualifies, not a single option or future leg
		if (actualType == null) {
			return false;
		}
		if (strikeName != null || assetType != null || expiry != null || right != null) {
			return false;
		}
		return actualType.getFlags() == 1;
	}

	private static boolean isSupportedAssetType(PivotCell cell) {
		ContractID id = Messages.toContractId(cell);
		return isSupportedType(getAssetType(id));
	}

	private void setContractId(PivotCell cell) {
		contractId = Messages.toContractId(cell);
	}

	/**
	 * Contracts missing from the registry give null, which isSupportedType rejects.
	 */
	private static Contract.AssetType getAssetType(ContractID id) {
		TpsContract contract = TpsRegistry.getContract(id);
		return contract != null ? contract.getAssetType() : null;
	}

	private static boolean isSupportedType(Contract.AssetType assetType) {
		if (assetType == null) {
			return false;
		}
		// switch-map values 1 to 5 mark the asset types that carry a beta
		switch (AssetTypeSwitchMap.ordinalMap[assetType.ordinal()]) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				return true;
			default:
				return false;
		}
	}

	@Override
	protected ContractID getContractId() {
		return contractId;
	}

	@Override
	protected int getContractIdAt(RiskNavContext nameLevel, int row) {
		ContractID id = getContractId();
		return id != null ? id.getConid() : super.getContractIdAt(nameLevel, row);
	}

	@Override
	protected void setCellValue(MyCell cell) {
		Double value = null;
		BetaStore model = getRiskPosition();
		if (model != null) {
			ContractID id = getContractId();
			if (model.contains(id)) {
				value = model.get(getContractId());
			}
		}

		if (value != null) {
			editedValue = value / divider;
			editorField.setValue(editedValue.isNaN() ? new Double(0.0) : editedValue);
		} else {
			if (cell == null || cell.getValue() == null) {
				editorField.setValue(null);
				editedValue = 0.0;
			} else {
				String stringValue = cell.getValue().toString();
				try {
					editedValue = Double.parseDouble(stringValue);
				} catch (NumberFormatException e) {
					editedValue = 0.0;
				}
				editorField.setValue(editedValue.isNaN() ? new Double(0.0) : editedValue);
			}
		}
	}

	@Override
	protected boolean supportsEditing() {
		value = editedValue;
		Object val = editorField.getValue();
		try {
			if (val != null) {
				value = ((Number) val).doubleValue();
			} else {
				LogWriter.Warn(this, new Object[] { "Text fields value null!", editorField });
				value = 0.0;
			}
		} catch (ClassCastException e) {
			String text = editorField.getText();
			if (text != null && text.trim().isEmpty()) {
				value = 0.0;
			}
		}

		return isChanged();
	}

	/**
	 * A NaN new value never counts as a change. A NaN baseline with a real number does count.
	 * Otherwise null handling or the tolerance decides.
	 */
	private boolean isChanged() {
		boolean changed = false;
		if (isNaN(value)) {
			changed = false;
		} else if (isNaN(editedValue)) {
			changed = true;
		} else if (isPreviousNull()) {
			changed = hasNullMismatch();
		} else {
			changed = isDifferent();
		}

		return changed;
	}

	private static boolean isNaN(Double value) {
		return value != null && value.isNaN();
	}

	private boolean isPreviousNull() {
		return value == null || editedValue == null;
	}

	private boolean isDifferent() {
		return Math.abs(value.doubleValue() - editedValue.doubleValue()) > TOLERANCE;
	}

	/**
	 * True only when exactly one of the two values is null.
	 */
	private boolean hasNullMismatch() {
		return (value == null) != (editedValue == null);
	}

	@Override
	protected void updateVirtualPortfolio(VirtualPortfolioIf porft, ComboKeyITF ck, ContractID id) {
		saveBeta(id);
	}

	@Override
	protected void updateIfVirtual(PortfolioIf p, ComboKeyITF ck, ContractID selectedID) {
		saveBeta(selectedID);
	}

	/**
	 * Typed 0.8 with divider 100 stores 80 under the given id. The whole store is then persisted
	 * keyed by the selected contract.
	 */
	private void saveBeta(ContractID id) {
		Messages.recordUsage("RN.Beta.Manualedit");
		getRiskPosition().put(id, createValue() * divider);
		DbUtils.persist(Messages.getBetaStore(context.getSettings()), getRiskPosition(), getSelectedContractId());
	}

	private BetaStore getRiskPosition() {
		return Messages.getBetaStore(context.getSettings());
	}

	private ContractID getSelectedContractId() {
		return context.getSettings().getContract();
	}

	private boolean hasSelectedContract() {
		return getSelectedContractId() != null;
	}

	@Override
	protected Double createValue() {
		return value;
	}

	/**
	 * Any portfolio is accepted for beta edits.
	 */
	@Override
	protected boolean isEditablePortfolio(PortfolioIf p) {
		return true;
	}
}
