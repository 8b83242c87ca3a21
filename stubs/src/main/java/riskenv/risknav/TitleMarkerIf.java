// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.risknav.TitleMarkerIf, marks a window title when its portfolio is edited.
package riskenv.risknav;

public interface TitleMarkerIf {

	boolean isPortfolioEdited();

	void markPositionEdited();

	void clearPositionEdited();
}
