/*
 * Immutable set of three refresh flags: whether the data is obsolete, whether the result is
 * invalid, and whether the query is idle.
 */
package com.solvirix.riskNav.view.main;

public class RefreshStatus {

    private final boolean obsolete;

    private final boolean invalidResult;

    private final boolean queryIdle;

    RefreshStatus(boolean obsolete, boolean invalidResult, boolean queryIdle) {
        super();
        this.obsolete = obsolete;
        this.invalidResult = invalidResult;
        this.queryIdle = queryIdle;
    }

    public boolean isObsolete() {
        return obsolete;
    }

    public boolean isInvalidResult() {
        return invalidResult;
    }

    public boolean isQueryIdle() {
        return queryIdle;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("obs:").append(obsolete ? "Y" : "N");
        sb.append("-invRes:").append(invalidResult ? "Y" : "N");
        sb.append("-qryIdle:").append(queryIdle ? "Y" : "N");
        return sb.toString();
    }
}
