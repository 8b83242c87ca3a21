package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class that simplifies creating regex-based replacements in MDX caption calculations.
 */
public final class CaptionReplacements {
  public static final String CAPTION_TOKEN = "@{caption}";
  
  private CaptionReplacements() {
    
  }
  
  // shared replacer for the caption token
  private static final Substitution CAPTION_REPLACER = noFxReplacer(CAPTION_TOKEN);
  
  public static Substitution spacePrefixed(String pattern) {
    return new SpacedGroupSubstitution(pattern);
  }
  public static Substitution noFxReplacer(String pattern) {
    return new GroupSubstitution(pattern);
  }
  public static Substitution shortLongReplacer(String pattern, String replacement) { 
    return new LiteralSubstitution(pattern, replacement); 
  }
  public static Substitution captionReplacer() {
    return CAPTION_REPLACER;
  }
  
  /**
   * Replaces every match of the meta pattern in the current text with the meta replacement,
   * in which each replacer fills in its placeholder from the match and its 1-based position.
   * 
   * @param current       the current text
   * @param metaPattern   the pattern whose matches are replaced
   * @param metaReplace   the replacement template
   * @param replacers     functions that fill in the placeholders of the template
   * @return the text with all matches replaced
   */
  public static String applyReplacers(String current, Pattern metaPattern, String metaReplace, Substitution ... replacers) {
    String effective = current;
    Matcher metaMatcher;
    // replace matches until none remain
    while ((metaMatcher = metaPattern.matcher(effective)).find()) {
      String replaced = metaReplace;
      int groupno = 0;
      // Each replacer receives a 1-based index in argument order, so the first replacer gets 1 and
      // the second gets 2.
      for (Substitution rp : replacers) {
        String val = replaced;
        // Every occurrence of the replacer's placeholder in the template is replaced, not just the
        // first.
        replaced = val.replace(rp.pattern(), rp.replace(metaMatcher, ++groupno));
      }
      // All occurrences of the matched text are replaced at once, including any outside the
      // current match.
      effective = effective.replace(metaMatcher.group(), replaced);
    }
    return effective;
  }
}
