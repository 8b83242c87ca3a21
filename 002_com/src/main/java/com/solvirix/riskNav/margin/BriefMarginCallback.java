package com.solvirix.riskNav.margin;

import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.ondemand.MarginReportListener;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import javax.swing.JButton;

/** Brief-margin callback bound to the view's snapshot/restore buttons. */
class BriefMarginCallback implements MarginReportListener
{
    BriefMarginCallback(final MarginView2 argView, final JButton argSnapshot, final JButton argRestore)
    {
        snapshotButton = argSnapshot;
        restoreButton = argRestore;
        view = argView;
    }

    @Override
    public void onRequestStart()
    {
        // Restore stays disabled and the view busy until onRequestEnd undoes both, so the two
        // calls must stay paired.
        view.setButtonEnabled(restoreButton, false);
        MarginView2.setBusy(view, true);
    }

   /** {@inheritDoc} */
    @Override
    public void onRequestEnd()
    {
        view.setButtonEnabled(restoreButton, true);
        MarginView2.setBusy(view, false);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRetryable()
    {
        // Always true; failed requests may be reissued.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onBriefMarginError(final String message)
    {
        // The error is dispatched with the view's owner rather than shown directly from the
        // listener thread.
        Messages.invokeLater(() -> showError(restoreButton, message),
            MarginView2.getOwner(view));
    }

    /** {@inheritDoc} */
    @Override
    public void onBriefMarginSuccess(final BriefMarginReport report)
    {
        // The report is applied through Messages.dispatch, so the button changes happen from the
        // dispatched call, not from the calling thread.
        Messages.invokeLater(() -> applyReport(snapshotButton, report, restoreButton),
            MarginView2.getOwner(view));
    }

    /** Removes the snapshot button after a snapshot report (otherwise re-enables it) and refreshes the restore button. */
    private void applyReport(final JButton snap, final BriefMarginReport rpt, final JButton rst)
    {
        final String probed = ScenarioKey.getKey();
        if(snap != null)
        {
            // The snapshot button is removed only for a snapshot report, a non-null key and a
            // button still in a container; in every other case it is just re-enabled.
            if(rpt.isSnapshot() && probed != null && snap.getParent() != null)
            {
                // After removal the MarginNotes tab is refreshed; the session cast assumes the
                // view context holds a RiskNavFrame.
                snap.getParent().remove(snap);
                ((RiskNavFrame)MarginView2.getContext(view).getSession())
                    .getTabs().refreshTab(RiskNavConstants.TabCategory.MarginNotes);
            }
            else
                snap.setEnabled(true);
        }
        // Relabelling depends only on the report type, even when the snapshot button was kept.
        if(rpt.isSnapshot())
            rst.setText("Restore...");
        // Runs last so the view sees the restore button with its final text.
        view.applyReport(rst, rpt);
    }

    /** Reports an error message against the given button. */
    private void showError(final JButton btn, final String msg)
    {
        view.showButtonError(btn, msg);
    }

    /** Snapshot action button; removed after a snapshot report. */
    final JButton snapshotButton;

    /** Restore action button; relabelled after a snapshot report. */
    final JButton restoreButton;

    /** Owning view. */
    final MarginView2 view;
}
