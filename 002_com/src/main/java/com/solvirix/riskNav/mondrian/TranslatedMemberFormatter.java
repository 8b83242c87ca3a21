/*
 * Serves as a base for Mondrian member formatters that map a member's raw name through a
 * subclass's translate method.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.log.LogWriter;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

public abstract class TranslatedMemberFormatter implements MemberFormatter
  {
  protected abstract String translate(String aToFormat);

  public String formatMember(Member member)
    {
    if (member != null)
      {
      final String before = member.getName();
      if (before == null) return null;
      // A single space is returned whenever translate throws, which is logged at debug level, or
      // returns null or empty text. A null member or null name yields null.
      String after = " ";
      try
        {
        after = translate(before);
        }
      catch (Exception exc) // Deliberately any exception
        {
        LogWriter.Debug(this, exc);
        }
      if ((after != null) && (after.length() > 0)) return after;
      return " ";
      }
    return null;
    }
  }
