// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.RiskNavAdapterIf, what the host calls on the plug-in.
// Fitted to driver/RiskNavAdapterImpl of 002_com (the fuller copy: it also has runInDbThread and showMessageDialogInRiskNav).
package riskenv;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.ia.PortfolioAnalysisIf;
import riskenv.risknav.AlarmCallbackException;
import riskenv.risknav.AlarmCallbackIf;
import riskenv.risknav.FrameDefinition;
import riskenv.risknav.OptionPortfolioAlarmKeyIf;
import riskenv.risknav.PortfolioAnalysisFrameIf;
import riskfeed.api.RiskPositionObserverITF;

public interface RiskNavAdapterIf {

	boolean isFeatureSupported(String feature);

	PortfolioAnalysisFrameIf createPortfolioAnalysisFrame(PortfolioAnalysisIf analysis, Object window, List<JMenu> chartMenus);

	JPanel createTpsContentPane(PortfolioAnalysisIf analysis, PortfolioAnalysisIf activePortfolio);

	void onVisibilityChanged(boolean visible);

	FrameDefinition getIndustryEditor();

	FrameDefinition getCustomBetaEditor();

	FrameDefinition getBetaScenarioEditor();

	void reportHedgeOrderCreationError(ContractID id, IaTraderIf.HedgeOrderErrorCode error, String errorType, String errorMessage);

	boolean isReadyForContractRiskChangedEvents();

	AlarmCallbackIf retrieveSubmitterAlarmCallback(OptionPortfolioAlarmKeyIf alarmKey) throws AlarmCallbackException;

	String getAppliedIbisPfDir();

	void scrapeGlobalSettings();

	void runInDbThread(Runnable runnable);

	void showMessageDialogInRiskNav(int id, String messageText, Icon icon, boolean modal, Boolean ifNotModal, Runnable onYes, Runnable onNo, JFrame parent, Icon buttonIcon);

	void showMessageDialogInRiskNav(int id, String messageAsHtml, Icon icon, boolean modal, Boolean ifNotModal, Runnable onYes, Runnable onNo, JFrame parent, JButton button);

	void showMessageDialogInRiskNav(int id, String buttonText, String messageAsHtml, Icon icon, boolean modal, Boolean ifNotModal, Runnable onYes, Runnable onNo, JFrame parent, JButton button);

	RiskPositionObserverITF getRiskPositionObserver();
}
