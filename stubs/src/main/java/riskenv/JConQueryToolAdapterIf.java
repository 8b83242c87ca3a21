// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.JConQueryToolAdapterIf, the host's account and contract query tool and the user's settings kept by the host.
package riskenv;

import java.util.Map;

import com.ib.jolt.ref.contract.Contract;
import com.ib.risknav.beta.CalculationMethod;

import riskfeed.api.AccountITF;

public interface JConQueryToolAdapterIf {

	/** Receives the label of a contract. */
	interface LabelRetrieverIf {
		void onLabelReady(int conid, String label);
	}

	/** The account the user works in. */
	AccountITF getCurrentAccount();

	/** The label of a contract the host knows, or null. */
	String getLabel(int conid);

	/** Looks the label of a contract up and hands it to the retriever. */
	void getLabelAsynchronously(int conid, LabelRetrieverIf retriever);

	/** The user's currencies to choose a base currency from. */
	String[] getAvailableUserCurrencies();

	/** The usual order size per asset type. */
	Map<Contract.AssetType, Integer> getDefaultOrderSizes();

	boolean isIBIS();

	boolean isMultiClearedAccount();

	/** Whether the what-if portfolio was cloned from the real one (1) or not (0). */
	int clonedRealPf();

	void clonedRealPf(int cloned);

	// the saved report layouts (XML) and beta settings

	String analyticsSettingReport1();

	void analyticsSettingReport1(String xml);

	String analyticsSettingReport2();

	void analyticsSettingReport2(String xml);

	String analyticsSettingReport3();

	void analyticsSettingReport3(String xml);

	CalculationMethod analyticsSettingBetaCalculationParams();
}
