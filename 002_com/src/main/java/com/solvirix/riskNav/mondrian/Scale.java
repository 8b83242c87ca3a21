/*
 * Lists the scales a value can be shown in, each with its factor as text, a display name and a
 * numeric divider. The unit, thousand and million names are translated at enum initialisation,
 * while the fractional scales use fixed exponent labels.
 */
package com.solvirix.riskNav.mondrian;

import ji18n.RiskNavLanguage;

public enum Scale
  {
  Se4("0.0001", "xE-4", 0.0001),
  Se3("0.001", "xE-3", 0.001),
  Se2("0.01", "xE-2", 0.01),
  Se1("0.1", "xE-1", 0.1),
  S1("1", RiskNavLanguage.getInstance().translate("RiskNav.Units"), 1D),
  S2("1000", RiskNavLanguage.getInstance().translate("RiskNav.Thousands"), 1000D),
  S3("1000000", RiskNavLanguage.getInstance().translate("RiskNav.Millions"), 1000000D);

  private Scale(String scale, String name, double divider)
    {
    scale_ = scale;
    name_ = name;
    divider_ = divider;
    }

  public String getScale()
    {
    return scale_;
    }

  public String getName()
    {
    return name_;
    }

  public double getDivider()
    {
    return divider_;
    }

  @Override
  public String toString()
    {
    return name_;
    }

  private final String scale_;
  private final String name_;
  private final double divider_;
  }
