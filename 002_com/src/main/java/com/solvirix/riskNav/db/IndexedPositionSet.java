/*
 * Stores position keys in a three-level index: contract ID, then combo key id, then a hash set of
 * keys. Lookups and removals by a whole contract, by one combo under a contract, or by a single
 * key each touch only the matching branch. Every change clears a cached count that size() rebuilds
 * lazily. Removals prune emptied sets and sub-maps, so every contract entry still holds positions.
 * Iteration, array conversion and the query helpers work on list snapshots built by toList() under
 * the set's lock.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Strings;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A set of positions indexed by contract ID and combo key for fast contract-based access.<br/>
 * All public operations are synchronized on the set.
 */
public class IndexedPositionSet implements Set<ComboPositionKey> {

    /**
     * conid -&gt; (comboKeyId -&gt; set of ComboPositionKey)
     */
    private final Map<ContractID, Map<String, Set<ComboPositionKey>>> index;

    /**
     * Cached element count; negative when it has to be recomputed.
     */
    private transient int size = -1;

    /**
     * The capacity only sizes the outer contract map; inner maps and sets start at default size.
     */
    public IndexedPositionSet(int initialCapacity) {
        index = new HashMap<>(initialCapacity);
    }

    /**
     * Creates the contract sub-map and combo set on first use; the cached count is cleared even
     * for a duplicate, which only costs a recount.
     */
    @Override
    public synchronized boolean add(ComboPositionKey po) {
        var comboSubMap = index.get(po.getConid());
        if (comboSubMap == null) {
            comboSubMap = new HashMap<>();
            index.put(po.getConid(), comboSubMap);
        }
        var comboSet = comboSubMap.get(po.getComboKeyId());
        if (comboSet == null) {
            comboSet = new HashSet<>();
            comboSubMap.put(po.getComboKeyId(), comboSet);
        }
        size = -1;
        return comboSet.add(po);
    }

    @Override
    public synchronized boolean addAll(Collection<? extends ComboPositionKey> c) {
        // Each element goes through add under the same lock, so the result is true if at least one
        // element was new.
        boolean added = false;
        for (var key : c) {
            added |= add(key);
        }
        size = -1;
        return added;
    }

    @Override
    public synchronized void clear() {
        index.clear();
        size = -1;
    }

    /**
     * A ContractID matches when the contract has any position, a ComboConID when its contract has
     * that combo key id, and a ComboPositionKey only when that exact key is stored; anything else,
     * null included, gives false.
     */
    @Override
    public synchronized boolean contains(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof ContractID contractID) {
            return index.containsKey(contractID);

        } else if (o instanceof ComboConID key) {
            var comboSubMap = index.get(key.getConid());
            if (comboSubMap == null) {
                return false;
            }
            return comboSubMap.containsKey(Strings.notNull(key.getComboKeyId()));

        } else if (o instanceof ComboPositionKey key) {
            var comboSubMap = index.get(key.getConid());
            if (comboSubMap == null) {
                return false;
            }
            var comboSet = comboSubMap.get(key.getComboKeyId());
            if (comboSet == null) {
                return false;
            }
            return comboSet.contains(key);
        }
        return false;
    }

    @Override
    public synchronized boolean containsAll(Collection<?> c) {
        // Elements may mix the three kinds contains accepts; the loop stops at the first miss, and
        // an empty collection gives true.
        for (var obj : c) {
            boolean contained = contains(obj);
            if (!contained) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized boolean isEmpty() {
        // Correct only because removals prune emptied branches, so an empty outer map means no
        // positions.
        return index.isEmpty();
    }

    @Override
    public Iterator<ComboPositionKey> iterator() {
        // Walks a snapshot, so the set may change during iteration, and removing through the
        // iterator only changes the copy.
        return toList().listIterator();
    }

    public Set<ComboPositionKey> getCombos() {
        return toList()
                .stream()
                .filter(IndexedPositionSet::isCombo)
                .collect(Collectors.toSet());
    }

    @Override
    public synchronized boolean remove(Object o) {
        boolean removed = false;
        if (o == null) {
            return removed;

        } else if (o instanceof ContractID) {
            // Drops every combo and position of the contract at once; the count is cleared only if
            // the contract was present.
            Map<String, Set<ComboPositionKey>> comboSubMap = index.remove(o);
            if (comboSubMap != null) {
                size = -1;
            }
            return comboSubMap != null;

        } else if (o instanceof ComboConID key) {

            // Removes the whole combo set for that id, however many keys it held, then drops the
            // contract if that was its last combo.
            Map<String, Set<ComboPositionKey>> comboSubMap = index.get(key.getConid());
            if (comboSubMap != null) {
                removed = comboSubMap.remove(Strings.notNull(key.getComboKeyId())) != null;
            }
            if (comboSubMap != null && comboSubMap.isEmpty()) {
                index.remove(key.getConid());
            }
            if (removed) {
                size = -1;
            }
            return removed;

        } else if (o instanceof ComboPositionKey key) {
            var comboSubMap = index.get(key.getConid());
            if (comboSubMap == null) {
                return removed;
            }
            Set<ComboPositionKey> comboSet = comboSubMap.get(key.getComboKeyId());
            if (comboSet == null) {
                return removed;
            }
            // Emptied combo sets and then emptied contract sub-maps are pruned, keeping every
            // stored branch non-empty.
            removed = comboSet.remove(key);
            if (comboSet.isEmpty()) {
                comboSubMap.remove(key.getComboKeyId());
                if (comboSubMap.isEmpty()) {
                    index.remove(key.getConid());
                }
            }
            if (removed) {
                size = -1;
            }
            return removed;
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll(Collection<?> c) {
        boolean removed = false;
        for (var o : c) {
            // Each element goes through remove, so removing one ContractID can delete many
            // positions.
            removed |= remove(o);
        }
        if (removed) {
            size = -1;
        }
        return removed;
    }

    @Override
    public synchronized boolean retainAll(Collection<?> c) {
        boolean removed = false;
        // Iterates a snapshot so removals do not disturb the maps being walked; c's own contains
        // decides which keys stay.
        for (var key : toList()) {
            if (!c.contains(key)) {
                removed |= remove(key);
            }
        }
        if (removed) {
            size = -1;
        }
        return removed;
    }

    @Override
    public synchronized int size() {
        // Example: contract A with combo p holding two keys and combo q one, plus contract B with
        // combo p holding one, sums 2 + 1 + 1 = 4, cached until the next change.
        if (size < 0) {
            size = 0;
            for (var comboSubMap : index.values()) {
                for (var comboSet : comboSubMap.values()) {
                    size += comboSet.size();
                }
            }
        }
        return size;
    }

    @Override
    @Deprecated
    public Object[] toArray() {
        return toList().toArray();
    }

    @Override
    @Deprecated
    public <T> T[] toArray(T[] a) {
        return toList().toArray(a);
    }

    public synchronized <V> V applyToContracts(Function<Stream<ContractID>, V> f) {
        // The stream reads the live key set and is guarded only while f runs, so a result that
        // reads it later is outside the lock.
        return f.apply(index.keySet().stream());
    }

    synchronized private List<ComboPositionKey> toList() {
        // size() also refreshes the cached count; callers already hold the reentrant lock, so this
        // nested call does not block.
        List<ComboPositionKey> positions = new ArrayList<>(size());
        for (var comboSubMap : index.values()) {
            for (var comboSet : comboSubMap.values()) {
                positions.addAll(comboSet);
            }
        }
        return positions;
    }

    public synchronized int contractCount() {
        return index.size();
    }

    /**
     * The consumer runs inside the key-set loop, so changing this set's contracts from it makes
     * the HashMap iteration throw ConcurrentModificationException.
     */
    public synchronized void forEachContract(Consumer<ContractID> fun) {
        for (var contractID : index.keySet()) {
            fun.accept(contractID);
        }
    }

    public synchronized boolean anyContractMatches(Predicate<ContractID> predicate) {
        for (var contractID : index.keySet()) {
            if (predicate.test(contractID)) {
                return true;
            }
        }
        return false;
    }

    public synchronized Set<ComboPositionKey> getByContract(ContractID contract) {
        // Merges the contract's combo sets into a new set, so changing the result leaves the index
        // alone; an unknown contract gives an immutable empty set.
        var comboPositions = index.get(contract);
        if (comboPositions == null) {
            return Collections.emptySet();
        }
        if (!comboPositions.isEmpty()) {
            return comboPositions.values()
                    .stream()
                    .flatMap(Set::stream)
                    .collect(Collectors.toSet());
        } else {
            return Collections.emptySet();
        }
    }


    public synchronized Set<ComboPositionKey> getByContracts(Set<ContractID> contracts) {
        // Scans every indexed contract, so cost grows with the index, not with the argument's
        // size.
        return index.entrySet().stream()
                .filter(e -> contracts.contains(e.getKey()))
                .map(Map.Entry::getValue)
                .flatMap(m -> m.values().stream())
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    /** Removes every key the predicate accepts */
    public synchronized void removeMatching(Predicate<ComboPositionKey> predicate) {
        // Matches are collected first, then removed one by one, so the predicate never sees a
        // partly changed set.
        removeAll(toList().stream().filter(predicate).collect(Collectors.toList()));
    }

    public synchronized void printMatching(Predicate<ComboPositionKey> predicate) {
        toList().stream()
                .filter(predicate)
                .forEach(IndexedPositionSet::printPosition);
    }

    private static void printPosition(ComboPositionKey pos) {
        // A conid not registered in TpsRegistry prints ? instead of a label.
        var contract = TpsRegistry.contractFor(pos.getConid());
        // format with the contract label, rather than just the conid:
        System.out.println("\t\t" + pos + " | " + ((contract == null) ? "?" : contract.getLabel()));
    }

    static private boolean isCombo(ComboPositionKey po) {
        // A null combo key id means the key is not a combo.
        return po.getComboConId().getComboKeyId() != null;
    }
}
