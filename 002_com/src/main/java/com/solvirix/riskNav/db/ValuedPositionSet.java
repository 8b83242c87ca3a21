/*
 * Adds one value per contract ID to the indexed set, shared by every position under that contract.
 * put adds a position and replaces its contract's value; removePosition drops the value once the
 * contract's last position is gone; clear empties both.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A position set that additionally holds one value per contract ID.
 */
public class ValuedPositionSet<V> extends IndexedPositionSet {

    private final Map<ContractID, V> values;

    public ValuedPositionSet(int initialCapacity) {
        super(initialCapacity);
        values = new HashMap<>(initialCapacity);
    }

    /**
     * Returns the contract's previous value or null, even when the position was already present.
     */
    public synchronized V put(ComboPositionKey po, V value) {
        add(po);
        return values.put(po.getConid(), value);
    }

    public synchronized V removePosition(ComboPositionKey po) {
        if (super.remove(po)) {
            V value = values.get(po.getConid());
            // False only after pruning removed the contract's last combo, so the value lives while
            // any position remains.
            if (!super.contains(po.getConid())) {
                values.remove(po.getConid());
            }
            return value;
        }
        return null;
    }

    public synchronized V getValue(ContractID cid) {
        return values.get(cid);
    }

    public synchronized V getValueFor(ComboPositionKey po) {
        return values.get(po.getConid());
    }

    public synchronized Map<ContractID, V> copyOfValues() {
        // Copied under the lock, so later puts do not show through.
        return Collections.unmodifiableMap(new HashMap<>(values));
    }

    @Override
    public synchronized void clear() {
        super.clear();
        values.clear();
    }
}
