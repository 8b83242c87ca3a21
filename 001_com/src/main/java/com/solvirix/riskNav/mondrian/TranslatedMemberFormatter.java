package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.log.LogWriter;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

/**
 * Subclasses supply translate; this class turns null or failed results into a blank caption.
 */
public abstract class TranslatedMemberFormatter  implements MemberFormatter
{
  /**
   * Translates a member name into its caption.
   */
  protected abstract String translate (String rsltMem);

  /* 
   * Translate the member's name into its caption; a blank caption when there is none.
   */
  public String formatMember(Member member)
  {
    if (member == null)
       return null;
    
    String memberName = member.getName();
    if (memberName == null)
      return null;
    
    // Starts as a single space so that a failing translate still yields a blank caption.
    String translatedName = " ";
    try
    {
      translatedName = translate(memberName);
    }
    catch (Exception ex)
    {
      LogWriter.Debug(this, new Object[]{ex});
    }

    // An empty caption is replaced by a single space, so only a null member or name gives null.
    if (translatedName == null || translatedName.length() == 0)
      translatedName = " ";
    return translatedName;    
   }
}
