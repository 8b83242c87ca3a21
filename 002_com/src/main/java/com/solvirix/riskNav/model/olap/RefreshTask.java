package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.util.Task;

/**
 * Hands the owner's current source data to its view and refreshes the view.
 */
class RefreshTask implements Task {

    final OlapModel owner;

    RefreshTask(OlapModel o) {

        owner = o;

    }

    public void execute() {

        // Does nothing when either the view or the source is missing.
        if (OlapModel.getView(owner) == null)
            return;

        if (owner.getSource() == null)
            return;

        // The view is looked up again for each call instead of being held once.
        OlapModel.getView(owner).setData(owner.getSource().getData());

        OlapModel.getView(owner).refresh();

    }

}
