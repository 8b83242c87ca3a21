/*
 * Reacts to the cancel button and to the scenario, confidence and horizon combo boxes of an
 * OnDemandVarPanel, reading and writing panel state only through its static accessors. Cancel
 * notifies the on-demand service, stops the refresher and refreshes the view listener. For each
 * combo, the selection is compared with the current request parameters. A difference paints that
 * combo in the warning color and enables cancel; a match restores the saved foreground. After any
 * combo change, updateButtonState decides whether to show progress or to disable cancel and stop
 * refreshing.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.VarRequestParams;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ControlChangeListener implements ActionListener {

    ControlChangeListener(OnDemandVarPanel owner) {
        this.owner = owner;
    }

    final OnDemandVarPanel owner;

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // These are separate ifs, not else-ifs, but an event has one source, so at most one branch
        // runs for a given event.
        if (source == OnDemandVarPanel.cancelButtonOf(owner)) {
            OnDemandVarPanel.onDemandServiceOf(owner).checkAndNotify();
            OnDemandVarPanel.refresherOf(owner).stopRefresh();
            OnDemandVarPanel.viewListenerOf(owner).refresh();
        }
        if (e.getSource() == OnDemandVarPanel.scenarioComboOf(owner)) {
            VarRequestParams params = OnDemandVarPanel.currentParamsOf(owner);
            // With no request sent yet there is nothing to differ from, so the combo keeps its
            // normal color.
            if (params == null) {
                OnDemandVarPanel.scenarioComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
            } else if (params.getScenarioType() != OnDemandVarPanel.scenarioComboOf(owner).getSelectedItem()) {
                OnDemandVarPanel.scenarioComboOf(owner).setForeground(OnDemandVarPanel.getWarningColor());
                OnDemandVarPanel.cancelButtonOf(owner).setEnabled(true);
            } else {
                OnDemandVarPanel.scenarioComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
            }
            updateButtonState();
        }
        if (e.getSource() == OnDemandVarPanel.confidenceComboOf(owner)) {
            VarRequestParams params = OnDemandVarPanel.currentParamsOf(owner);
            // Only the first entry of getVarPcts is compared. Null params fall to the else branch,
            // which resets both the confidence and scenario colors.
            if (params != null && !params.getVarPcts()[0].equals(OnDemandVarPanel.confidenceComboOf(owner).getSelectedItem())) {
                OnDemandVarPanel.confidenceComboOf(owner).setForeground(OnDemandVarPanel.getWarningColor());
                OnDemandVarPanel.cancelButtonOf(owner).setEnabled(true);
            } else {
                OnDemandVarPanel.confidenceComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
                OnDemandVarPanel.scenarioComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
            }
            updateButtonState();
        }
        if (e.getSource() == OnDemandVarPanel.horizonComboOf(owner)) {
            VarRequestParams params = OnDemandVarPanel.currentParamsOf(owner);
            // Objects.equals lets a null horizon on either side be compared without throwing.
            if (params != null && !Objects.equals(params.getHorizon(), OnDemandVarPanel.horizonComboOf(owner).getSelectedItem())) {
                OnDemandVarPanel.horizonComboOf(owner).setForeground(OnDemandVarPanel.getWarningColor());
                OnDemandVarPanel.cancelButtonOf(owner).setEnabled(true);
            } else {
                OnDemandVarPanel.horizonComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
                OnDemandVarPanel.scenarioComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
            }
            updateButtonState();
        }
    }

    /**
     * Runs after every combo change. If the panel still reports changed parameters, progress is
     * refreshed; otherwise the edits were reverted, so cancel is disabled and periodic refresh
     * stops.
     */
    private void updateButtonState() {
        if (OnDemandVarPanel.isParamsChangedOf(owner)) {
            owner.refreshProgress();
        } else {
            OnDemandVarPanel.cancelButtonOf(owner).setEnabled(false);
            OnDemandVarPanel.refresherOf(owner).stopRefresh();
        }
    }
}
