// Stand-in for the host's price-scan transport (riskpstp): riskpstp.DynPsConstants, with the members the plug-in uses.
package riskpstp;

public class DynPsConstants {

	public enum PscanEncode { }

	public enum VolatilityScenario { Uncoordinated, CoordinatedScenario, CoordinatedScenario2, ClsCoordinatedScenario }
}
