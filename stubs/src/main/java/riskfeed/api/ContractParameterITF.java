// Stand-in for the host's risk feed API: riskfeed.api.ContractParameterITF, the static data of a contract.
package riskfeed.api;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;

public interface ContractParameterITF extends ExtendedAttributes {

	ContractID getConid();

	Contract.AssetType getAssetType();

	String getLabel();

	ProductPortfolioITF.ProductCategory getProductCategory();

	boolean isDerivative();

	ContractParameterITF getUnderlying();

	ContractParameterITF getGenericUltimateUnderlying();
}
