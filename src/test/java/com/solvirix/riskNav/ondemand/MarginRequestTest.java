/*
 * Covers both ends of an on-demand margin request: building the request from per-contract size
 * changes and contract groups, and reading a single rate element from the server's XML answer.
 */
package com.solvirix.riskNav.ondemand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import com.ib.jolt.ref.contract.ContractID;

/** What goes into an on-demand margin request and what is read from the answer. */
public class MarginRequestTest {
   private static final ContractID A = new ContractID(1), B = new ContractID(2), C = new ContractID(3);

   @Test
   public void singleContractGroupsDropAndUserChangesTruncate() {
      Map<String, Set<ContractID>> groups = new HashMap<>();
      groups.put("pair", Set.of(A, B));
      groups.put("alone", Set.of(C));
      Map<ContractID, Double> changes = Map.of(A, 2.9, B, -2.9, C, 5.0);
      // Groups with a single contract are dropped: "alone" holds only C and disappears, while
      // "pair" stays.
      MarginSensitivityRequest request = MarginSensitivityRequest.withVaryByConid(changes, groups);
      assertEquals(Set.of("pair"), request.getConidsByGroup().keySet());
      // Once the user contracts are set to A and B, the integer map holds only those two, so C's
      // 5.0 is left out. Values truncate toward zero: 2.9 becomes 2 and -2.9 becomes -2, not -3.
      request.setUserConids(Set.of(A, B));
      assertEquals(Map.of(A, 2, B, -2), request.getIntVaryByConid());
   }

   @Test
   public void negativeRateReadsAsNaN() throws Exception {
      // An in-memory DOM element carries the conid, symbol, exchange and rate attributes of one
      // rate node.
      Element node = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("rate");
      node.setAttribute("conid", "42");
      node.setAttribute("ibsym", "IBM");
      node.setAttribute("exch", "NYSE");
      node.setAttribute("rate", "0.25");
      ContractMarginRate rate = ContractMarginRate.readNode(node);
      assertEquals(new ContractID(42), rate.getContractId());
      assertEquals(0.25, rate.getRate(), 0);
      // A negative rate such as -1 reads back as NaN rather than as a number.
      node.setAttribute("rate", "-1");
      assertTrue(Double.isNaN(ContractMarginRate.readNode(node).getRate()));
   }
}
