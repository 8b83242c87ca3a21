/*
 * Formats a Mondrian member caption by looking up a localized message keyed by a fixed prefix plus
 * the member's name.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.util.Messages;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

public class LongShortMemberFormatter implements MemberFormatter {
  private static final String CAPTION_PREFIX = "MDX.Caption.LongShort.";
  
  @Override
  public String formatMember(Member member) {
    return Messages.getString(CAPTION_PREFIX + member.getName());
  }

}
