// Stand-in for the host's risk feed API: riskfeed.api.CustomScenarioITF, a user scenario the feed computes risk for.
package riskfeed.api;

import java.util.Set;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;

public interface CustomScenarioITF {

	String getScenarioId();

	Expiry getModelDate();

	ProductPortfolioITF.ProductCategory getProductCategory();

	Set<ContractID> getUnderlyingConids();

	Set<Expiry> getOptionExpiries(ContractID conid);

	ScenarioScalar getUnderlyingPriceForConid(ContractID conid);

	ScenarioScalar getOptionVolatilityForExpiry(ContractID conid, Expiry expiry);

	ScenarioScalar getExercisePriceForConid(ContractID conid, Expiry expiry);

	Double getCustomPriceChangeRange();

	boolean withOptionPrice();
}
