/*
 * Lists exercise-price scalars for the subscription's positions, one row per underlying and expiry
 * pair. Rows come straight from getPositions, with no filtering, and values are read and written
 * through the subscription's exercise-price accessors. Column 0 shows the underlying name and any
 * other column shows the expiry as yyyymmdd. Every column reports itself as not editable, whatever
 * the restriction.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.UnderlyingExpiry;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;

import javax.swing.JComponent;

import ji18n.RiskNavLanguage;

import riskfeed.api.ScenarioScalar;

/**
 * Data model for the "Exercise Price" config table.
 */
public class UnderlyingDateModel extends OsaColumnModel<UnderlyingExpiry> {

    public UnderlyingDateModel(Portfolio p, JComponent owner, TabCategory category) {
        super(p, owner, category);
    }

    @Override
    protected List<UnderlyingExpiry> loadRows() {
        OsaSubscriptionModel osa = getSubscription();
        // Row content and order are whatever the subscription returns, with none of the spot-row
        // or parsing steps that the volatility table applies.
        return osa.getPositions();
    }

    @Override
    protected ScenarioScalar getScalar(UnderlyingExpiry row) {
        OsaSubscriptionModel osa = getSubscription();
        return osa.getExercisePrice(row);
    }

    @Override
    protected void setScalar(UnderlyingExpiry row, ScenarioScalar value) {
        OsaSubscriptionModel osa = getSubscription();
        osa.setExercisePrice(row, value);
    }

    @Override
    protected boolean affectsRows(OsaChangeEvent event) {
        // Restriction changes count here because they can change the positions the subscription
        // reports.
        return (event == OsaChangeEvent.ExercisePrice) || (event == OsaChangeEvent.ModelDate) || (event ==
            OsaChangeEvent.PfEditorRestriction) || (event == OsaChangeEvent.Reseted);
    }

    @Override
    protected String columnText(UnderlyingExpiry row, int col) {
        if (col == 0) {
            return row.getUnderlying().getDisplayName();
        }

        // No spot-expiry case is handled here, so a position whose expiry is SPOTEXPIRY is shown
        // in its raw yyyymmdd form.
        return row.getExpiry().toYYYYMMDD();
    }

    @Override
    protected int columnCount() {
        return 2;
    }

    @Override
    protected String columnTitle(int col) {
        if (col == 0) {
            return RiskNavLanguage.getInstance().getText("RiskNav.Underlying");
        }

        return RiskNavLanguage.getInstance().getText("RiskNav.Date");
    }

    /**
     * Gets the width of the specified column.
     *
     * @return the width.
     */
    @Override
    protected int columnWidth(int column) {
        if (column == 0) {
            return 180;
        }

        return 100;
    }

    @Override
    protected String titleText() {
        return RiskNavLanguage.getInstance().getText("RiskNav.ExPrice");
    }

    @Override
    protected boolean isColumnEditable(int i) {
        return false;
    }
}
