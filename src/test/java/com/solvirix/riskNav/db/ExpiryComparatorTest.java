/*
 * Checks that ExpiryComparator puts the spot expiry first, then dated expiries in calendar order,
 * and the perpetual expiry last.
 */
package com.solvirix.riskNav.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ib.jolt.ref.time.Expiry;

public class ExpiryComparatorTest {
   @Test
   public void spotFirstThenDatesThenPerpetual() {
      Expiry dec = Expiry.valueOf("20241220"), mar = Expiry.valueOf("20250321"), jan = Expiry.valueOf("20250117");
      // The input is shuffled so that no expiry starts in its sorted place.
      List<Expiry> expiries = new ArrayList<>(Arrays.asList(Expiry.PERPETUAL, mar, dec, Expiry.SPOTEXPIRY, jan));
      expiries.sort(new ExpiryComparator());
      assertEquals(Arrays.asList(Expiry.SPOTEXPIRY, dec, jan, mar, Expiry.PERPETUAL), expiries);
   }
}
