package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.EmptyCheck;

/**
 * EmptyCheck that always returns false.
 */
class DefaultFlagRetriever implements EmptyCheck
{
   /** Reference to the entry that holds the retriever. */
   final BasicRiskEntry entry;
   
   /**
    * Constructor
    * @param entry
    */
   DefaultFlagRetriever(BasicRiskEntry entry)
   {
      this.entry = entry;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isNull()
   {
      // Every call is logged as a warning, so frequent use of the default shows up in the log.
      LogWriter.Warn(this, "Default flag retriever accessed in BasicRiskEntryBean.");
      return false;
   }
   
}
