// Stand-in for the host's price-scan aggregation library (psagg): psagg.ContractParameterIf, the contract data aggregation needs.
package psagg;

import java.math.BigDecimal;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;

public interface ContractParameterIf {

	enum Right { Call, Put }

	ContractID getConid();

	Currency getCurrency();

	BigDecimal getStrike();

	double getMultiplier();

	Expiry getExpiry();

	Right getRight();

	ContractID getUnderlyingConid();

	Contract.AssetType getAssetType();

	double getCorrelation();

	double getBeta(ContractID conid);

	ContractParameterIf getGenericUltimateUnderlying();

	boolean hasEconomicValueRule();
}
