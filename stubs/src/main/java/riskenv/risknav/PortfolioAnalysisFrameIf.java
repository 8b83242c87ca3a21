// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.risknav.PortfolioAnalysisFrameIf, a portfolio window of the plug-in.
// Fitted to PortfolioFrame of 001_com (the copy that is built).
package riskenv.risknav;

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

	FrameDefinition getFrameDefinition();

	void drillDown(Currency... currencies);

	void drillDown(int... ids);

	void setTitleMarkerCallback(TitleMarkerIf marker);

	/** The host names the window (its portfolio) before it puts it in a frame. */
	void setInnerTitle(String title);
}
