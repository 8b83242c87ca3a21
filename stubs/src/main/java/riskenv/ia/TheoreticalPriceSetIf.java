// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.TheoreticalPriceSetIf, the price scans of one contract.
package riskenv.ia;

import com.ib.jolt.ref.Volatility;
import com.ib.jolt.ref.contract.ContractID;

public interface TheoreticalPriceSetIf {

	TheoreticalPriceSet.UnderDomainType undDomainType();

	TheoreticalPriceSet.BasePriceType getBasePriceType();

	ContractID getConid();

	ContractID getUnderlyingConid();

	Volatility getVolatility();

	boolean isDerivativeTPS();

	boolean hasValidUndConid();

	long getTimeStamp();

	boolean isPriceBasedVolatility();

	boolean hasValidScan(PriceScanIf.PriceScanType type);

	PriceScanIf getPriceScan(PriceScanIf.PriceScanType type);

	double getUnderlyingMidPrice();

	double getMarkedMarketValue();
}
