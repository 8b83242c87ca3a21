/*
 * Groups risk measures into named categories, each carrying a tag that is turned into its display
 * text on demand and ordered by declaration. The enum also serves as its own comparator for the
 * group interface, and offers a single switch point that picks between the value and price groups
 * from a feature flag.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;

import riskenv.ia.GuiToolsIf.RiskMeasureGroupIf;

public enum Group implements RiskMeasureGroupIf
{
   BASIC("Basic"),

   VALUE("Value"),

   PRICE("Price"),

   PORTFOLIO_ANALYSIS("PfAnal"),

   POSITION("PositionRisk"),

   CONTRACT("ContractRisk"),

   BOND("Bonds"),

   PLOT_DATA("PlotData"),

   BETA("BetaRisk"),

   DESCRIPTIVE("Descriptive"),

   OTHER("Other"); 

   /**
    * Lookup key handed to Messages.getString, not the text shown to users.
    */
   private final String tag_;

   private Group(String tag)
   {
      tag_ = tag;
   }

   @Override
   public String toString()
   {
      // The text is fetched on each call rather than cached, so it follows whatever Messages
      // returns at that moment.
      return Messages.getString(tag_);
   }

   /**
    * Orders values of the enum by declaration; any pair involving a non enum
    * value compares as equal.
    */
   @Override
   public int compare(RiskMeasureGroupIf o1, RiskMeasureGroupIf o2)
   {
      final boolean e1 = (o1 instanceof Group);
      final boolean e2 = (o2 instanceof Group);

      // Enum compareTo uses declaration order, so compare(BASIC, OTHER) is negative and
      // compare(BOND, BOND) is zero; the receiver plays no part in the result.
      if (e1 && e2) return ((Group)o1).compareTo((Group)o2);

      return 0;
   }
   
   public static Group valueOrPrice()
   {
      // The flag is read on every call, so callers see a flag change from then on.
      return (FeatureFlags.isPriceMode()) ? PRICE : VALUE; 
   }
}
