/*
 * Exposes the build's version and build-time strings through two getters, and main prints both on
 * one line.
 */
package com.solvirix.riskNav;

public class RiskNavVersion {
   private static final String VERSION = "5.8.5";
   private static final String BUILD_TIME = "Oct 2, 2020 05:50:36 PM";

   public static String getVersion() {
      return "5.8.5";
   }

   public static String getBuildTime() {
      return "Oct 2, 2020 05:50:36 PM";
   }

   /**
    * The printed text repeats the getters' literals, so both must be changed together.
    */
   public static void main(String[] args) {
      System.out.println("RiskNav version = 5.8.5; build time = Oct 2, 2020 05:50:36 PM");
   }
}
