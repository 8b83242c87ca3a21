// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.IaAdapterIf, the host's services as the plug-in sees them.
// Arguments that are the plug-in's own classes are taken as Object / Component here.
package riskenv;

import java.awt.Component;
import java.awt.Window;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JPanel;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Destroyable;
import com.ib.odm.exposurefee.ExposureFeeModes;
import com.ib.risknav.beta.CalculationMethod;
import com.ib.risknav.odm.briefmargin.BriefMarginCallbackIf;
import com.ib.risknav.odm.briefmargin.MarginModes;
import com.ib.risknav.var.OnDemandVARCallbackIf;
import com.ib.risknav.var.VarRequestParams;

import odmtp.OdRiskServiceControlIf;
import riskenv.ia.CloseableTransferHandlerHolderIf;
import riskenv.ia.FormatToolsIf;
import riskenv.ia.GuiToolsIf;
import riskenv.ia.LanguageIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;
import riskenv.risknav.AlarmCallbackIf;
import riskfeed.api.AccountITF;
import riskfeed.api.RiskFeedITF;
import riskfeed.api.RiskPortfolioDescriptors.ExposureFeeMap;
import riskpstp.EnlargedCLSPscanTransporterITF;

public interface IaAdapterIf {

	/** Receives the betas the user imported from a file. */
	interface BetaImporterIf {
		void onBetaRetrieved(Map<ContractID, Double> betas);
	}

	/** Receives a beta the host computed. */
	interface BetaResultIf {
		void onBetaArrived(ContractID underlying, ContractID related, Double beta, CalculationMethod method, String errorText);
	}

	/** Lets the user pick a contract and hands it to the receiver. */
	interface ContractSelectorIf {
		void selectContract(Object source, String text, Object receiver);
	}

	enum VarScenarioType { Historical, MonteCarlo }

	/** The host's tools a contract can be opened in. */
	enum TWSTool {
		ContractDescription, ContractDetails, PriceHistory, IVViewer, IVVandTS, AtmOptionIVTermStruct, VolatilitySurface3D;

		/** The key of the tool's name in the host's texts. */
		public String getJtsStringKey() {
			return "TWSTool." + name();
		}
	}

	String getEnvironmentDirectory();

	LanguageIf getLanguage();

	GuiToolsIf getGuiTools();

	FormatToolsIf getFormatTools();

	JConQueryToolAdapterIf getJConQueryToolAdapter();

	RiskFeedITF getRiskFeed();

	IaTraderIf getTrader();

	Window getTopmostWindow();

	Properties getPscanSrvURL();

	EnlargedCLSPscanTransporterITF createEnlargedCLSPscanTransporter();

	void logMessage(String message);

	void reportFeature(String feature, String value);

	// portfolios

	void closePortfolio(PortfolioAnalysisIf analysis);

	void saveVirtualPortfolio(VirtualPortfolioIf portfolio) throws IOException;

	void openVirtualPortfolio(Window owner, String path);

	void createNewWhatIfPortfolio(Window owner);

	void writePortfolioXML(String path, PortfolioIf portfolio) throws IOException;

	void exportRealPortfolio(String path, boolean ibCleared, boolean clearedAway, boolean inTransit) throws IOException;

	void mergeQuickAndRealToWhatIf(Window owner);

	void dumpUnresolvedPositions(String portfolio, Set<ContractID> unresolved);

	CloseableTransferHandlerHolderIf getECImporter(PortfolioIf portfolio, Object actionForwarder);

	void importClipBoardContent(Object target);

	boolean isClipBoardNonEmpty();

	void copySelectedContracts(ContractID[] conids);

	// contracts

	ContractSelectorIf createContractSelector(Object owner);

	ContractSelectorIf createContractSelector(Object owner, String key);

	ContractSelectorIf createReferenceContractSelector(Object owner);

	void showContractDescription(ContractID conid);

	void showContractDescription(String description);

	void showContractDetails(ContractID conid);

	void showContractDetails(String description);

	void showTwsTool(TWSTool tool, ContractID conid);

	void showTwsTool(TWSTool tool, String comboName);

	boolean isTwsToolEnabled(TWSTool tool, ContractID conid);

	/** Answers through the callback whether the tool can be opened for the combo. */
	void isTwsToolEnabled(TWSTool tool, String comboName, Consumer<Boolean> callback);

	JPanel createMultipleAcctSelectionPanel();

	// betas

	void setBetaCalculationMethod(CalculationMethod method);

	void importManualBetaFromCsv(Component owner, BetaImporterIf callback);

	void exportManualBetaToCsv(Object owner, Map<ContractID, Double> betas, ContractID reference);

	// on-demand services

	String showOnDemandMargin(PortfolioIf portfolio);

	OdRiskServiceControlIf showOnDemandMargin(PortfolioIf portfolio, Consumer<String> onReport);

	String showOnDemandStkLendingYield(PortfolioIf portfolio);

	OdRiskServiceControlIf showOnDemandStkLendingYield(PortfolioIf portfolio, Consumer<Object> onReport);

	OdRiskServiceControlIf getOnDemandBriefMargin(PortfolioIf portfolio, BriefMarginCallbackIf callback);

	OdRiskServiceControlIf getOnDemandVARReport(PortfolioIf portfolio, VarRequestParams params, OnDemandVARCallbackIf callback);

	OdRiskServiceControlIf getOnDemandMarginSensitivity(PortfolioIf portfolio, Double varyBy, Map<ContractID, Double> conidVariation, Map<?, ?> conidsByGroup, Consumer<String> onReport);

	void getOnDemandExposureFee(PortfolioIf portfolio, int requestId, boolean details, Consumer<Object> onReport);

	Map<AccountITF, ExposureFeeMap> getOnDemandExposureFeeMap(PortfolioIf portfolio);

	Destroyable subscribeChargedExposureFee(Consumer<Map<AccountITF, ExposureFeeMap>> listener);

	boolean isExposureFeeAffectedUser();

	void openExposureFeeReport();

	void getExposureFeeModes(Consumer<ExposureFeeModes> listener);

	MarginModes getMarginModes(Consumer<MarginModes> listener);

	MarginModes getOrRequestMarginModes(Consumer<MarginModes> listener);

	void openSSOAuthenticatedWebPage(String page, String args);

	void openUrlInBrowser(String url);

	// messages

	void displayMessage(int messageId, Window owner, Runnable onYes, Runnable onNo, boolean modal);

	void saveMessageDefaultToGlobalConfig(int messageId, Boolean value);

	boolean showPromptRemoveColumn(String column);

	void showRiskNavAlarmDescription();

	boolean confirmRiskNavDeleteOptionPortfolioQuery();

	boolean confirmOptionPfWithExistingOrderOfAlarm();

	boolean confirmOrderWithExistingOptionPfOfAlarm();

	/** Opens the host's option-portfolio-query editor for the alarm; the query is handed back through the alarm. */
	void editOptionPortfolioQuery(AlarmCallbackIf alarm);

	/** Opens the host's order editor for the alarm's single order; the order is handed back through the alarm. */
	void editSingleOrder(AlarmCallbackIf alarm);
}
