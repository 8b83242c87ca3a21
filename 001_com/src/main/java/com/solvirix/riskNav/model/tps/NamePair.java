/*
 * The constructor's name becomes the first value and displayName the second; neither is checked
 * for null.
 */
package com.solvirix.riskNav.model.tps;

/**
 * Immutable pair of strings
 */
public class NamePair
{
   private final String first;
   private final String second;

   public NamePair(String name, String displayName)
   {
      first = name;
      second = displayName;
   }

   public String getFirst()
   {
      return first;
   }

   public String getSecond()
   {
      return second;
   }
}
