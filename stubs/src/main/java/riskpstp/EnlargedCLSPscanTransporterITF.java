// Stand-in for the host's price-scan transport (riskpstp): riskpstp.EnlargedCLSPscanTransporterITF, asks the price-scan server for wider scans.
package riskpstp;

import riskenv.ia.TheoreticalPriceSet;

public interface EnlargedCLSPscanTransporterITF {

	/** Told the scans the server sent. */
	interface EnlargedCLSPscanListenerITF {
		void onEnlargedCLSPscanReady(double maxRequestedSize, TheoreticalPriceSet... priceSets);
	}
}
