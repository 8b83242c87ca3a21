/*
 * Lists option-volatility scalars per underlying and expiry, and reads and writes each one through
 * the subscription's option-volatility accessors. Which rows appear depends on the subscription's
 * restriction. A default restriction lists every portfolio underlying across all accounts. A lock
 * restriction lists UnderlyingExpiry.DEFAULT followed by the expiries of Underlying.ALL. Otherwise
 * the restricted underlyings are listed. A lock restriction also reduces the table to one
 * read-only expiry column; without it there are two editable columns, underlying and expiry.
 * addExpiries expands each underlying into an optional "All" spot row followed by one row per
 * parsable expiry date.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.UnderlyingExpiry;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ji18n.RiskNavLanguage;

import riskfeed.api.ScenarioScalar;

/**
 * Data model for the volatility config table.
 */
public class ExpiryVolatilityModel extends OsaColumnModel<UnderlyingExpiry> {

    public ExpiryVolatilityModel(Portfolio p, JComponent owner, TabCategory category) {
        super(p, owner, category);
    }

    @Override
    protected boolean isColumnEditable(int column) {
        OsaSubscriptionModel osa = getSubscription();
        // The answer is the same for every column, so under a lock restriction nothing in the
        // table can be edited.
        return !osa.hasLockRestriction();
    }

    @Override
    protected boolean affectsRows(OsaChangeEvent event) {
        // Volatility and model-date changes refresh rows here but are left out of affectsRowsOnly
        // below, which keeps only the restriction and reset events.
        return (event == OsaChangeEvent.PfEditorRestriction) || (event == OsaChangeEvent.OptionVolatility) || (event ==
            OsaChangeEvent.ModelDate) || (event == OsaChangeEvent.Reseted);
    }

    @Override
    protected String columnText(UnderlyingExpiry row, int col) {
        OsaSubscriptionModel osa = getSubscription();
        // Under a lock restriction the underlying column is dropped, so column 0 shows the expiry;
        // otherwise column 0 shows the underlying and column 1 the expiry.
        if (osa.hasLockRestriction() || (col != 0)) {
            return expiryLabel(row);
        }

        return row.getUnderlying().getDisplayName();
    }

    @Override
    protected int columnCount() {
        OsaSubscriptionModel osa = getSubscription();
        return osa.hasLockRestriction() ? 1 : 2;
    }

    @Override
    protected boolean affectsRowsOnly(OsaChangeEvent event) {
        return (event == OsaChangeEvent.PfEditorRestriction) || (event == OsaChangeEvent.Reseted);
    }

    @Override
    protected String columnTitle(int col) {
        OsaSubscriptionModel osa = getSubscription();
        if (osa.hasLockRestriction() || (col != 0)) {
            return RiskNavLanguage.getInstance().getText("RiskNav.ExpiryShort");
        }

        return RiskNavLanguage.getInstance().getText("RiskNav.Underlying");
    }

    @Override
    protected int columnWidth(int column) {
        // Under a lock restriction the single expiry column is column 0, so it also gets the 180
        // width.
        if (column == 0) {
            return 180;
        }

        return 100;
    }

    @Override
    protected String titleText() {
        return RiskNavLanguage.getInstance().getText("RiskNav.Volatility");
    }

    private String expiryLabel(UnderlyingExpiry k) {
        Expiry exp = k.getExpiry();
        // Spot rows added by addExpiries show the localized "All" text instead of a date.
        if (exp.equals(Expiry.SPOTEXPIRY)) {
            return RiskNavLanguage.getInstance().getText("RiskNav.All");
        }

        return k.getExpiry().toYYYYMMDD();
    }

    @Override
    protected void setScalar(UnderlyingExpiry row, ScenarioScalar value) {
        OsaSubscriptionModel osa = getSubscription();
        osa.setOptionVolatility(row, value);
    }

    @Override
    protected ScenarioScalar getScalar(UnderlyingExpiry row) {
        OsaSubscriptionModel osa = getSubscription();
        return osa.getOptionVolatility(row);
    }

    @Override
    protected List<UnderlyingExpiry> loadRows() {
        List<UnderlyingExpiry> data = new ArrayList<>();
        OsaSubscriptionModel osa = getSubscription();
        // The default restriction is tested first, so if the subscription reports both
        // restrictions the default branch wins.
        if (osa.hasDefaultRestriction()) {
            for (Underlying u : getPortfolioData().getUnderlyings(Account.ALL_ACCOUNTS)) {
                addExpiries(data, u, false);
            }

            return data;
        } else if (osa.hasLockRestriction()) {
            // Under a lock restriction the list starts with UnderlyingExpiry.DEFAULT, followed by the
            // expiries of Underlying.ALL.
            data.add(0, UnderlyingExpiry.DEFAULT);
            // Passing true bypasses the isAll early return in addExpiries, so the expiries of
            // Underlying.ALL are listed here.
            addExpiries(data, Underlying.ALL, true);
            return data;
        }

        // Without either restriction, each restricted underlying contributes its own block of
        // rows, and those reporting isAll are skipped.
        for (Underlying u : osa.getRestrictions()) {
            addExpiries(data, u, false);
        }

        return data;
    }

    private void addExpiries(List<UnderlyingExpiry> target, Underlying u, boolean skipAll) {
        // With skipAll false, an underlying that reports isAll adds no rows at all, not even a
        // spot row.
        if (!skipAll && u.isAll()) {
            return;
        }

        String[] expiries = getPortfolioData().getExpiryStrings(u);
        List<Expiry> expiryList = new ArrayList<>();
        for (String s : expiries) {

            // Create Expiry object only for real date strings.
            if (s.length() == 10) {
                try {
                    // The dashes are stripped before parsing, so a 10-character string with two
                    // dashes reaches Expiry.valueOf as eight characters; any exception just drops
                    // that string and the remaining order is kept.
                    expiryList.add(Expiry.valueOf(s.replaceAll("-", "")));
                } catch (Exception e) {
                    // unparsable dates are skipped
                }
            }
        }

        // an "All" entry for each underlying other than "All" that has more than one expiry date.
        boolean addSpot = false;
        // For example, two parsable expiries give three rows (spot, then both dates), one expiry
        // gives a single dated row, and none gives nothing.
        if (!u.isAll() && (expiryList.size() > 1)) {
            addSpot = true;
        }

        if (addSpot) {
            target.add(new UnderlyingExpiry(u, Expiry.SPOTEXPIRY));
        }

        for (Expiry e : expiryList) {
            target.add(new UnderlyingExpiry(u, e));
        }
    }
}
