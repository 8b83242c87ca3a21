/*
 * Two-column table model listing each underlying with its expiry date, under an exercise-price
 * header. Rows and their scalars are read from and written to the category's panel in the
 * portfolio's tabs, so the model keeps no row data of its own. Exercise-price, model-date,
 * editor-restriction and reset events are reported as affecting the rows.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.UnderlyingExpiry;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;

import javax.swing.JComponent;

import ji18n.RiskNavLanguage;

import riskfeed.api.ScenarioScalar;

/**
 * 2 column table.
 */
public class OsaScenarioTableModel extends Guard<UnderlyingExpiry> {

	public OsaScenarioTableModel(final Portfolio portfolio, final JComponent gui, final TabCategory category) {
		super(portfolio, gui, category);
	}

	@Override
	protected List<UnderlyingExpiry> getRows() {
		// Rows are fetched again from the portfolio's tabs on each call, so they reflect the
		// panel's current list.
		return getPortfolio().getTabs().getPanel(category).getRows();
	}

	@Override
	protected ScenarioScalar getScalar(UnderlyingExpiry row) {
		return getPortfolio().getTabs().getPanel(category).getScalar(row);
	}

	@Override
	protected void setScalar(UnderlyingExpiry row, ScenarioScalar scalar) {
		getPortfolio().getTabs().getPanel(category).setScalar(row, scalar);
	}

	@Override
	protected boolean affectsRows(final OsaChangeEvent event) {
		if (event == OsaChangeEvent.ExercisePrice) {
			return true;
		}
		if (event == OsaChangeEvent.ModelDate) {
			return true;
		}
		if (event == OsaChangeEvent.PfEditorRestriction) {
			return true;
		}
		if (event == OsaChangeEvent.Reseted) {
			return true;
		}
		return false;
	}

	@Override
	protected String formatCell(final UnderlyingExpiry row, final int col) {
		// Column 0 shows the underlying's name; any other index shows the expiry as YYYYMMDD.
		if (col == 0) {
			return row.getUnderlying().getName();
		} else {
			return row.getExpiry().toYYYYMMDD();
		}
	}

	@Override
	protected int columnCount() {
		return 2;
	}

	@Override
	protected String columnName(final int column) {
		return (column == 0) ? RiskNavLanguage.getInstance().translate("RiskNav.Underlying") : RiskNavLanguage.getInstance().translate("RiskNav.Date");
	}

	@Override
	protected int columnWidth(final int column) {
		// Column 0 is 180 wide; every other column is 100.
		return column == 0 ? 180 : 100;
	}

	@Override
	protected String headerTitle() {
		return RiskNavLanguage.getInstance().translate("RiskNav.ExPrice");
	}

	@Override
	protected boolean isCellEditable(final int col) {
		// No cell in either column can be edited.
		return false;
	}	
}
