package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;

/**
 * Replaces any match with a fixed literal.
 */
class LiteralSubstitution extends BaseReplacement {
  /**
   * Returned as is for every match, whatever the group index.
   */
  private final String literal;

  /**
   * Constructs a substitution from the argument pattern string.
   *
   * @param pattern the pattern to match
   * @param literal the fixed replacement text
   */
  public LiteralSubstitution(String pattern, String literal) {
    super(pattern);
    this.literal = literal;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String replace(Matcher m, int flags) {
    // The flags argument is not used; every match is replaced by the same text.
    return literal;
  }
}
