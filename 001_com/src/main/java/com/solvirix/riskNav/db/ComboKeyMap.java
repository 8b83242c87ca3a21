/*
 * Stores one value per conid on top of the inherited ComboPositionSet, so every key that shares a
 * conid also shares one value. putValue records the key and replaces that conid's value.
 * removeValue drops the key and deletes the value only once no key with that conid remains. All
 * methods lock on this object, the same monitor the parent's synchronized methods use.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Associates an object with comboPositionKey's based on their ContractID.
 */
public class ComboKeyMap<E> extends ComboPositionSet {
   /**
    * Keyed by conid rather than by the full key, so keys A and B with the same conid read and
    * overwrite a single entry.
    */
   private final Map<ContractID, E> valuesByConid = new HashMap<>();

   public synchronized E putValue(ComboPositionKey key, E value) {
      // The key is recorded even when it is already present; the return value is the previous
      // value for the conid, or null if there was none.
      add(key);
      return valuesByConid.put(key.getConid(), value);
   }

   public synchronized E removeValue(ComboPositionKey key) {
      // A key that was not in the set leaves the values untouched and yields null.
      if (!super.remove(key)) {
         return null;
      }
      E oldValue = valuesByConid.get(key.getConid());
      // If A and B share conid C and A is removed, B still holds C, so C's value stays and is also
      // returned; removing B afterwards deletes it.
      if (!super.contains(key.getConid())) {
         valuesByConid.remove(key.getConid());
      }
      return oldValue;
   }

   public synchronized E getValue(ContractID conid) {
      return valuesByConid.get(conid);
   }

   public synchronized E getValue(ComboPositionKey key) {
      return valuesByConid.get(key.getConid());
   }

   public synchronized Map<ContractID, E> asMap() {
      // Copies under the lock, so later puts and removals do not show through the returned map.
      return Collections.unmodifiableMap(new HashMap<>(valuesByConid));
   }

   @Override
   public synchronized void clear() {
      super.clear();
      valuesByConid.clear();
   }
}
