package com.solvirix.riskNav.mondrian.mdx;

import java.util.Objects;
import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

/** 
 * Prefixes the matched text with the "Without Virtual FX" label if the FX group is "NoFx",
 * otherwise with a space.
 */
final class NoFxReplacer extends BaseReplacement {
  
  NoFxReplacer(String text) {
    super(text);
  }

  @Override
  public String replace(Matcher metaMatcher, int standardIndex) {
    String base = "NoFx";
    // Group 2 equal to "NoFx" selects the label; the label keeps a leading and trailing space.
    base = Objects.equals(base, metaMatcher.group(2)) ? " Without Virtual FX " : " ";
    return base + metaMatcher.group(1);
 }

}
