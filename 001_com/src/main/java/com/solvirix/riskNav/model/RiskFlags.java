/*
 * Keeps asset and account flags as bits in a BitSet and answers RiskFlagView queries by filtering
 * those bits through the defaulted, pending and enabled states, and for regular stock through
 * RiskSubscriptionController. Setters write bits directly, while several getters may hide a set
 * bit: bond, fund and IRA show only when defaulted, future only when enabled and not pending, and
 * IRA also not while pending. loadFlags reads back the text that toString produces, and the
 * visibility getters at the end reuse the same filtered queries.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.BitSet;

public class RiskFlags implements RiskFlagView
{
   private static final byte BIT_0 = 0;
   private static final byte BIT_1 = 1;
   private static final byte BIT_2 = 2;
   private static final byte BIT_3 = 3;
   private static final byte BIT_4 = 4;
   private static final byte BIT_5 = 5;
   private static final byte BIT_6 = 6;
   private static final byte BIT_7 = 7;
   private static final byte BIT_8 = 8;
   
   /**
    * Bit indices: 0 stock, 1 option, 2 future, 3 bond, 4 fund, 5 IRA, 6 PM, 7 away.
    */
   private BitSet flags = null;
   private boolean active = false;
   private boolean pending = false;
   private boolean enabled = true;
   private boolean defaulted = false;
   
   private boolean visible = true;
   private boolean locked = true;
   
   /**
    * defaulted is the inverse of the argument and has no setter, so new RiskFlags(true) is never
    * defaulted and its bond, fund and IRA getters always return false.
    */
   public RiskFlags(boolean def)
   {
      flags = new BitSet( 8);
      flags.set( BIT_7);   // set AWAY flag by default
      defaulted = !def;
   }
   
   @Override
   public boolean isActive() {    return active;    }

   public void setActive( boolean active) {    this.active = active;    }
   
   // when not defaulted, the stock bit only counts while the real portfolio is cloned
   @Override
   public boolean isRegularStock() {    return defaulted ? flags.get( BIT_0) : RiskSubscriptionController.isRealPfCloned() ? flags.get(BIT_0) : false; }

   /** manually set or clear the REGULAR STOCK flag */
   public void setStockFlag( boolean val) {   flags.set(BIT_0, val);   }
   
   @Override
   public boolean isStock() {   return flags.get(BIT_0);    }
   
   @Override
   public boolean isOption() {   return flags.get (BIT_1);    }
   
   public void setOptionFlag ( boolean value)
   {
      flags.set(BIT_1, value);
   }
   
   @Override
   public boolean isFuture  ()
   {   
      // Example: with the bit set, either pending true or enabled false gives false; only enabled
      // and not pending reveals the bit.
      return pending ? false : enabled ? flags.get( BIT_2) : false;
   }

   public void setFutureFlag( boolean f) {   flags.set( BIT_2, f);  }

   public boolean isPmFlag  () {   return flags.get(BIT_6);  }
   
   public void    setPmFlag ( boolean f) {   flags.set( BIT_6, f);   }

   @Override
   public boolean isBond() {   return defaulted ? flags.get( BIT_3) : false; }

   public void setBondFlag( boolean f) {   flags.set( BIT_3, f);  }
   
   @Override
   public boolean isFund() {   return defaulted ? flags.get( BIT_4) : false; }
   
   public void setFundFlag( boolean f) {   flags.set( BIT_4, f);  }
   
   @Override
   public boolean isAway () {    return flags.get( BIT_7);    } 
   
   public void setAwayFlag( boolean f) {    flags.set( BIT_7, f);    }

   @Override
   public boolean isIra  () {    return pending ? false : defaulted ? flags.get( BIT_5) : false; }

   public void    setIraFlag( boolean f) {    flags.set( BIT_5, f);    }
   
   @Override
   public boolean isFlagged()
   {
      // When defaulted, any of bond, fund, IRA or away counts; otherwise only the away bit counts,
      // which the constructor sets.
      return  defaulted ?
              isBond() ? true :
              isFund() ? true : 
              isIra () ? true : 
              isAway()                       : isAway();    
   }
   
   @Override
   public boolean isDefaulted()
   {
      return defaulted;
   }
   public void setPending( boolean pending) {this.pending = pending;}

   @Override
   public boolean isPending() {    return pending;   }

   @Override
   public boolean isEnabled() {    return enabled ? pending ? false : true : false;   }

   public void setEnabled(boolean enabled) {    this.enabled = enabled;   }

   public void setVisible( boolean v) {   visible = v;   }

   public boolean isVisible() {   return visible;   }

   @Override
   public boolean isEligible()
   {
      // Options count only when not defaulted; each other term already applies its own gating.
      return( isRegularStock() ||
              isBond() ||
              isFund() ||
              isIra() ||
              isAway() || 
              !isDefaulted() && isOption());
   }
   
   @Override 
   public String toString()
   {
      return flags.toString();
   }

   public void loadFlags( TabCategory category, String stringFlags)
   {
      // Expects BitSet.toString text such as {0, 7}; null, {} or text without a leading brace
      // returns early and leaves the current bits untouched.
      if ( stringFlags == null || stringFlags.length() <= 2 || !stringFlags.startsWith( "{"))
         return;
      flags.clear();
      stringFlags = stringFlags.substring( 1, stringFlags.length() - 1);
      for ( String flag : stringFlags.split( ","))
      {
         try
         {
            // A token that does not parse, or a negative index, is printed and skipped, and the
            // other tokens still load.
            int f = Integer.parseInt( flag.trim());
            flags.set( f);
         }
         catch ( Exception ex){ex.printStackTrace();}
      }
      
      // For the Bond tab, a load that leaves no visible bond, fund or regular stock sets the stock
      // bit; when not defaulted, isBond and isFund are false, so this depends only on
      // isRegularStock.
      if ( category == TabCategory.Bond)
      {
         if (!isBond() && !isFund())
            if ( !isRegularStock())   
               flags.set( BIT_0);
      }
     
   }

   // The plot legend's items and series by the flag each one shows with.
   public boolean isRealVisible() {   return isRegularStock();   }
   public boolean isWhatIfVisible() {   return isOption();   }
   public boolean isConfidenceVisible() {   return isFuture();   }
   public boolean isClsVolCoordVisible() {   return isAway();   }
   public boolean isVolCoord() {   return isAway();   }
   public boolean isVolUpVisible() {   return isBond();   }
   public boolean isPvu() {   return isBond();   }
   public boolean isVolDownVisible() {   return isFund();   }
   public boolean isPvd() {   return isFund();   }
   public boolean isOneDayBeforeVisible() {   return isIra();   }
   public boolean isPvt() {   return isIra();   }
   public boolean isPm() {   return isRegularStock();   }

   public void setLocked(boolean locked) {  this.locked = locked;   }
   public boolean isLocked() {   return locked;   }
}
