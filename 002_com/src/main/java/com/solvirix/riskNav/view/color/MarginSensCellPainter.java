/*
 * Adds edit cues to margin sensitivity cells for the row's contract. applyMarginHighlight takes
 * the conid from the renderer, checks it, and asks the edit store whether that contract is edited.
 * For edited contracts, size-change columns show the preview margin text and the other relevant
 * margin columns are highlighted. Otherwise a marked contract gets the marked background when
 * selected. The measure index fields start at -1 and match real columns only after
 * loadMeasureIndices has run, which the colorer does on refresh.
 */
package com.solvirix.riskNav.view.color;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.view.BranchFlags;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.main.ContractFilter;
import com.solvirix.riskNav.view.main.MarginSensPanel;

public class MarginSensCellPainter {

    // Edit store queried per contract for preview margins; the shared no-edit filter when none is given
    private ContractFilter editStore;

    // Model indices of the margin sensitivity measures, loaded on refresh
    private int sizeChangeUpIndex = -1;
    private int sizeChangeDownIndex = -1;
    private int maintenanceUpIndex = -1;
    private int initialUpIndex = -1;
    private int maintenanceDownIndex = -1;
    private int initialDownIndex = -1;

    /**
     * Taken once at construction; it supplies the contract used to choose bond or integer
     * formatting.
     */
    private TpsRegistry tpsModel;

    public MarginSensCellPainter(ContractFilter wcb) {
        editStore = wcb != null ? wcb : ContractFilter.NO_EDITS;
        tpsModel = Messages.getTpsRegistry();
    }

    // ****************************************** MARGIN COLUMNS *******************************************

    protected void applyMarginHighlight(int x, int y, boolean sel, BranchFlags style, BaseCellRenderer baseCellRenderer) {

        // Look up the contract of the row by its conid
        int conId = baseCellRenderer.getConid(x);
        if (isValidContract(conId)) {
            ContractID contractID = new ContractID(conId);
            TpsContract tps = tpsModel.getContract(contractID);

            // Show preview-only margins
            boolean marginEdited = editStore.isEdited(contractID);
            if (!BaseCellRenderer.isFlagX() && marginEdited) {
                style.setForeground(RiskNavConstants.PREVIEW_FOREGROUND);

                Integer previewMargin = editStore.getPreviewMargin(contractID);

                // Converts the view column y to a model index so that it can be compared with the
                // indices loaded from the renderer.
                int measureIndex = baseCellRenderer.getTable().getModel().convertColumnToModel(y);

                // Size change columns show the preview margin, the other margin columns are highlighted.
                if (measureIndex == sizeChangeUpIndex) {
                    style.setText(formatValue(previewMargin, tps));
                } else if (measureIndex == sizeChangeDownIndex) {
                    // The size-change-down column shows the negated preview: for example, a
                    // preview margin of 500 is shown as -500.
                    style.setText(formatValue(-1 * previewMargin, tps));
                } else if (isMarginChanged(sel, measureIndex)) {
                    style.setHighlighted(true);
                }
                // An edited contract never reaches the marked-background step below.
                return;
            }
            // Without flag X only selected cells can get the marked background, and then only for
            // marked contracts; with flag X, edited contracts get it whether selected or not.
            if (BaseCellRenderer.isFlagX() || sel) {
                if (BaseCellRenderer.isFlagX() ? marginEdited : editStore.isMarked(contractID)) {
                    style.setBackground(RiskNavConstants.MARKED_BACKGROUND);
                }
            }
        }
    }

    /**
     * Relevant columns are the four maintenance and initial up/down indices. Before the indices
     * are loaded, all four are -1.
     */
    protected boolean isRelevantMeasure(int measureIndex) {
        boolean rc = false;

        int[] relevantMeasures = new int[]{maintenanceDownIndex, initialDownIndex, maintenanceUpIndex, initialUpIndex };
        for (int relevantMeasure : relevantMeasures) {
            if (!BaseCellRenderer.isFlagX() && measureIndex == relevantMeasure) {
                rc = true;
                break;
            }
        }

        return rc;
    }

    /**
     * Bond contracts are formatted by BondFormatter using the contract's multiplier and currency;
     * all others use the panel's integer format. Without flag X, a missing contract also gets the
     * integer format.
     */
    protected String formatValue(Integer amount, TpsContract tps) {
        String sSenPre;

        if (!BaseCellRenderer.isFlagX() && tps == null) {
            return (MarginSensPanel.integerFormat.format(amount));
        }

        if (tps.getTabCategory() == RiskNavConstants.TabCategory.Bond) {
            sSenPre = com.solvirix.riskNav.mondrian.BondFormatter.format(new Double(amount), new Double(tps.getMultiplier()), tps.getCurrency().toString());
        } else {
            sSenPre = MarginSensPanel.integerFormat.format(amount);
        }

        return sSenPre;
    }

    /**
     * Without flag X, only unselected cells in relevant margin columns are highlighted; with flag
     * X, the result is just the selection state.
     */
    protected boolean isMarginChanged(boolean sel, int measureIndex) {
        if (BaseCellRenderer.isFlagX()) {
            return sel;
        }
        if (sel) {
            return false;
        } else {
            return isRelevantMeasure(measureIndex);
        }
    }

    /**
     * Without flag X, a conid must be positive and differ from INVALID_CONID's conid. With flag X,
     * only odd conids pass: for example, 7 passes and 8 does not.
     */
    protected boolean isValidContract(int contractId) {
        if (!BaseCellRenderer.isFlagX() && contractId <= 0) {
            return false;
        }
        if (BaseCellRenderer.isFlagX()) {
            return (contractId & 1) != 0;
        }
        return contractId != ContractID.INVALID_CONID.getConid();
    }

    /**
     * Each index comes from the renderer's lookup of the matching RiskMeasure, so it reflects the
     * current table.
     */
    protected void loadMeasureIndices(BaseCellRenderer baseCellRenderer) {
        sizeChangeDownIndex = baseCellRenderer.getMeasureIndex(RiskMeasure.MarginSensSizeChangeDown);
        initialDownIndex = baseCellRenderer.getMeasureIndex(RiskMeasure.MarginSensInitialDown);
        maintenanceDownIndex = baseCellRenderer.getMeasureIndex(RiskMeasure.MarginSensMaintenanceDown);
        sizeChangeUpIndex = baseCellRenderer.getMeasureIndex(RiskMeasure.MarginSensSizeChangeUp);
        initialUpIndex = baseCellRenderer.getMeasureIndex(RiskMeasure.MarginSensInitialUp);
        maintenanceUpIndex = baseCellRenderer.getMeasureIndex(RiskMeasure.MarginSensMaintenanceUp);
    }
}
