// Stand-in for the host's price-scan aggregation library (psagg): psagg.TPSManagerIf, the portfolio side of an aggregation: currency, costs and values of positions.
// Values come under two names (getPositionValue / positionValue); the second defaults to the first.
package psagg;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;

import riskpstp.PscanTransporterITF;

public interface TPSManagerIf<P extends PositionIf> {

	String getPortfolioName();

	Currency getBaseCurrency();

	ContractID getReferenceContractID();

	boolean isDynamic();

	String getScenarioForConid(ContractID conid);

	/** Units of the base currency for one unit of currency. */
	double getConversionRate(Currency currency);

	double getConversionRate(ContractID conid, Currency currency);

	PscanTransporterITF.DomainRangeSpec getDomainRangeSpec();

	double getPositionCost(P position);

	default Double getPositionValue(P position) {
		return null;
	}

	default Double getPositionModelValue(P position) {
		return null;
	}

	default double positionValue(P position) {
		Double v = getPositionValue(position);
		return v == null ? Double.NaN : v;
	}

	default double positionModelValue(P position) {
		Double v = getPositionModelValue(position);
		return v == null ? Double.NaN : v;
	}
}
