// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.PortfolioIf, a portfolio of the host (real or what-if).
package riskenv.ia;

public interface PortfolioIf {

	String getName();

	boolean isReal();

	boolean isAccountSpecific();
}
