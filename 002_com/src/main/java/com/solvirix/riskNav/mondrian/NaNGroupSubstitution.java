package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;

/**
 * A replacement that marks the first matched group as an "Is NaN" variant.
 */
final class NaNGroupSubstitution extends BaseReplacement {
  /**
   * Constructs a new instance of this from the argument.
   *
   * @param pattern    the pattern guiding the replacement
   */
  NaNGroupSubstitution(String pattern) {
    // Patterns used here must have a group 1, or replace throws.
    super(pattern);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String replace(Matcher m, int flags) {
    // Return the first group, with " Is NaN" inserted before its closing bracket
    return m.group( 1 ).replaceAll( "\\]$", " Is NaN]" );
  }

} // NaNGroupSubstitution
