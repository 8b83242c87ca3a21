/*
 * Primary plot series bound to one OsaType, whose feature, debug and legend names come from that
 * type. Its handler and its scenario are looked up again on every call from the owner's current
 * OsaPortfolio, so both follow whatever portfolio currently holds this type. It also keeps a
 * display label that is built on first use and dropped by onClear.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.AggregationKey;
import com.solvirix.riskNav.util.Messages;

import java.util.Map;

import riskenv.ia.TheoreticalPriceSet;

class OsaPlotSeries extends AbstractPlotSeries {
    private final OsaType osaType;
    final GuardFlags owner2;
    /**
     * Cached label text; null means it is not yet built or has been cleared.
     */
    private String label;

    public OsaPlotSeries(GuardFlags owner, OsaType osaType, PriceDataSet.PlotType plotType, int seriesId, Portfolio scenario, boolean realTime) {
        super(owner, osaType.getFeatureID(), osaType.getDebugID(), osaType.getLegendName(), plotType, seriesId, scenario, true, realTime);
        this.owner2 = owner;
        this.osaType = osaType;
    }

    /**
     * Null OSA portfolio yields no scenario; otherwise the portfolio held for this series'
     * OsaType.
     */
    protected Portfolio findScenario(OsaPortfolio osaTab) {
        String[] strArr = GuardFlags.guard();
        if (strArr != null) {
            if (osaTab == null) {
                return null;
            }
        }
        return osaTab.getPortfolio(this.osaType);
    }

    /**
     * Clears from a stale model are released and ignored; otherwise the label is dropped so that
     * the next getLabel rebuilds it.
     */
    @Override
    public void onClear(BaseAggregationModel theo) {
        if (GuardFlags.guard() != null) {
            boolean attach = attach(theo);
            if (attach) {
                return;
            }
        }
        clearLabel();
    }

    /**
     * Builds the label on demand and returns "" when there is still no scenario; for a what-if
     * owner with a cloned real portfolio, the result is the "real" or "WhatIf" message, then "-",
     * then the label.
     */
    public String getLabel() {
        String[] strArr = GuardFlags.guard();
        String str = this.label;
        if (strArr != null) {
            if (str == null) {
                buildLabel();
            }
            str = this.label;
        }
        String str2 = str;
        String str3 = str2;
        if (strArr != null) {
            str3 = str2 != null ? getPrefix() + str2 : "";
        }
        return str3;
    }

    public void clearLabel() {
        this.label = null;
    }

    /**
     * Returns false when there is no OSA portfolio, handler or current scenario; otherwise it sets
     * the scenario id, if any, on the scenario manager with the matching volatility tab,
     * re-registers the callback and returns true.
     */
    public boolean applyScenario() {
        boolean valid = false;
        String[] strArr = GuardFlags.guard();
        OsaPortfolio osaPf = getOsaPortfolio();
        if (osaPf != null) {
            BaseAggregationModel theo = getStateHandler();
            Portfolio cs = getCurrentScenario();
            if (theo != null) {
                Portfolio u = cs;
                if (strArr != null) {
                    if (u == null) {
                        return false;
                    }
                    u = cs;
                }
                String id = u.getScenario().getScenarioId();
                if (strArr != null) {
                    if (id != null) {
                        LogWriter.Info(this, new Object[]{id});
                        this.scenario.getScenarioManager().setScenario(id, cs.getTabbedData().findVolatilityTab(GuardFlags.getTabCategory(this.owner2)));
                    }
                    theo.setCallback(this);
                }
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public BaseAggregationModel getStateHandler() {
        return CategoryTabs.getAggregationModel(getCurrentScenario(), GuardFlags.getTabCategory(this.owner2));
    }

    /**
     * Runs the base routing first, then overrides its note decision: a ready own scenario forces
     * the note on, and otherwise resetOsa runs with this scenario excluded, so it cannot keep the
     * note alive by itself.
     */
    @Override
    protected void updateSeries(Map<AggregationKey, TheoreticalPriceSet> priceSetMap) {
        String[] strArr = GuardFlags.guard();
        super.updateSeries(priceSetMap);
        Portfolio scen = getCurrentScenario();
        boolean valid = false;
        if (strArr == null || scen != null) {
            valid = scen.isReady();
        }
        if (strArr != null) {
            if (valid) {
                setVolCoordNote(true);
                return;
            }
        }
        resetOsa(scen);
    }

    /**
     * After blanking, the note check excludes this series' own scenario.
     */
    @Override
    public void resetSeries() {
        super.resetSeries();
        resetOsa(getCurrentScenario());
    }

    /**
     * A ClsVolCoordinated scenario gets the fixed ChartView label; any other gets the message text
     * for its key; with no scenario the label stays null.
     */
    private void buildLabel() {
        Portfolio scen = getCurrentScenario();
        String[] strArr = GuardFlags.guard();
        if (strArr != null) {
            if (scen == null) {
                return;
            }
        }
        if (scen.getScenario().getOsaType() == OsaType.ClsVolCoordinated) {
            this.label = ChartView.CLS_VOL_COORDINATED_LABEL;
            if (strArr != null) {
                return;
            }
        }
        this.label = Messages.text(scen.getKey());
    }

    private String getPrefix() {
        return shouldShowPrefix() ? Messages.get(this.realTime ? "real" : "WhatIf") + "-" : "";
    }

    /**
     * True only for a what-if owner while the real portfolio is cloned.
     */
    private boolean shouldShowPrefix() {
        String[] strArr = GuardFlags.guard();
        boolean z = GuardFlags.isWhatIf(this.owner2);
        if (strArr != null) {
            if (!z) {
                return false;
            }
            z = RiskSubscriptionController.isRealPfCloned();
        }
        if (strArr == null) {
            return z;
        }
        if (z) {
            return true;
        }
        return false;
    }

    private Portfolio getCurrentScenario() {
        return findScenario(getOsaPortfolio());
    }
}
