package com.solvirix.riskNav.util;

/**
 * The texts of a tooltip: shown when enabled, when only required or alternatively required items
 * are missing, and when disabled (complete or incomplete). The title is the enabled text.
 */
public class TooltipMessage
{
  protected final String m_defaultText ;
  protected final String m_requiredOnlyText ;
  protected final String m_alternativelyRequiredText ;
  protected final String m_disabledText ;
  protected final String m_disabledIncompleteText ;

  /**
   * The texts are stored as given, and none is checked for null.
   */
  protected TooltipMessage ( String enabledMessage, String requiredOnlyMessage,
                             String alternativelyRequiredMessage,
                             String disabledMessage, String disabledIncompleteMessage )
  {
    m_defaultText = enabledMessage ;
    m_requiredOnlyText = requiredOnlyMessage ;
    m_alternativelyRequiredText = alternativelyRequiredMessage ;
    m_disabledText = disabledMessage ;
    m_disabledIncompleteText = disabledIncompleteMessage ;
  }

  public String getTitle ()
  {
    return m_defaultText ;
  }

  /**
   * This class always answers false. A subclass may override it.
   */
  public boolean isSimple ()
  {
    return false ;
  }
}
