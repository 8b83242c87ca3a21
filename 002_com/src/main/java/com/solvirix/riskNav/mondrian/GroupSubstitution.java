package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;

/**
 * Replaces a match with one of its capture groups, selected by the index given to replace.
 */
class GroupSubstitution extends BaseReplacement {
  /**
   * Constructs a substitution from the argument pattern string.
   *
   * @param pattern the pattern to match
   */
  public GroupSubstitution(String pattern) {
    super(pattern);
  }

  @Override
  public String replace(Matcher m, int groupIdx) {
    String result = m.group(groupIdx);
    // A group that did not take part in the match gives empty text, not null.
    return result == null ? "" : result;
  }
}
