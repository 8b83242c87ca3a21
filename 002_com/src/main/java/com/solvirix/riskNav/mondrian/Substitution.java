package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;

/**
 * A substitution rule: a pattern and the replacement text for its matches.
 */
public interface Substitution {
  /**
   * @return the pattern that this substitution applies to
   */
  String pattern();

  /**
   * Returns the replacement text for the matched text.
   *
   * @param matcher the source of the search results for substitution
   * @param flags the index of the matched group to use
   * @return the replacement text
   */
  String replace(Matcher matcher, int flags);
}
