/*
 * Checks three pieces of the report's user-defined functions: the volatility multiplier's
 * name-to-unit registry, conversion of loose argument values to contract ids, and the NaN flag for
 * missing scores. Mondrian arguments and the evaluator are dynamic proxies, so each function sees
 * only what evaluateScalar returns. The registry is changed through static calls, and the final
 * remove leaves "HV daily" unregistered after this test.
 */
package com.solvirix.riskNav.mondrian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.ib.jolt.ref.Volatility.VolUnit;
import com.ib.jolt.ref.contract.ContractID;

import mondrian.olap.Evaluator;
import mondrian.spi.UserDefinedFunction.Argument;

/** The report's user-defined functions and their argument reading. */
public class UdfTest {
   /**
    * Builds a one-element argument array. Its proxy returns the given value for evaluateScalar and
    * null for any other method, so the value can reach the function under test only through
    * evaluateScalar.
    */
   private static Argument[] scalar(Object value) {
      return new Argument[] { (Argument) Proxy.newProxyInstance(Argument.class.getClassLoader(), new Class<?>[] { Argument.class },
            (proxy, method, args) -> method.getName().equals("evaluateScalar") ? value : null) };
   }

   @Test
   public void volatilityMultiplierFollowsTheRegisteredUnit() {
      VolatilityMultiplierFunction f = new VolatilityMultiplierFunction();
      VolatilityMultiplierFunction.register("IV daily", VolUnit.PerDay);
      VolatilityMultiplierFunction.register("IV", VolUnit.PerYear);
      // The per-day unit gives 1/sqrt(252), compared within 1e-12; the per-year unit gives exactly
      // 1.0.
      assertEquals(1 / Math.sqrt(252), (Double) f.execute(null, scalar("IV daily")), 1e-12);
      assertEquals(1.0, (Double) f.execute(null, scalar("IV")), 0);

      // After the rename, the old name no longer resolves and gives null, while the new name keeps
      // the per-day unit. Removing it then makes that name give null too.
      VolatilityMultiplierFunction.rename("IV daily", "HV daily");
      assertNull(f.execute(null, scalar("IV daily")));
      assertEquals(1 / Math.sqrt(252), (Double) f.execute(null, scalar("HV daily")), 1e-12);
      VolatilityMultiplierFunction.remove("HV daily");
      assertNull(f.execute(null, scalar("HV daily")));
   }

   @Test
   public void contractIdArguments() {
      // Strings are trimmed and may carry ".0", and longs are accepted. Non-numeric text and
      // negative numbers both map to INVALID_CONID, while null stays null rather than becoming
      // INVALID_CONID.
      assertEquals(new ContractID(1234), UdfArgs.toContractId(" 1234.0 "));
      assertEquals(new ContractID(77), UdfArgs.toContractId(77L));
      assertEquals(ContractID.INVALID_CONID, UdfArgs.toContractId("x"));
      assertEquals(ContractID.INVALID_CONID, UdfArgs.toContractId(-5));
      assertNull(UdfArgs.toContractId(null));
      Evaluator evaluator = (Evaluator) Proxy.newProxyInstance(Evaluator.class.getClassLoader(), new Class<?>[] { Evaluator.class },
            (proxy, method, args) -> null);
      // The index picks the argument. Index 0 reads "5"; index 1 lies past the one-element array
      // and yields null, not an exception.
      assertEquals(new ContractID(5), UdfArgs.argumentContractId(evaluator, scalar("5"), 0));
      assertNull(UdfArgs.argumentContractId(evaluator, scalar("5"), 1));
   }

   @Test
   public void nanOnlyForAMissingFlaggedScore() {
      // NaN comes back only when the score is null and the flag is "T". A null score with "F"
      // stays null, and a present score passes through unchanged even when flagged.
      assertEquals(Double.NaN, GetDoubleNaNFunction.nanIfFlagged(null, "T"), 0);
      assertNull(GetDoubleNaNFunction.nanIfFlagged(null, "F"));
      assertEquals(2.5, GetDoubleNaNFunction.nanIfFlagged(2.5, "T"), 0);
   }
}
