/*
 * Shows expiry members in compact yyyyMMdd form. The perpetual-expiry label is swapped for its
 * display name, and a name that parses as yyyy-MM-dd is reformatted. A name that fails to parse is
 * returned unchanged.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

public class ShortExpiryMemberFormatter implements MemberFormatter
{
  /**
   * Both formats are built once per formatter and reused for every member it formats.
   */
  private DateFormat isoDateFormat;
  private DateFormat compactDateFormat;

  public ShortExpiryMemberFormatter()
  {
    isoDateFormat = Messages.getFormats().getDateFormat("yyyy-MM-dd");
    compactDateFormat = Messages.getFormats().getDateFormat("yyyyMMdd");
  }

  /* (non-Javadoc)
   * @see mondrian.spi.MemberFormatter#formatMember(mondrian.olap.Member)
   */
  public String formatMember(Member member)
  {
    Date memberDate;
    try
    {
      // Checked before parsing, so the perpetual label never reaches the date parser.
      if (RiskNavConstants.perpetualExpiryLabel.equals(member.getName()))
      {
        return RiskNavConstants.perpetualExpiryName;
      }
      else
      {
        memberDate = isoDateFormat.parse(member.getName());
        return compactDateFormat.format(memberDate);
      }
    }
    catch (ParseException e)
    {
      // fall back to original
    }
    return member.getName();
  }
}
