package com.solvirix.riskNav.mondrian;

import ji18n.RiskNavLanguage;

public enum SchemaProcessor$BondCountry
{
  /**
   * Each constant pairs a column name with a title looked up once when the enum loads.
   */
  Registration("COUNTRY", RiskNavLanguage.getInstance().translate(
      "RiskNav.BondCountry.Registration")), Issuer("ISSUERCOUNTRY", RiskNavLanguage.getInstance().translate(
          "RiskNav.BondCountry.Issuer")), Parent("PARENTCOUNTRY", RiskNavLanguage.getInstance().translate(
              "RiskNav.BondCountry.Parent")), UltimateParent("ULTPARCOUNTRY", RiskNavLanguage.d()
                  .a("RiskNav.BondCountry.UltimateParent"));

  private final String column_;
  private final String title_;

  /**
   * column is a database column name; title is the display text.
   */
  private SchemaProcessor$BondCountry(String column, String title)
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
