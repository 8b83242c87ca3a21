/*
 * Puts RiskFeedGuard in front of a proxy feed whose every method throws. It checks that start
 * leaves the guard unstarted, that lookups return empty or null, and that only
 * IllegalScenarioException from subscribeOSA reaches the caller.
 */
package com.solvirix.riskNav.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

import com.ib.jolt.ref.contract.ContractID;

import riskfeed.api.IllegalScenarioException;
import riskfeed.api.RiskFeedITF;

/** A failing risk feed must not stop the program; only a refused scenario reaches the caller. */
public class RiskFeedGuardTest {
   @Test
   public void failuresAreContained() throws Exception {
      RiskFeedITF failing = (RiskFeedITF) Proxy.newProxyInstance(RiskFeedITF.class.getClassLoader(), new Class<?>[] { RiskFeedITF.class },
            (proxy, method, args) -> {
               // subscribeOSA refuses with IllegalScenarioException. Every other method throws
               // IllegalStateException, which the guard has to absorb.
               if (method.getName().equals("subscribeOSA")) throw new IllegalScenarioException("refused");
               throw new IllegalStateException("feed down");
            });
      RiskFeedGuard guard = new RiskFeedGuard(failing);
      guard.start();
      assertFalse(guard.isStarted());
      // Failed lookups come back as an empty position and a null confidence, not as exceptions.
      assertTrue(guard.getRiskPosition(new ContractID(1)).isEmpty());
      assertNull(guard.getConfidence(new ContractID(1)));
      try {
         guard.subscribeOSA("pf", null, Collections.emptySet(), false, 0);
         throw new AssertionError("refusal swallowed");
      } catch (IllegalScenarioException expected) {
      }
   }
}
