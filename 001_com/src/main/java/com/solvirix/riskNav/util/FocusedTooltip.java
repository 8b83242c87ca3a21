/*
 * Template that always reports itself as focused, so tooltip panels built from it use the focused
 * measure message format.
 */
package com.solvirix.riskNav.util;

public class FocusedTooltip extends TooltipTemplate {
   FocusedTooltip(
      String defaultText, String detailsPrompt, String noItems, 
      String singularPrefix, String pluralPrefix) {
      super(defaultText, detailsPrompt, noItems, singularPrefix, pluralPrefix, null);
   }

   @Override
   public boolean isFocused() {
      return true;
   }

}
