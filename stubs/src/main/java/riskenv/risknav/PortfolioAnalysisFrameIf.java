// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.risknav.PortfolioAnalysisFrameIf, a portfolio window of the plug-in.
// Fitted to PortfolioAnalysisFrame of 002_com.
package riskenv.risknav;

import java.util.function.Consumer;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;

import riskenv.ia.PortfolioAnalysisIf;

public interface PortfolioAnalysisFrameIf extends TitleMarkerIf {

	PortfolioAnalysisIf getAnalysis();

	void scrapeSettings();

	void applySettings();

	int doSaveAsPortfolio();

	int doSavePortfolio();

	boolean isWhatifCloseable();

	void doClosePortfolio(String portfolio);

	void doClosePortfolio(String portfolio, Runnable onFinish);

	void enableDragAndDrop(boolean enabled);

	FrameDefinition getFrameDefinition(Consumer<ContractID> orderCallback);

	void drillDown(Currency... currencies);

	void drillDown(int... ids);

	void setTitleMarkerCallback(TitleMarkerIf marker);
}
