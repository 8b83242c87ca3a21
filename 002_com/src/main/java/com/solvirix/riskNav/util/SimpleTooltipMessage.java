/*
 * Tooltip message that passes its five messages to the parent constructor unchanged and adds only
 * an isSimple answer of true.
 */
package com.solvirix.riskNav.util;

public class SimpleTooltipMessage extends TooltipMessage
{
  private SimpleTooltipMessage  (String enabledMessage, String requiredOnlyMessage,
                                  String alternativelyRequiredMessage, String disabledMessage,
                                  String disabledIncompleteMessage)
  {
    super( enabledMessage, requiredOnlyMessage, alternativelyRequiredMessage,
            disabledMessage , disabledIncompleteMessage ) ;
  }

  @Override
  public boolean isSimple ()
  {
    return true ;
  }
}
