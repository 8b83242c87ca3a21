package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

/**
 * Formats members whose names begin with a contract ID by the label of that contract, caching the results.
 */
public class DescriptionMemberFormatter implements MemberFormatter {

  /** The registry from which to obtain contracts. */
  private TpsRegistry cache = null;
  /**
   * Labels are cached forever by member name, including names whose lookup failed.
   */
  private Map<String, String> labels = new HashMap<>();
  /**
   * Kept as a field so computeIfAbsent gets the same function each time.
   */
  private Function<String, String> labelLookup = this::resolveLabel;

  /**
   * {@inheritDoc}
   */
  @Override
  public String formatMember(Member member) {

    return labels.computeIfAbsent(member.getName(), labelLookup);
  }

  /**
   * Parses the contract ID in front of any {@code @} of the value and returns the label of that contract.
   *
   * @param value the string to parse
   *
   * @return the contract label, or the value itself if it could not be resolved
   */
  private String lookupLabel(String value) {
    // Any failure, bad ID or unknown contract, is logged at debug level and the raw name is kept.
    try {
      // Only the text before the first "@" is read as the contract ID, for example "1234@X" gives
      // 1234.
      ContractID id = ContractID.valueOf(value.split("@")[0]);
      value = getCache().getContract(id).getLabel();
    } catch (Exception e) {
      LogWriter.Debug(this, e);
    }

    return value;

  }

  private TpsRegistry getCache() {
    // The registry is fetched once, on first use; it is fetched again if that returned null.
    return cache == null ? (cache = Messages.getRegistry()) : cache;

  }

  private String resolveLabel(String s) {
    return lookupLabel(s);
  }
} // DescriptionMemberFormatter
