/*
 * Holds fixed version and build time strings, which static getters return and which are printed on
 * one line when run as a program.
 */
package com.solvirix.riskNav;

public class RiskNavVersion
{
  private static final String version = "4.9.6";
  private static final String buildTime = "Jul 11, 2017 10:13:48 AM";

  public static String getVersion()
  {
    return version;
  }

  public static String getBuildTime()
  {
    return buildTime;
  }

  public static void main(String[] args)
  {
    String message = String.format("RiskNav version = %s; build time = %s", version, buildTime);
    System.out.println(message);
  }


}
