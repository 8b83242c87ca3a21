package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class SpaceNameReplacer extends BaseReplacement {

  SpaceNameReplacer(String text) {
    super(text);
  }
  
  
  @Override
  public String replace(Matcher metaMatcher, int standardIndex) {
    // prefixes the second matched group with a space
    return " " + metaMatcher.group(2);
 }

}
