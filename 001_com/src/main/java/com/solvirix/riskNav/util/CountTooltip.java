/*
 * Tooltip template whose text is a count of failed items. Call setFailedCount before getText;
 * getText returns the RiskNav.One string plus the singular label for one, or the number plus the
 * plural label for more.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;

import ji18n.RiskNavLanguage;

public class CountTooltip extends TooltipTemplate {
   /**
    * Starts at 0, so getText returns invalidCountText until a positive count is set.
    */
   private int failedCount = 0;
   private final String singularLabel;
   private final String pluralLabel;

   CountTooltip(
      String prompt, String singularLabel, String pluralLabel, 
      String detailsPrompt, String noItems, String singularPrefix, String pluralPrefix) {
      super(prompt, detailsPrompt, noItems, singularPrefix, pluralPrefix, null);
      this.singularLabel = singularLabel;
      this.pluralLabel = pluralLabel;
   }
   
   public void setFailedCount(int failedCount) {
      this.failedCount = failedCount;
   }
   
   @Override
   public String getText() {
      // Zero or a negative count is logged at debug level and falls back to the invalid-count
      // text.
      if (failedCount < 1) {
         LogWriter.Debug(this, "Number of failed contracts is set to invalid value: " + failedCount);
         return invalidCountText;
      }
         
      // Example: a count of 3 gives "3 " followed by pluralLabel.
      return failedCount == 1 ? (RiskNavLanguage.getInstance().getString("RiskNav.One") + " " + singularLabel) : (failedCount + " " + pluralLabel);
   }
}
