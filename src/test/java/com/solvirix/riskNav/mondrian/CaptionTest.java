/*
 * Runs the same alias-marked input through two substitution APIs, CaptionBuilder and
 * CaptionReplacements, with one template and matching group fillers, and expects both to produce
 * identical text.
 */
package com.solvirix.riskNav.mondrian;

import static org.junit.Assert.assertEquals;

import java.util.regex.Pattern;

import org.junit.Test;

/** Caption meta-patterns expanded in the schema's measure templates (both parts' builders). */
public class CaptionTest {
   /**
    * Matches a word in braces with an optional colon and second word. Group 1 feeds @{caption};
    * group 2 feeds @{side} and is absent in {Gamma}.
    */
   private static final Pattern ALIAS = Pattern.compile("\\{(\\w+)(?::(\\w+))?\\}");
   private static final String INPUT = "a {Delta:Short} b {Gamma} c {Gamma}";
   /**
    * Traced: {Delta:Short} gives "Delta", then " Short" for the spaced side, then " $". {Gamma}
    * has no second group, so its side is empty and it becomes "Gamma $". The repeated {Gamma}
    * shows that every match is replaced.
    */
   private static final String EXPECTED = "a Delta Short $ b Gamma $ c Gamma $";

   @Test
   public void builderFillsGroupsByPosition() {
      String out = CaptionBuilder.getInstance().substitute(INPUT, ALIAS, "@{caption}@{side} @{unit}",
            CaptionBuilder.getDefaultCaption(), CaptionBuilder.spacedGroup("@{side}"), CaptionBuilder.literal("@{unit}", "$"));
      assertEquals(EXPECTED, out);
   }

   @Test
   public void replacersFillGroupsByPosition() {
      String out = CaptionReplacements.applyReplacers(INPUT, ALIAS, "@{caption}@{side} @{unit}",
            CaptionReplacements.captionReplacer(), CaptionReplacements.spacePrefixed("@{side}"),
            CaptionReplacements.shortLongReplacer("@{unit}", "$"));
      assertEquals(EXPECTED, out);
   }
}
