/*
 * Fallback EmptyCheck that BondRiskEntry installs itself: each isNull call logs a warning and
 * answers false.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.EmptyCheck;

class DefaultFlagRetriever2 implements EmptyCheck {

   final BondRiskEntry owner;

   DefaultFlagRetriever2( BondRiskEntry owner ) {
      this.owner = owner;
   }

   @Override
   public boolean isNull() {
      LogWriter.Warn( this , "Default flag retriever accessed in BondRiskEntryBean." );
      return false;
   }
}
