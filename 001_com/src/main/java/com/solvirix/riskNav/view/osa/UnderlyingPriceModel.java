/*
 * Lists one row per underlying with its price scalar, read and written through the subscription's
 * underlying-price accessors. loadRows picks candidates by restriction: a default restriction
 * takes the underlyings of Underlying.ALL, a lock restriction takes Underlying.ALL alone, and
 * otherwise the underlyings of each restricted entry are used. The candidates are then filtered
 * through the contract lookup, which drops positions flagged with an invalid price category.
 * Editing is allowed only without a lock restriction, for a row that is not "All" and whose
 * operator-index position is present and valid.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.AppServices;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ji18n.RiskNavLanguage;

import riskfeed.api.ScenarioScalar;

/**
 * Table model for the "Underlying Price" config table.
 */
public class UnderlyingPriceModel extends OsaColumnModel<Underlying> {

    public UnderlyingPriceModel(Portfolio p, JComponent owner, TabCategory category) {
        super(p, owner, category);
    }

    @Override
    protected ScenarioScalar getScalar(Underlying row) {
        OsaSubscriptionModel osa = getSubscription();
        return osa.getUnderlyingPrice(row);
    }

    @Override
    protected void setScalar(Underlying row, ScenarioScalar value) {
        OsaSubscriptionModel osa = getSubscription();
        osa.setUnderlyingPrice(row, value);
    }

    @Override
    protected List<Underlying> loadRows() {
        List<Underlying> data = new ArrayList<>();

        OsaSubscriptionModel osa = getSubscription();
        if (osa.hasDefaultRestriction()) {
            data.addAll(getPortfolioData().getUnderlyingsOf(Underlying.ALL));
        } else if (osa.hasLockRestriction()) {
            // Under a lock restriction the only candidate row is Underlying.ALL itself, and it
            // still goes through the price-category filter below.
            data.add(0, Underlying.ALL);
        } else {
            OsaSubscriptionModel tmp = getSubscription();
            for (Underlying u : tmp.getRestrictions()) {
                data.addAll(getPortfolioData().getUnderlyingsOf(u));
            }
        }

        // Mask invalid (price) categories
        List<Underlying> r = new ArrayList<>();
        ContractLookup look = AppServices.getContractLookup();
        if (look != null) {
            for (Underlying u : data) {
                ContractPosition pos = look.find(u.getContractId());
                // A missing position keeps the row; only positions that are found and flagged as
                // having an invalid price category are removed.
                if ((pos == null) || !pos.isInvalidPriceCategory()) {
                    r.add(u);
                }
            }
        }

        return r;
    }

    @Override
    protected boolean affectsRows(OsaChangeEvent event) {
        return (event == OsaChangeEvent.PfEditorRestriction) || (event == OsaChangeEvent.UnderlyingPrice) || (event ==
            OsaChangeEvent.ModelDate) || (event == OsaChangeEvent.Reseted);
    }

    @Override
    protected String columnText(Underlying row, int col) {
        return row.getDisplayName();
    }

    @Override
    protected int columnCount() {
        return 1;
    }

    @Override
    protected String columnTitle(int col) {
        return RiskNavLanguage.getInstance().getText("RiskNav.Underlying");
    }

    @Override
    protected int columnWidth(int column) {
        // The single column takes 280, the combined 180 plus 100 of the two-column tables.
        return 280;
    }

    @Override
    protected String titleText() {
        return RiskNavLanguage.getInstance().getText("RiskNav.Price");
    }

    @Override
    protected boolean isColumnEditable(int i) {
        OsaSubscriptionModel osa = getSubscription();
        if (!osa.hasLockRestriction()) {
            // The argument is used as a row index, so editability is decided per underlying rather
            // than per column.
            Underlying u = getRow(i);
            if ((u != null) && !u.isAll()) {
                // This check uses the operator index from the service registry, while loadRows
                // filters through AppServices.getContractLookup, so the two lookups can disagree
                // about a row.
                ContractPosition pos = AppServices.getServices().getOperatorIndex().find(u.getContractId());
                return ((pos != null) && !pos.isInvalidPriceCategory());
            }
        }

        return false;
    }
}
