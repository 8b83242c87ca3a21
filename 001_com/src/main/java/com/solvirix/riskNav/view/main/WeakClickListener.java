/*
 * Mouse listener that opens the P&L tab for a portfolio held only through a weak reference, so the
 * listener itself does not keep the portfolio reachable.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.ondemand.OnDemandMarginUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

class WeakClickListener extends MouseAdapter {

        final StatusBarView owner;
        final WeakReference reference;

        WeakClickListener(StatusBarView owner, WeakReference reference) {
            this.owner = owner;
            this.reference = reference;
        }
    
        public void mouseClicked(MouseEvent ev) {
        	// Once the portfolio has been collected, the reference yields null and clicks do
        	// nothing.
        	Portfolio pf = (Portfolio) reference.get();
        	if (pf != null) OnDemandMarginUtils.activatePnLTab(pf);
        }
        
}
