/*
 * Replaces its placeholder with a space followed by the second capture group of the match; the
 * position argument is ignored.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class CaptionSpaceReplacer extends BaseReplacement {

  CaptionSpaceReplacer(String text) {
    super(text);
  }
  
  
  @Override
  public String replace(Matcher metaMatcher, int standardIndex) {
    return " " + metaMatcher.group(2);
 }

}
