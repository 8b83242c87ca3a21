/*
 * Keeps an issuer combo box in step with the bond tabs of one or two portfolios and reports the
 * chosen issuer to a callback. populateIssuers builds the item list and replaces the combo model,
 * then restoreSelection tries to reselect the caller's previous issuer by id. User picks arrive
 * through actionPerformed. Both paths end in applySelection, which hands the callback
 * IssuerWrapper.ALL in place of null. The UsageCounter is shared: restoreSelection raises it
 * around its own selection, and actionPerformed forwards events only when controller.isIdle() is
 * true.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.BondRiskModel;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.ComboListModel;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.IssuerComparator;
import com.solvirix.riskNav.util.IssuerItem;
import com.solvirix.riskNav.util.IssuerWrapper;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.UsageCounter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import ji18n.RiskNavLanguage;

/**
 * Manages the issuer selection combo box.
 */
public class IssuerSelector implements ActionListener {

    public static final int COMBO_WIDTH = 160;
    public static final int COMBO_HEIGHT = 20;

    private DynamicListComponent<IssuerWrapper> issuerCombo = null;

    private UsageCounter controller;
    private ValueCallback<IssuerWrapper> listener;
    private final Long ownerId;

    /**
     * Constructor
     *
     * @param listener - model listener that will be notified when the issuer selection has changed
     */
    public IssuerSelector(UsageCounter controller, ValueCallback<IssuerWrapper> listener, Long ownerId) {
        this.controller = controller;
        this.listener = listener;
        this.ownerId = ownerId;
        // The header is the translated header text with a leading space, and ownerId is passed on
        // to the combo as well.
        issuerCombo = new DynamicListComponent<>(" " + RiskNavLanguage.getInstance().translate("RiskNav.IssuerComboHeader"), true, ownerId);
        // Items render as their issuer name with surrounding whitespace trimmed, and a null item
        // renders with a null label.
        issuerCombo.setRenderer(JLabelListCellRenderer.createDefaultListCellRenderer(IssuerSelector::getIssuerLabel));
        issuerCombo.setName("IssuerSelector");
        configure();
    }

    /**
     * Reloads the selector fonts.
     */
    public void reload() {
        issuerCombo.applyFonts();
    }

    private void configure() {
        issuerCombo.setKeySelectionManager(new IssuerComparator());
        issuerCombo.setPreferredSize(new Dimension(COMBO_WIDTH, COMBO_HEIGHT));
        // With this selector registered as listener, selection changes on the combo reach
        // actionPerformed.
        issuerCombo.addActionListener(this);
    }

    public DynamicListComponent<IssuerWrapper> getIssuerCombo() {
        return issuerCombo;
    }

    protected void applySelection(IssuerWrapper u) {
        // A null selection is reported as IssuerWrapper.ALL, so the callback never receives null;
        // with no callback nothing happens.
        if (listener != null) listener.accept(u != null ? u : IssuerWrapper.ALL);
    }

    public IssuerWrapper getSelectedIssuer() {
        IssuerWrapper i = issuerCombo.getSelectedItem();
        // Three cases map to ALL: no selected item, a null issuer id, or an empty id. Only an item
        // with a non-empty id is returned itself.
        if (i == null) return IssuerWrapper.ALL;
        else {
            String issuer = i.getIssuerId();
            if (issuer == null)
                return IssuerWrapper.ALL;
            return issuer.length() != 0 ? i : IssuerWrapper.ALL;
        }
    }

    public int getItemCount() {
        return issuerCombo.getItemCount();
    }

    /** The issuers of the bond tab for the account, 'all' first; none without a bond tab. */
    private static IssuerWrapper[] issuersOf(BondRiskModel bonds, Account acct) {
        // A null bond tab yields an empty array, not even ALL. Otherwise ALL sits at index 0,
        // followed by every item whose isAll() is false, in the order getIssuersFor returns them.
        List<IssuerWrapper> issuers = new ArrayList<>();
        if (bonds != null) {
            issuers.add(IssuerWrapper.ALL);
            for (IssuerItem item : bonds.getIssuersFor(acct))
                if (!item.isAll())
                    issuers.add(new IssuerWrapper(item));
        }
        return issuers.toArray(new IssuerWrapper[0]);
    }

    public void populateIssuers(Portfolio p, Portfolio t, Account acct, IssuerWrapper selected) {
        // Without a primary portfolio the combo model is left unchanged.
        if (p == null) return;
        IssuerWrapper[] issuersP = issuersOf(p.getTabbedData().getBondTab(), acct);
        // With a second portfolio the two lists are merged; without it the primary list is used as
        // built, unsorted and with any empty ids kept.
        if (t != null) {
            IssuerWrapper[] issuersT = issuersOf(t.getTabbedData().getBondTab(), acct);
            // The TreeSet sorts and deduplicates by IssuerWrapper's natural ordering, so an issuer
            // found in both portfolios appears once: P = [ALL, A, B] and T = [ALL, B, C] become
            // [ALL, A, B, C].
            TreeSet<IssuerWrapper> issuerSet = new TreeSet<>();
            // Starting at 1 skips the ALL entry at index 0, and issuers with an empty id are
            // dropped; an empty array from issuersOf skips the loop.
            for (int i = 1, n = issuersP.length; i < n; i++)
                if (issuersP[i].getIssuerId().length() > 0)
                    issuerSet.add(issuersP[i]);
            for (int i = 1, n = issuersT.length; i < n; i++)
                if (issuersT[i].getIssuerId().length() > 0)
                    issuerSet.add(issuersT[i]);
            List<IssuerWrapper> selectLst = new ArrayList<>(issuerSet.size() + 1);

            // ALL goes back in first position, ahead of the sorted issuers.
            selectLst.add(IssuerWrapper.ALL);
            selectLst.addAll(issuerSet);
            issuersP = selectLst.toArray(new IssuerWrapper[selectLst.size()]);
        }

        issuerCombo.setModel(new ComboListModel<>(issuersP));
        // The model must be set first, because restoreSelection searches the new items.
        restoreSelection(selected);
    }

    private void restoreSelection(IssuerWrapper selected) {
        // restore selection
        String selId = ((selected == null) ? IssuerWrapper.ALL : selected).getIssuerId();
        IssuerWrapper currSel = issuerCombo.getSelectedItem();
        // try to keep the previous selection
        if (currSel == null || !currSel.getIssuerId().equals(selId)) {
            boolean makeAll = true;
            // This increments the counter, and the finally block decrements it, so the count stays
            // balanced even if selecting or the callback throws.
            setLoading(false);
            try {
                for (IssuerWrapper issuer : issuerCombo.toArray(new IssuerWrapper[0])) {
                    // Matching is by issuer id, so a wrapper from an earlier model still finds its
                    // counterpart among the new items.
                    if (issuer.getIssuerId().equals(selId)) {
                        issuerCombo.setSelectedItem(issuer);
                        // applySelection is called directly so the callback does not depend on the
                        // canSelect check in actionPerformed.
                        applySelection(issuer);
                        makeAll = false;
                        break;
                    }
                }
                // in case not available - log and schedule a reset of the selection
                if (makeAll) {
                    LogWriter.Warn(this, new Object[]{"The selected issuer filter is not available in the combo box! Reseting selection"});
                    Messages.invokeLater(new CallbackRunnable(this), ownerId);
                }
            } finally {
                setLoading(true);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events are dropped unless the controller reports idle.
        if (!canSelect()) return;
        applySelection(issuerCombo.getSelectedItem());
    }

    private boolean canSelect() {
        return controller.isIdle();
    }

    /**
     * false increments and true decrements the shared counter, so each call with false needs a
     * matching call with true.
     */
    private void setLoading(boolean loading) {
        if (!loading)
            controller.increment();
        else
            controller.decrement();
    }

    private static String getIssuerLabel(IssuerWrapper issuerWrapper) {
        return issuerWrapper != null ? issuerWrapper.getIssuerName().trim() : null;
    }

}
