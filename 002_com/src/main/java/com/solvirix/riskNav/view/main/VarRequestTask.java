/*
 * Runnable that, when run, submits one captured set of VaR request parameters to the
 * ReportLoader's request handler, so the submission can be scheduled later.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.VarRequestParams;

class VarRequestTask implements Runnable {

    VarRequestTask(ReportLoader container, VarRequestParams params) {
        this.container = container;
        this.params = params;
    }

    final ReportLoader container;

    final VarRequestParams params;

    @Override
    public void run() {
        ReportLoader.requestHandlerOf(container).submit(params);
    }
}
