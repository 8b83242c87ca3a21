package com.solvirix.riskNav.model.theoreticalprice;

/**
 * The flags the scan classes of this package read before taking their regular path; they are set
 * once and never null.
 */
final class TpsFlags {

  /**
   * Empty and shared: every call of get returns this same array, so there are never any flags to
   * read.
   */
  private static final String[] FLAGS = new String[0];

  private TpsFlags() {
  }

  static String[] get() {
    return FLAGS;
  }
}
