/*
 * Walks a list of ContractEntry objects; with a null sentinel from RiskUpdater.getSentinel, it
 * deletes through the owner's facade each entry whose session is found and enabled but whose risk
 * key the owner no longer contains. The first entry whose session lookup fails or whose session is
 * disabled ends the whole run, so later entries are not examined.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.UserMessageException;

import java.util.ArrayList;

class PendingDeleteTask implements Runnable {
    final ArrayList records;
    final ScenarioRiskUpdater owner;

    PendingDeleteTask(ScenarioRiskUpdater parent, ArrayList props) {
        owner = parent;
        records = props;
    }

    @Override
    public void run() {
        int[] notes = RiskUpdater.getSentinel();
        RiskNavHost server = Messages.getHost();
        // The raw list is cast unchecked, so any element that is not a ContractEntry throws
        // ClassCastException here.
        for (ContractEntry entry : (ArrayList<ContractEntry>)records) {
            // The entry's monitor is held across the lookup and the deletion, so other code
            // locking the same entry cannot change it in between.
            synchronized (entry) {
                Portfolio db = null;
                try {
                    db = server.findSession(entry.getRiskKey().getLabel(), false);
                } catch (UserMessageException ignore) {
                    // NOTHING TO DO
                }
                if ((notes != null) || (db != null)) {
                    boolean enabled = db.getConfig().isEnabled();
                    if ((notes != null) || (enabled)) {
                        // entries the updater no longer tracks are deleted
                        if ((notes != null) ? (!enabled) : (!owner.containsRecord(entry.getRiskKey()))) {
                            ScenarioRiskUpdater.getFacade(owner).deleteEntry(entry);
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
