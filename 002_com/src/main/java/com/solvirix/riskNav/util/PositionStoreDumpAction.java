/*
 * Swing action that asks for a filter string, then prints a portfolio store's position groups to
 * standard output. Each group gets a scenario-position filter and a combo-position filter built
 * from the same input. Blank or cancelled input accepts everything, an integer matches by conid,
 * and any other text matches by lowercase prefix of the underlying's label. The store is held
 * through a weak reference, so the action neither keeps it alive nor acts once it is gone.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import com.solvirix.riskNav.db.ComboPositionKey;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioPosition;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;

final class PositionStoreDumpAction extends AbstractAction {
   /**
    * Expected to refer to a Portfolio; it is cast to Portfolio on each use.
    */
   final WeakReference storeRef;

   PositionStoreDumpAction(String name, WeakReference storeRef) {
      super(name);
      this.storeRef = storeRef;
   }

   @Override
   public boolean isEnabled() {
      // Reports enabled no matter what setEnabled was given.
      return true;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Portfolio store = (Portfolio)this.storeRef.get();
      // Nothing happens once the store has been garbage collected.
      if (store != null) {
         // showInputDialog returns null when cancelled; with no flags, the filter builders turn
         // null into an accept-all predicate.
         String input = JOptionPane.showInputDialog("Dump PositionStore...");
         System.out.println("DUMP Position store! -------------------------------");
         store.getPortfolios().getGroups().forEach((group) -> {
            dumpPositionGroup(input, group);
         });
         System.out.println("----------------------------------------------------");
      }
   }

   private Predicate<ScenarioPosition> makeTpsFilter(String input) {
      int[] flags = Messages.flags();
      String trimmed = input;
      if (flags == null) {
         if (trimmed == null) {
            return PositionStoreDumpAction::acceptAllTps;
         }
         trimmed = input.trim();
      }

      // numeric input matches by conid, anything else by underlying label prefix
      Predicate<ScenarioPosition> filter;
      int conid = trimmed.length();
      try {
         if (flags == null) {
            // Blank or whitespace-only input accepts every position.
            if (conid == 0) {
               return PositionStoreDumpAction::acceptAllTps;
            }
            // Parses the untrimmed input. So "123" matches conid 123, while " 123" throws here and
            // falls through to the label match.
            conid = Integer.parseInt(input);
         }
         int matchConid = conid;
         filter = (tps) -> {
            return matchesTpsConid(matchConid, tps);
         };
      } catch (NumberFormatException e) {
         // The label filter also uses the untrimmed input, lowercased; "ab" matches an underlying
         // labeled "ABCD".
         String label = input.toLowerCase();
         filter = (tps) -> {
            return matchesTpsLabel(label, tps);
         };
      }

      if (flags != null) {
         return filter;
      }
      return filter == null ? Objects::nonNull : filter;
   }

   /**
    * Builds the combo-position filter by the same rules as makeTpsFilter.
    */
   private Predicate<ComboPositionKey> makePositionFilter(String input) {
      int[] flags = Messages.flags();
      String trimmed = input;
      if (flags == null) {
         if (trimmed == null) {
            return PositionStoreDumpAction::acceptAllPositions;
         }
         trimmed = input.trim();
      }

      // numeric input matches by conid, anything else by underlying label prefix
      Predicate<ComboPositionKey> filter;
      int conid = trimmed.length();
      try {
         if (flags == null) {
            if (conid == 0) {
               return PositionStoreDumpAction::acceptAllPositions;
            }
            conid = Integer.parseInt(input);
         }
         int matchConid = conid;
         filter = (komboKey) -> {
            return matchesPositionConid(matchConid, komboKey);
         };
      } catch (NumberFormatException e) {
         String label = input.toLowerCase();
         filter = (komboKey) -> {
            return matchesPositionLabel(label, komboKey);
         };
      }

      if (flags != null) {
         return filter;
      }
      return filter == null ? Objects::nonNull : filter;
   }

   /**
    * Lowercase prefix match against the underlying of the contract TpsRegistry finds for the key's
    * conid; with no flags, a null key never matches.
    */
   private static boolean matchesPositionLabel(String label, ComboPositionKey keyCombo) {
      int[] flags = Messages.flags();
      if (flags == null && keyCombo == null) {
         return false;
      }

      TpsContract contract = TpsRegistry.findContract(keyCombo.getConid());
      TpsContract underlying = contract;
      if (flags == null) {
         // positions without a known contract are always shown
         if (contract == null) {
            return true;
         }
         underlying = contract.getUnderlying();
      }

      return underlying.getLabel().toLowerCase().startsWith(label);
   }

   /**
    * With no flags, matches when the key's numeric conid equals the requested one, and a null key
    * never matches.
    */
   private static boolean matchesPositionConid(int conid, ComboPositionKey keyCombo) {
      int[] flags = Messages.flags();
      if (flags == null && keyCombo == null) {
         return false;
      }

      int keyConid = keyCombo.getConid().getConid();
      if (flags != null) {
         return (keyConid & 1) != 0;
      }
      return keyConid == conid;
   }

   private static boolean acceptAllPositions(ComboPositionKey keyCombo) {
      return true;
   }

   /**
    * Lowercases the underlying label of the position's contract and tests whether it starts with
    * the given prefix.
    */
   private static boolean matchesTpsLabel(String label, ScenarioPosition tps) {
      int[] flags = Messages.flags();
      if (flags == null && tps == null) {
         return false;
      }

      return tps.getContract().getUnderlying().getLabel().toLowerCase().startsWith(label);
   }

   /**
    * With no flags, compares the position's numeric conid with the requested one, and a null
    * position never matches.
    */
   private static boolean matchesTpsConid(int conid, ScenarioPosition tps) {
      int[] flags = Messages.flags();
      if (flags == null && tps == null) {
         return false;
      }

      int tpsConid = tps.getConid().getConid();
      if (flags != null) {
         return (tpsConid & 1) != 0;
      }
      return tpsConid == conid;
   }

   private static boolean acceptAllTps(ScenarioPosition tps) {
      return true;
   }

   /**
    * Installs the scenario-position filter on the group first. With no flags, a group that is not
    * refreshing stops there. A refreshing group prints an empty-positions marker with its tab
    * category, then gets the position filter.
    */
   private void dumpPositionGroup(String input, ProductPortfolio group) {
      int[] flags = Messages.flags();
      group.getTpsFilter().setFilter(this.makeTpsFilter(input));
      if (flags == null) {
         if (!group.isRefreshing()) {
            return;
         }
         System.out.println("--[" + group.getTabCategory() + " empty positions]--");
      }

      group.setPositionFilter(this.makePositionFilter(input));
   }
}
