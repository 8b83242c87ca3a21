/*
 * Builds a tooltip title from an optional leading text and a count phrase. Callers set the text
 * and count before asking for the title. When the count is below one, the title falls back to the
 * inherited default text.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;

import ji18n.RiskNavLanguage;

public class CountTooltipMessage extends TooltipMessage
{
  private int m_count = 0 ;
  private String m_text = null ;
  private final String m_singular ;
  private final String m_plural ;

  private  CountTooltipMessage ( String enabledMessage, String singular, String plural,
                                 String requiredOnlyMessage,
                                 String alternativelyRequiredMessage,
                                 String disabledMessage, String disabledIncompleteMessage )
  {
    super( enabledMessage, requiredOnlyMessage, alternativelyRequiredMessage,
           disabledMessage , disabledIncompleteMessage ) ;
    m_singular = singular ;
    m_plural = plural ;
  }

  public void setText ( String text )
  {
    String trimmed = text == null ? null : text.trim() ;
    // Blank or whitespace-only text is stored as null, but non-blank text is kept untrimmed, so
    // leading spaces reach the title.
    m_text = trimmed == null || trimmed.length() == 0 ? null : text ;
  }

  public void setCount ( int count )
  {
    m_count = count ;
  }

  @Override
  public String getTitle ()
  {
    String counterPart = "" ;
    if ( m_count == 1 )
    {
      counterPart = RiskNavLanguage.getInstance().translate( "RiskNav.One" ) + " " + m_singular ;
    }
    if ( m_count > 1 )
    {
      // For example, count 3 with plural "contracts" and text "Failed" gives "Failed\n3
      // contracts".
      counterPart = m_count + " " + m_plural ;
    }
    // A zero or negative count drops the count phrase, leaving the stored text alone or, without
    // text, the inherited default text.
    if ( m_count < 1 )
    {
      LogWriter.Debug( this, new Object[] { "Number of failed contracts is set to invalid value: "+ m_count } ) ;
      if ( m_text != null )
      {
        return m_text ;
      }
      counterPart = m_defaultText ;
    }
    return m_text == null ? counterPart : m_text + "\n" + counterPart ;
  }
}
