package com.solvirix.riskNav.model.tps;

import java.util.Comparator;

/** Order ContractPosition by expiry */
final class ExpiryComparator implements Comparator<ContractPosition>
{
   ExpiryComparator()
   {
   }

   @Override
   public int compare(ContractPosition o1, ContractPosition o2)
   {
      // The expiry strings are compared as text, so 8-digit values sort in date order; for
      // example, 20240315 comes before 20241201.
      return o1.getExpiry().toYYYYMMDD().compareTo(o2.getExpiry().toYYYYMMDD());
   }
}
