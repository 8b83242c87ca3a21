/*
 * Formats expiry members: a dash-separated year-month-day name is reprinted without dashes, the
 * perpetual marker is shown under its display name, and any name that fails to parse is returned
 * unchanged.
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
  private DateFormat dateFormat = Messages.getFormatter().getDateFormat("yyyy-MM-dd");
  private DateFormat compactDateFormat = Messages.getFormatter().getDateFormat("yyyyMMdd");

  @SuppressWarnings("null")
  public String formatMember(Member member)
    {
    try
      {
      final String perp = RiskNavConstants.perpetualExpiry;
      if ((perp.equals(member.getName())))
        {
        return RiskNavConstants.perpetualExpiryName;
        }
      // DateFormat.parse reads from the start of the name, so trailing text after a valid date is
      // ignored.
      final Date d = dateFormat.parse(member.getName());
      return compactDateFormat.format(d);
      }
    catch (ParseException pe)
      {
      }

    // A parse failure lands here, returning the raw name.
    return member.getName();
    }

  }
