/*
 * Runs a conversion update for each leg index in the given array against one ComboPositionKey.
 * With a null sentinel, each index yields a leg key through withLegIndex and, if the owner still
 * contains that key, the threshold and a flag from DbUtils.combineFlag go to the facade's
 * updateConversion; an empty array does nothing.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.UserMessageException;

class ScenarioRiskTask implements Runnable {
    final int[] ids;
    final ComboPositionKey store;
    final Double threshold;
    final ScenarioRiskUpdater owner;

    ScenarioRiskTask(ScenarioRiskUpdater parent, int[] conids, ComboPositionKey record, Double cutoff) {
        owner = parent;
        ids = conids;
        store = record;
        threshold = cutoff;
    }

    @Override
    public void run() {
        RiskNavHost server = Messages.getHost();
        int[] notes = RiskUpdater.getSentinel();
        int size = ids.length;
        for (int i = 0; i < size; i++) {
            int id = ids[i];
            Portfolio db = null;
            try {
                // The lookup uses the base key's label, so every iteration queries the same
                // session; with a null sentinel a missing or disabled session stops the remaining
                // indexes.
                db = server.findSession(store.getLabel(), false);
            } catch (UserMessageException ignore) {
                // NOTHING TO DO
            }
            if (((notes != null) || (db != null)) && db.getConfig().isEnabled()) {
                ComboPositionKey key = store.withLegIndex(id);
                if ((notes != null) || (owner.containsRecord(key))) {
                    // The flag combines the threshold with the session config's key.
                    Boolean parent = DbUtils.combineFlag(threshold, db.getConfig().getKey());
                    ScenarioRiskUpdater.getFacade(owner).updateConversion(key, threshold, parent);
                }
                if (notes != null) {
                    return;
                }
            } else {
                return;
            }
        }
    }
}
