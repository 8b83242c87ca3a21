/*
 * Handles action events from an OnDemandVarPanel's cancel button and its scenario, confidence and
 * horizon combos, reaching the widgets through the panel's static accessors. Cancel checks and
 * notifies the on-demand service, stops the refresher and tells the view listener to reset. A
 * combo change compares the selection with the current request parameters. A differing combo is
 * painted in the warning color and cancel is enabled; otherwise the saved foreground is restored.
 * Each combo change ends in refreshState.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.VarRequestParams;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ComboChangeListener implements ActionListener {
    final OnDemandVarPanel owner;

    ComboChangeListener(OnDemandVarPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Sources are matched by identity, so an event from any other component passes every
        // branch and changes nothing.
        if (e.getSource() == OnDemandVarPanel.cancelButtonOf(owner)) {
            OnDemandVarPanel.onDemandServiceOf(owner).checkAndNotify();
            OnDemandVarPanel.refresherOf(owner).stopRefresh();

            OnDemandVarPanel.viewListenerOf(owner).onReset();
        }
        else {
            if (e.getSource() == OnDemandVarPanel.scenarioComboOf(owner)) {
                VarRequestParams currParams = OnDemandVarPanel.currentParamsOf(owner);
                if (currParams != null) {
                    // The scenario is compared by reference with the selected item. With no
                    // current parameters, the combo always gets the saved color.
                    if (currParams.getScenarioType() != OnDemandVarPanel.scenarioComboOf(owner).getSelectedItem()) {
                        OnDemandVarPanel.scenarioComboOf(owner).setForeground(OnDemandVarPanel.getWarningColor());
                        OnDemandVarPanel.cancelButtonOf(owner).setEnabled(true);
                    } else {
                        OnDemandVarPanel.scenarioComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
                    }
                } else {
                    OnDemandVarPanel.scenarioComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
                }

                refreshState();
            } else if (e.getSource() == OnDemandVarPanel.confidenceComboOf(owner)) {
                VarRequestParams currParams = OnDemandVarPanel.currentParamsOf(owner);
                // Only the first confidence percentage is compared. A null currParams takes the
                // else branch, which resets this combo and the scenario combo.
                if (currParams != null && !currParams.getVarPcts()[0].equals(OnDemandVarPanel.confidenceComboOf(owner).getSelectedItem())) {
                    OnDemandVarPanel.confidenceComboOf(owner).setForeground(OnDemandVarPanel.getWarningColor());
                    OnDemandVarPanel.cancelButtonOf(owner).setEnabled(true);
                } else {
                    OnDemandVarPanel.confidenceComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
                    OnDemandVarPanel.scenarioComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
                }

                refreshState();
            } else if (e.getSource() == OnDemandVarPanel.horizonComboOf(owner)) {
                VarRequestParams currParams = OnDemandVarPanel.currentParamsOf(owner);
                // Objects.equals tolerates a null horizon on either side, and two nulls count as
                // unchanged.
                if (currParams != null && !Objects.equals(currParams.getHorizon(), OnDemandVarPanel.horizonComboOf(owner).getSelectedItem())) {
                    OnDemandVarPanel.horizonComboOf(owner).setForeground(OnDemandVarPanel.getWarningColor());
                    OnDemandVarPanel.cancelButtonOf(owner).setEnabled(true);
                } else {
                    OnDemandVarPanel.horizonComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
                    OnDemandVarPanel.scenarioComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
                }

                refreshState();
            }
        }
    }

    private void refreshState() {
        // The panel's own change check decides here. When it reports no change, cancel is disabled
        // and refreshing stops, even if a branch above has just enabled cancel.
        if (OnDemandVarPanel.isParamsChangedOf(owner)) {
            owner.restartRefresh();
        } else {
            OnDemandVarPanel.cancelButtonOf(owner).setEnabled(false);
            OnDemandVarPanel.refresherOf(owner).stopRefresh();
        }

    }
}
