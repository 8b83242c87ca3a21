// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.ExcludedPositionsIf, the positions a what-if portfolio leaves out.
package riskenv.ia;

public interface ExcludedPositionsIf {
}
