package com.solvirix.riskNav.mondrian;

import ji18n.RiskNavLanguage;

/**
 * Scale enums 
 *
 */
public enum SchemaProcessor$Scale
{ 
  /**
   * Each entry holds the scale text, a display name and the divider applied to values, e.g. S2
   * turns 25000 into 25.
   */
  Se4("0.0001", "xE-4", 0.0001),
  Se3("0.001", "xE-3", 0.001),
  Se2("0.01", "xE-2", 0.01),
  Se1("0.1", "xE-1", 0.1),
  /**
   * The names from S1 up are localized and fixed when the enum loads.
   */
  S1("1", RiskNavLanguage.getInstance().translate("RiskNav.Units"), 1.0),
  S2("1000", RiskNavLanguage.getInstance().translate("RiskNav.Thousands"), 1000.0),
  S3("1000000", RiskNavLanguage.getInstance().translate("RiskNav.Millions"), 1000000.0);
  
  private final String scale_; 
  private final String name_;
  private final double divider_;
  
  // - CONS -------------------------------------------------------------------------
  private SchemaProcessor$Scale (String scale, String name, double divider)
  {
    scale_ = scale; 
    name_  = name;
    divider_ = divider;
  }
  
  public String getScale ()
  {
    return scale_;
  }
  
  public String getName ()
  {
    return name_;
  }

  public double getDivider ()
  {
    return divider_;
  }

  @Override
  public String toString ()
  {
    return name_;
  }
}
