/*
 * A condition whose test returns true on every call; Condition.ALWAYS holds one instance.
 */
package com.solvirix.riskNav.db.rdbms;

final class AlwaysTrueCondition implements Condition {
    @Override
    public boolean test() {
        return true;
    }
}
