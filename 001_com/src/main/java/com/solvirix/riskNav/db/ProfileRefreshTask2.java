/*
 * Refreshes the active profile of the manager's context, but only when a chain of conditions
 * holds.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;

class ProfileRefreshTask2 implements Runnable {

    final Portfolio manager;

    ProfileRefreshTask2(Portfolio manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        RiskNavContext see = manager.getContext();
        if (see != null) {
            OlapModel olapModel = manager.getContext().getOlapModel();
            if (olapModel != null) {
                // The context and model are fetched again from the manager rather than reused from
                // the locals checked above.
                Profile p = manager.getContext().getOlapModel().getProfileModel().getActiveProfile();
                TabOwner enclosingTabOwner = manager.getTabManager().getTabOwner();
                // All four conditions must hold: there is an active profile, it has a sub-profile,
                // a tab owner exists, and that owner is active.
                if (p != null && p.hasSubProfile() && enclosingTabOwner != null && enclosingTabOwner.isActive()) {
                    manager.getContext().refreshProfile(true);
                }
            }
        }
    }
}
