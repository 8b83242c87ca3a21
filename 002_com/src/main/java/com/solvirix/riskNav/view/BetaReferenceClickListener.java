/*
 * Opens a portfolio when the beta-reference link is clicked. The portfolio is held through a weak
 * reference, so this listener alone does not keep it reachable.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

class BetaReferenceClickListener implements ActionListener {

    final WeakReference reference;
    final BetaReferencePanel panel;

    BetaReferenceClickListener(BetaReferencePanel panel, WeakReference reference) {
       this.panel = panel;
       this.reference = reference;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
       // If the portfolio has already been collected, get() yields null and that null is what
       // openPortfolio receives.
       DbUtils.openPortfolio((Portfolio)this.reference.get());
    }
 }
