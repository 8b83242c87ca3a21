/*
 * Holds one market scenario as a kind code plus price, volatility and an integer interest rate,
 * and converts it to and from a semicolon-separated export string. toExportString writes the four
 * fields in a fixed order and fromExportString reads them back in that same order. Any input that
 * cannot produce a set scenario yields the shared EMPTY instance instead of null.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.util.log.LogWriter;

/**
 * Data holder for Market Scenario parameter.
 */
public class MarketScenario
{
   /**
    * Returned by fromExportString for null, malformed or unset input, so callers always get a
    * non-null scenario.
    */
   public static final MarketScenario EMPTY   = new MarketScenario();

   // kind=0 means unset
   private int    kind         = 0;
   /**
    * NaN marks a price or volatility not yet given; it exports as the text NaN, which
    * Double.parseDouble accepts back.
    */
   private double price        = Double.NaN;
   private double volatility   = Double.NaN;
   private int    interestRate = 0;

   public int getKind() {  return kind;   }

   public int getInterestRate() { return interestRate;   }

   public double getPrice() { return price;   }

   public double getVolatility() {  return volatility;   }

   public String getInterestRateText() { return interestRate + ""; }

   public String getPriceText() { return price+ ""; }

   public String getVolatilityText() { return volatility + ""; }

   public boolean isKindUnset() {  return kind == 0;   }

   public void setInterestRate( int ir)
   {
      interestRate = ir;
   }

   public void setPrice( double p)
   {
      price = p;
   }

   public void setVolatility( double v)
   {
      volatility = v;
   }

   public void setKind( int k)
   {
      kind = k;
   }

   @Override public String toString()
   {
      return   getClass().getName() +
            "(" + kind + ")[" +
            "Price: " + getPriceText() +
            "; Volatility: " + getVolatilityText() +
            "; InterestRate: " + getInterestRateText() +
            "]";
   }

   /**
    * Example: kind 2, price 101.5, volatility 0.25 and rate 3 give 2;101.5;0.25;3.
    */
   public static String toExportString( MarketScenario v)
   {
      StringBuilder builder = new StringBuilder();
      builder.append( v.kind);
      builder.append( ";");
      builder.append( v.price);
      builder.append( ";");
      builder.append( v.volatility);
      builder.append( ";");
      builder.append( v.interestRate);
      return builder.toString();
   }

   public static MarketScenario fromExportString( String s)
   {
      if ( s == null) return EMPTY;
      String[] tokens = s.split( ";");
      if ( tokens.length != 4)
      {
         LogWriter.Warn( MarketScenario.class, "Invalid exported scenario", s);
         return EMPTY;
      }
      try
      {
         MarketScenario v = new MarketScenario();
         v.kind = Integer.parseInt( tokens[ 0]);
         // An unset kind returns EMPTY without parsing the other three tokens.
         if ( v.kind == 0) return EMPTY;
         v.price = Double.parseDouble( tokens[ 1]);
         v.volatility = Double.parseDouble( tokens[ 2]);
         v.interestRate = Integer.parseInt( tokens[ 3]);
         return v;
      }
      catch ( NumberFormatException ex)
      {
         LogWriter.Warn( MarketScenario.class, "Invalid exported scenario", s);
         return EMPTY;
      }
   }
}
