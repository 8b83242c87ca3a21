/*
 * Covers typing-driven lookup in two combo helpers. FilterableComboModel filters by prefix and
 * keeps its selection across item changes. IssuerComparator picks the next match for a typed key
 * on a standard Swing model.
 */
package com.solvirix.riskNav.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import org.junit.Test;

/** Finding an underlying or issuer in a combo by typing. */
public class ComboSelectionTest {
   @Test
   public void prefixFilterAndKeptSelection() {
      FilterableComboModel<String> model = new FilterableComboModel<>(Arrays.asList("IBM", "Intel", "AAPL"));
      // Matching ignores case, so "i" finds IBM and Intel. With no match, as for "zz", the result
      // is the first item alone.
      assertEquals(List.of("IBM", "Intel"), model.filterByPrefix("i"));
      assertEquals(List.of("IBM"), model.filterByPrefix("zz"));
      model.setSelectedItem("AAPL");
      // New items keep the selection while it is still present; otherwise the first new item
      // becomes selected.
      model.setItems(Arrays.asList("MSFT", "AAPL"));
      assertEquals("AAPL", model.getSelectedItem());
      model.setItems(Arrays.asList("MSFT", "ORCL"));
      assertEquals("MSFT", model.getSelectedItem());
   }

   @Test
   public void typedKeyCyclesThroughMatchesAfterTheSelection() {
      DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(new String[] { "<html>Meta", "Microsoft", "Amazon" });
      model.setSelectedItem("Microsoft");
      IssuerComparator keys = new IssuerComparator();
      // With Microsoft selected, 'M' moves past it and wraps to index 0. The "<html>" prefix on
      // Meta is not part of the match.
      assertEquals(0, keys.selectionForKey('M', model));
      model.setSelectedItem(model.getElementAt(0));
      // From index 0, lowercase 'm' finds Microsoft at 1, so case is ignored. No match gives -1.
      assertEquals(1, keys.selectionForKey('m', model));
      assertEquals(-1, keys.selectionForKey('x', model));
   }
}
