package com.solvirix.riskNav.util;

/**
 * The texts of a tooltip that lists the positions left out of a figure: the label text, the
 * prompt for the details, the text shown when nothing is left out and the prefixes above one or
 * several listed positions.
 */
public class TooltipTemplate {

   private final String defaultText;
   private final String detailsPrompt;
   private final String emptyText;
   /**
    * Put above a single listed position; pluralPrefix is put above several.
    */
   final String singularPrefix;
   final String pluralPrefix;
   /** Shown when the count of a counting tooltip is not valid; the label text when none is given. */
   protected final String invalidCountText;

   TooltipTemplate(
      String defaultText, String detailsPrompt, String emptyText,
      String singularPrefix, String pluralPrefix, String invalidCountText) {
      this.defaultText = defaultText;
      this.detailsPrompt = detailsPrompt;
      this.emptyText = emptyText;
      this.singularPrefix = singularPrefix;
      this.pluralPrefix = pluralPrefix;
      // A null invalid-count text falls back to the label text.
      this.invalidCountText = invalidCountText != null ? invalidCountText : defaultText;
   }

   public String getText() {
      return defaultText;
   }

   public boolean isFocused() {
      // This tooltip never takes the focus.
      return false;
   }

   static String detailsOf(TooltipTemplate tooltip) {
      return tooltip.detailsPrompt;
   }

   /** The tooltip shown when no position is left out. */
   static Object createEmptyTooltip(TooltipTemplate tooltip) {
      // The empty text itself serves as the tooltip.
      return tooltip.emptyText;
   }
}
