/*
 * Reads a cell's number as an int and treats the field's number as an edit only when it differs
 * from that value. Both portfolio hooks then push the entered size to the margin sensitivity
 * settings. editedValue is set only in supportsEditing, so the hooks and createValue use the value
 * from its last call.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.riskNav.ContractCellEditor;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.Objects;

import javax.swing.JFormattedTextField;

import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;

/**
 * Editor of a margin sensitivity size change cell: the entered size becomes the contract's
 * position increment in the margin sensitivity panel, which then refreshes.
 */
public class MarginSensitivityEditor extends ContractCellEditor<Integer> {
	private final JFormattedTextField field;
	private Integer cellValue;
	private Integer editedValue;

	public MarginSensitivityEditor(JFormattedTextField field, RiskNavContext context, RiskMeasure measure) {
		super(field, context, measure);
		this.field = field;
	}

	@Override
	protected void setCellValue(MyCell cell) {
		Object value = cell == null ? null : cell.getValue();
		// Any Number is cut to an int, so 3.7 becomes 3, and a null or non-number cell gives null.
		cellValue = value instanceof Number ? ((Number) value).intValue() : null;
		field.setValue(cellValue);
	}

	@Override
	protected boolean supportsEditing() {
		Object value = field.getValue();
		editedValue = value instanceof Number ? ((Number) value).intValue() : null;
		// A cell of 100 with a field of 100 gives false, as does an empty field, while a field of
		// 150 gives true.
		return editedValue != null && !Objects.equals(editedValue, cellValue);
	}

	/** The edit goes to the margin panel, whatever the portfolio is. */
	@Override
	protected void updateIfVirtual(PortfolioIf portfolio, ComboKeyITF key, ContractID cid) {
		updatePosition(cid);
	}

	@Override
	protected void updateVirtualPortfolio(VirtualPortfolioIf vportfolio, ComboKeyITF key, ContractID contract) {
		updatePosition(contract);
	}

	private void updatePosition(ContractID contract) {
		// In any other context the entered size is dropped.
		if (context instanceof RiskNavFrame)
			((RiskNavFrame) context).getMainView().getMarginSensContainer().getSettings().updatePosition(contract, editedValue);
	}

	@Override
	protected Integer createValue() {
		return editedValue;
	}
}
