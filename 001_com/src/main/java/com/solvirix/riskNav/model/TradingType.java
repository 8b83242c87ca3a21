/*
 * Trading account types, where isRegT picks out the three stock types as REG-T.
 */
package com.solvirix.riskNav.model;

public enum TradingType
{
   Invalid,
   STKCASH,    // REG-T
   STKMRGN,    // REG-T
   STKNOPT,    // REG-T
   FUTONLY,
   FUTNOPT,
   IRAMRGN,
   PMRGN,
   GPMRGN,
   AWAY,
   
   ;
   
   public boolean isRegT()
   {
      // Every other constant, including Invalid, falls through to false.
      switch( this)
      {
      case STKCASH : return true;
      case STKMRGN : return true;
      case STKNOPT : return true;
      default      : return false;
      }
   }
}
