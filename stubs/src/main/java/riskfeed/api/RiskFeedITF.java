// Stand-in for the host's risk feed API: riskfeed.api.RiskFeedITF, the feed of positions and risk for the portfolios the plug-in shows.
package riskfeed.api;

import java.util.List;
import java.util.Set;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.risknav.pfanalytics.PortfolioAnalyticsRequest;

public interface RiskFeedITF {

	void start();

	void stop();

	boolean isStarted();

	void addRiskPositionObserver(RiskPositionObserverITF observer);

	void removeRiskPositionObserver(RiskPositionObserverITF observer);

	List<RiskPositionITF> getRiskPosition(ContractID id);

	void suspendPortfolio(String portfolio);

	void resumePortfolio(String portfolio);

	void subscribeGlobalRiskMeasures(String portfolio);

	void unsubscribeGlobalRiskMeasures(String portfolio);

	void subscribeOSA(String portfolio, CustomScenarioITF scenario, Set<ContractID> positions, boolean multi, long hash) throws IllegalScenarioException;

	void unsubscribeOSA(String modelId);

	Double[] getBaseRefConfidence();

	Double[] getConfidence(ContractID conid);

	void resetScanTimeStamp(String portfolio, long timeStamp);

	void debug(String portfolio, char onOff);

	void setBaseCurrency(String portfolio, Currency currency);

	void setCash(String portfolio, Currency currency, double amount);

	void addCash(AccountITF account, String portfolio, Currency currency, double amount);

	void setReferenceContractID(String portfolio, ContractID conid);

	void resolveContract(String portfolio, ContractID conid);

	void requestPortfolioAnalyticsData(PortfolioAnalyticsRequest.Builder request);

	void onFeatureTagsChanged();
}
