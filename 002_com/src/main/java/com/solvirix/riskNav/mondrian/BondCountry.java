/*
 * Lists the country attributes a bond issuer can be grouped by, pairing each with a column name
 * and a display title.
 */
package com.solvirix.riskNav.mondrian;

import ji18n.RiskNavLanguage;

/**
 Define the various country dimensions applicable for bond issuers
 */
public enum BondCountry
  {
  /**
   * Titles are translated once, when the enum is initialised, and are then held in final fields.
   */
  Registration("COUNTRY", RiskNavLanguage.getInstance().translate("RiskNav.BondCountry.Registration")),
  Issuer("ISSUERCOUNTRY", RiskNavLanguage.getInstance().translate("RiskNav.BondCountry.Issuer")),
  Parent("PARENTCOUNTRY", RiskNavLanguage.getInstance().translate("RiskNav.BondCountry.Parent")),
  UltimateParent("ULTPARCOUNTRY", RiskNavLanguage.getInstance().translate("RiskNav.BondCountry.UltimateParent"));;

  private final String column_;
  private final String title_;

  BondCountry(String column, String title)
    {
    column_ = column;
    title_ = title;
    }

  public String getColumn()
    {
    return column_;
    }

  public String getTitle()
    {
    return title_;
    }
  }
