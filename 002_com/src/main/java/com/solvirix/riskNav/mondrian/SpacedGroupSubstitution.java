/*
 * Returns the chosen group with one leading space, or an empty string when the group is absent or
 * empty.
 */
package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;

class SpacedGroupSubstitution extends BaseReplacement {
  public SpacedGroupSubstitution(String pattern) {
    super(pattern);
  }

  @Override
  public String replace(Matcher m, int groupIdx) {
    String result = m.group(groupIdx);
    return result == null || result.isEmpty() ? "" : " " + result;
  }
}
