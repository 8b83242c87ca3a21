/*
 * Holds the placeholder text a substitution looks for and returns it from pattern(); subclasses
 * supply replace(), which builds the text put in its place.
 */
package com.solvirix.riskNav.mondrian;

/**
 * Base class to implement replacement structure.
 * 
 *
 */
public abstract class BaseReplacement implements Substitution {
  
  private final String text;
  private static int[] flags;

  static {
    if (getFlags() == null) {
      setFlags(new int[2]);
    }
  }



  public BaseReplacement(String text) {
    this.text = text;
  }
  
  @Override
  public String pattern() {
    return text;
  }
  
  public static void setFlags(int[] flag) {
    flags = flag;
}

  public static int[] getFlags() {
    return flags;
}

  }
