package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.DontObfuscate;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

import riskfeed.api.ComboKeyITF;

/**
 * A class that formats combo keys by their display name, looked up through the host,
 * and that returns an ellipsis if not found.
 */
@DontObfuscate
public class ComboKeyMemberFormatter implements MemberFormatter {

  /** The host used to find the combo record, obtained on first use. */
  private RiskNavHost context = null;

  /**
   * {@inheritDoc}
   */
  @Override
  public String formatMember(Member member) {

    // The host is looked up once, on first use, and kept; null and null-flagged members format as
    // null.
    return member == null || member.isNull() ? null : formatComboId(context == null ? context = Messages.getHost() : context, member.getName());

  }

  /**
   * A missing host or unknown combo ID yields the ellipsis, never null.
   */
  public static String formatComboId(RiskNavHost context, String comboId) {
    ComboKeyITF combo = context == null ? null : context.getComboKey(comboId);
    return combo == null ? RiskNavConstants.pivotEllipsis : combo.getDisplayName();

  }

} // ComboKeyMemberFormatter
