// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.PortfolioAnalysisIf, the host's analysis of one portfolio.
package riskenv.ia;

public interface PortfolioAnalysisIf {

	PortfolioIf getPortfolio();

	void setConfidenceIndex(int index);

	void setModelCalculationActivated(boolean activated);
}
