// Stand-in for the host's price-scan transport (riskpstp): riskpstp.PscanTransporterITF, with the members the plug-in uses.
package riskpstp;

public interface PscanTransporterITF {

	public class DomainRangeSpec { }
}
