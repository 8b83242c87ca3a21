/*
 * Renders each published ViewState onto a MarginSensPanel on the event dispatch thread. The
 * warnings flag is set, the tooltip updated, and then the results are shown. A loaded state
 * disables the radio buttons, refresh button and sensitivity panel, and enables cancel and the
 * progress bar. The warnings button appears only when the state has messages. When margin is not
 * disabled, the panel context view is refreshed last.
 */
package com.solvirix.riskNav.view.main;

import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import com.solvirix.riskNav.util.RiskNavTooltips;

/** Applies view-state changes to the {@link MarginSensPanel} controller. */
class ViewStateRenderer implements StateListener {

    final MarginSensPanel controller;

    ViewStateRenderer(MarginSensPanel controller) {
        this.controller = controller;
    }

    @Override
    public void onStateChanged(ViewState state) {
        assert SwingUtilities.isEventDispatchThread();
        boolean disabled
        = controller.isMarginDisabled();
        // Warnings need both an obsolete state and disabled margin; for example, an obsolete state
        // with margin enabled gives false.
        boolean warnings = state.isObsolete() && disabled;
        controller.setHasWarnings(warnings);
        controller.callUpdateTooltip();

        showResults(state.isLoaded(), state.isStale(), state.getMessage(), state.getMessages());

        if (disabled) {
            return;
        }
        controller.getPanelContext().refreshView();
    }

    private void showResults(boolean loaded, boolean stale, String message, List<String> messages) {
        controller.getSensPanel().setVisible(true);

        // Selection controls are only usable while no request is in progress
        setButtonsEnabled(!loaded);
        // Cancel and the progress bar follow loaded, the opposite of the selection controls, so
        // only one group is usable at a time.
        setPanelEnabled(loaded);
        updateResultText(stale, message);
        // The panel's updating flag mirrors loaded.
        controller.setUpdating(loaded);

        if (messages.isEmpty()) {
            controller.getWarningsButton().setVisible(false);
        } else {
            controller.getWarningsButton().setVisible(true);
            RiskNavTooltips.setMissingConidList(controller.getWarningsButton(), messages);
        }

        controller.revalidate();
        controller.repaint();
    }

    private void updateResultText(boolean stale, String message) {
        controller.getPanelContext().showMessage(stale, message);
        if (controller.hasWarnings()) {
            controller.callUpdateTooltip();
        }
        // The flag is cleared after the message is shown, so the value set in onStateChanged lasts
        // only through this call; the tooltip is refreshed again only when it was true.
        controller.setHasWarnings(false);
    }

    private void setButtonsEnabled(boolean refreshed) {
        for (JRadioButton button : controller.getRadioButtons()) {
            button.setEnabled(refreshed);
        }
        controller.getRefreshButton().getButton().setEnabled(refreshed);
        controller.getSensPanel().setEnabled(refreshed);
    }

    private void setPanelEnabled(boolean cancelled) {
        controller.getCancelButton().setEnabled(cancelled);
        controller.getProgressBar().setVisible(cancelled);
    }
}
