package com.solvirix.riskNav.model.olap;

/**
 * Names the two places where shared column settings apply, each tied to a short configuration
 * code.
 */
public enum SharedColumns
{
   RiskByReports("Rep"),
   RegularTabs("Tab");
   
   private final String config_;
   
   private SharedColumns(String config)
   {
      config_ = config;
   }
   
   @Override
   public String toString()
   {
      // Returns the configuration code, which fromConfig matches exactly.
      return config_;
   }
   
   public static SharedColumns fromConfig(String type)
   {
      // Linear, case-sensitive match, so "rep" or null finds nothing and the method returns null.
      for (SharedColumns r : values())      
         if (r.config_.equals(type))
            return r;
      
      return null;
   }
}
