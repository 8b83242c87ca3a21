// Stand-in for the host's on-demand risk service transport (odmtp): odmtp.OdRiskServiceControlIf, the handle of a running request.
package odmtp;

public interface OdRiskServiceControlIf {

	void cancelRequest();
}
