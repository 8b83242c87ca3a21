/*
 * Saves a list of ContractEntry objects: with a null sentinel, each entry whose session is found
 * and enabled, and whose risk key the owner still contains, is written through the owner's facade
 * with saveEntry.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.UserMessageException;

import java.util.ArrayList;

class PendingSaveTask implements Runnable {
    final ArrayList records;
    final ScenarioRiskUpdater owner;

    PendingSaveTask(ScenarioRiskUpdater parent, ArrayList props) {
        owner = parent;
        records = props;
    }

    @Override
    public void run() {
        int[] notes = RiskUpdater.getSentinel();
        RiskNavHost server = Messages.getHost();
        for (ContractEntry entry : (ArrayList<ContractEntry>)records) {
            synchronized (entry) {
                Portfolio db = null;
                try {
                    // A UserMessageException leaves db null; with a null sentinel that ends the
                    // run at the next check, skipping the remaining entries.
                    db = server.findSession(entry.getRiskKey().getLabel(), false);
                } catch (UserMessageException ignore) {
                    // NOTHING TO DO
                }
                if ((notes != null) || (db != null)) {
                    if (db.getConfig().isEnabled()) {
                        // With a null sentinel, an entry the owner no longer tracks is skipped
                        // while the loop goes on to the next entry.
                        if ((notes != null) || (owner.containsRecord(entry.getRiskKey()))) {
                            ScenarioRiskUpdater.getFacade(owner).saveEntry(entry);
                        }
                        if (notes != null) {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            if (notes != null) {
                return;
            }
        }
    }
}
