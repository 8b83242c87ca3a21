// Stand-in for the host's price-scan transport (riskpstp): riskpstp.EnlargedCLSPscanTransporterITF, asks the price-scan server for wider scans.
package riskpstp;

import java.util.Map;
import java.util.Set;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.ia.TheoreticalPriceSet;

public interface EnlargedCLSPscanTransporterITF {

	/** Told the scans the server sent. */
	interface EnlargedCLSPscanListenerITF {
		void onEnlargedCLSPscanReady(double maxRequestedSize, TheoreticalPriceSet... priceSets);
	}

	/** Asks for scans of the contracts under each underlying, over moves up to maxRequestedSize (a fraction). */
	void requestEnlargedCLSPScan(EnlargedCLSPscanListenerITF listener, double maxRequestedSize, Map<ContractID, Set<ContractID>> contractsByUnderlying);
}
