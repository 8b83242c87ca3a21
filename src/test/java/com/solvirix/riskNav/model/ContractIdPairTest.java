/*
 * Checks ContractIdPair and ContractIDPair, which each write two contract ids as bracketed text
 * and parse it back. Malformed text parses to a pair of invalid ids rather than throwing.
 */
package com.solvirix.riskNav.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ib.jolt.ref.contract.ContractID;

/** The text form of a pair of contract ids, in both parts' classes. */
public class ContractIdPairTest {
   private static final ContractID A = new ContractID(12), B = new ContractID(345);

   @Test
   public void formatParsesBack() {
      ContractIdPair pair = new ContractIdPair(A, B);
      assertEquals("[12,345]", pair.toBracketString());
      assertEquals(pair, ContractIdPair.parse(pair.toBracketString()));
      // Parsing accepts a single space after the comma, which the writers don't produce.
      assertEquals(pair, ContractIdPair.parse("[12, 345]"));

      ContractIDPair other = new ContractIDPair(A, B);
      assertEquals("[12,345]", other.format());
      assertEquals(other, ContractIDPair.parse(other.format()));
      assertEquals(other, ContractIDPair.parse("[12, 345]"));
   }

   @Test
   public void badTextGivesTheInvalidPair() {
      ContractIdPair invalid = new ContractIdPair(ContractID.INVALID_CONID, ContractID.INVALID_CONID);
      ContractIDPair invalid2 = new ContractIDPair(ContractID.INVALID_CONID, ContractID.INVALID_CONID);
      // null, too short, not the whole text, signed, and past the int range
      for (String text : new String[] { null, "[]", "[1,2] ", "[-1,2]", "[1,  2]", "[99999999999,1]" }) {
         assertEquals(text, invalid, ContractIdPair.parse(text));
         assertEquals(text, invalid2, ContractIDPair.parse(text));
      }
   }
}
