package com.solvirix.riskNav.view.legend;

/**
 * Real, what-if and secondary series, each with an OSA version.
 */
public enum PriceDataSet$PlotType
{
  PrimaryReal, 
  PrimaryWhatIf, 
  Secondary, 
  PrimaryRealOsa, 
  PrimaryWhatIfOsa, 
  SecondaryOsa
}
