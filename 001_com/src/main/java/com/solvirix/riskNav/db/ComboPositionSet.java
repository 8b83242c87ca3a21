/*
 * A Set of ComboPositionKey held as a two-level index: conid, then combo key id, then the keys
 * themselves. contains and remove also accept a ContractID or a ComboConID and then match or drop
 * every key under that conid, or under that conid and combo key id. Each removal path deletes
 * inner maps and sets that become empty, so a conid appears in the outer map only while at least
 * one key sits under it. That rule lets contains(ContractID), isEmpty and conidCount read the
 * outer map alone. iterator, toArray and retainAll work on a list snapshot taken under the lock.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Strings;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Tracks distinct ComboPositionKeys by their conid and their comboKeyId.
 * Methods are synchronized so this should be safe to use across threads.
 */
public class ComboPositionSet implements Set<ComboPositionKey> {
   /**
    * Keys with conid C and combo key id "k" but different portfolios or groups sit together in the
    * one set found under C and then "k".
    */
   private final Map<ContractID, Map<String, Set<ComboPositionKey>>> byConidAndKey = new HashMap<>();

   @Override
   public synchronized boolean add(ComboPositionKey key) {
      // Missing levels are created on demand; the result is false when an equal key is already
      // stored.
      Map<String, Set<ComboPositionKey>> byKey = byConidAndKey.get(key.getConid());
      if (byKey == null) {
         byConidAndKey.put(key.getConid(), byKey = new HashMap<>());
      }
      Set<ComboPositionKey> byComboKeyId = byKey.get(key.getComboKeyId());
      if (byComboKeyId == null) {
         byKey.put(key.getComboKeyId(), byComboKeyId = new HashSet<>());
      }
      return byComboKeyId.add(key);
   }

   @Override
   public synchronized boolean addAll(Collection<? extends ComboPositionKey> col) {
      // True if at least one key was new; the loop continues past keys that were already present.
      boolean added = false;
      for (ComboPositionKey next : col) {
         added |= add(next);
      }
      return added;
   }

   @Override
   public synchronized void clear() {
      byConidAndKey.clear();
   }

   @Override
   public synchronized boolean contains(Object o) {
      if (o == null) {
         return false;
      }
      if (o instanceof ContractID) {
         // Relies on pruning: a conid still in the outer map has at least one key.
         return byConidAndKey.containsKey(o);
      }
      else if (o instanceof ComboConID) {
         ComboConID key = (ComboConID) o;
         Map<String, Set<ComboPositionKey>> byKey = byConidAndKey.get(key.getConid());
         if (byKey == null) {
            return false;
         }
         // Matches any key with that conid and combo key id, whatever its portfolio or group.
         return byKey.containsKey(Strings.notNull(key.getComboKeyId()));
      }
      else if (o instanceof ComboPositionKey) {
         ComboPositionKey key = (ComboPositionKey) o;
         Map<String, Set<ComboPositionKey>> byKey = byConidAndKey.get(key.getConid());
         if (byKey == null) {
            return false;
         }
         Set<ComboPositionKey> byComboKeyId = byKey.get(key.getComboKeyId());
         if (byComboKeyId == null) {
            return false;
         }
         return byComboKeyId.contains(key);
      }
      else {
         return false;
      }
   }

   @Override
   public synchronized boolean containsAll(Collection<?> col) {
      for (Object next : col) {
         if (!contains(next)) {
            return false;
         }
      }
      return true;
   }

   @Override
   public synchronized boolean isEmpty() {
      return byConidAndKey.isEmpty();
   }

   @Override
   public Iterator<ComboPositionKey> iterator() {
      // The iterator walks a copy, so changes made after this call are not seen by it.
      return asList().listIterator();
   }

   @Override
   public synchronized boolean remove(Object o) {
      if (o == null) {
         return false;
      }
      else if (o instanceof ContractID) {
         // remove it all
         return byConidAndKey.remove(o) != null;
      }
      else if (o instanceof ComboConID) {
         ComboConID key = (ComboConID) o;
         boolean removed = false;
         // remove all the entries for that conid and combo key
         Map<String, Set<ComboPositionKey>> byKey = byConidAndKey.get(key.getConid());
         if (byKey != null) {
            // Drops every key stored under that combo key id in one step.
            removed = byKey.remove(Strings.notNull(key.getComboKeyId())) != null;
         }
         // If that was the conid's last group, the conid goes as well.
         if (byKey != null && byKey.isEmpty()) // remove the entries for the key
         {
            byConidAndKey.remove(key.getConid());
         }
         return removed;
      }
      else if (o instanceof ComboPositionKey) {
         ComboPositionKey key = (ComboPositionKey) o;
         boolean removed = false;
         Map<String, Set<ComboPositionKey>> byKey = byConidAndKey.get(key.getConid());
         if (byKey != null) {
            Set<ComboPositionKey> byComboKeyId = byKey.get(key.getComboKeyId());
            if (byComboKeyId == null) {
               // An unknown combo key id returns false without changing anything.
               return false;
            }
            removed = byComboKeyId.remove(key);
            // Pruning up both levels keeps the rule that every stored conid still holds a key.
            if (byComboKeyId.isEmpty()) {
               byKey.remove(key.getComboKeyId());
               if (byKey.isEmpty()) {
                  byConidAndKey.remove(key.getConid());
               }
            }
         }
         return removed;
      }
      else {
         return false;
      }
   }

   @Override
   public synchronized boolean removeAll(Collection<?> col) {
      boolean removedAll = false;
      for (Object next : col) {
         // True if any element removed something; elements of any other type are ignored.
         removedAll |= remove(next);
      }
      return removedAll;
   }

   @Override
   public synchronized boolean retainAll(Collection<?> col) {
      boolean removedAll = false;
      // Loops over a snapshot, because removing from the HashMaps while iterating them directly
      // would throw ConcurrentModificationException.
      for (Iterator<ComboPositionKey> keyIter = asList().iterator(); keyIter.hasNext();) {
         ComboPositionKey next = keyIter.next();
         if (!col.contains(next)) {
            removedAll |= remove(next);
         }
      }
      return removedAll;
   }

   @Override
   public synchronized int size() {
      // Counts keys rather than conids by summing every innermost set, so the cost grows with the
      // number of groups.
      return byConidAndKey.values().stream()
            .flatMap(byKey -> byKey.values().stream())
            .mapToInt(Set::size)
            .sum();
   }

   @Override
   public Object[] toArray() {
      return asList().toArray();
   }

   @Override
   public <T> T[] toArray(T[] a) {
      return asList().toArray(a);
   }

   /**
    * Gets a stream over a snapshot of the {@link ContractID}s stored here.
    */
   public synchronized Stream<ContractID> conidStream() {
      // The key set is copied to an array under the lock, so the stream never reads the live map
      // after the lock is released.
      return Arrays.stream(byConidAndKey.keySet().toArray(new ContractID[0]));
   }

   private synchronized List<ComboPositionKey> asList() {
      return byConidAndKey.values().stream()
            .flatMap(byKey -> byKey.values().stream()
                  .flatMap(Set::stream))
            .collect(Collectors.toList());
   }

   /**
    * The number of distinct conids, which can be smaller than size().
    */
   public synchronized int conidCount() {
      return byConidAndKey.size();
   }

   public synchronized Set<ContractID> conids() {
      return Collections.unmodifiableSet(new HashSet<>(byConidAndKey.keySet()));
   }

   public synchronized Set<ComboPositionKey> getByConid(ContractID conid) {
      // Returns a new set built from all of the conid's groups, or an empty set for an unknown
      // conid.
      Map<String, Set<ComboPositionKey>> byKey = byConidAndKey.get(conid);
      if (byKey == null) {
         return Collections.emptySet();
      }
      else if (!byKey.isEmpty()) {
         return byKey.values().stream()
               .flatMap(Set::stream)
               .collect(Collectors.toSet());
      }
      else {
         return Collections.emptySet();
      }
   }

   public synchronized Set<ComboPositionKey> getByConids(Set<ContractID> conids) {
      // Checks each stored conid against the given set rather than looking each given conid up.
      return byConidAndKey.entrySet().stream()
            .filter(e -> conids.contains(e.getKey()))
            .map(Map.Entry::getValue)
            .flatMap(byKey -> byKey.values().stream())
            .flatMap(Set::stream)
            .collect(Collectors.toSet());
   }
}
