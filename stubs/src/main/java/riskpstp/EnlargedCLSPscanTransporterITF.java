// Stand-in for the host's price-scan transport (riskpstp): riskpstp.EnlargedCLSPscanTransporterITF, with the members the plug-in uses.
package riskpstp;

public interface EnlargedCLSPscanTransporterITF {

	public interface EnlargedCLSPscanListenerITF { }
}
