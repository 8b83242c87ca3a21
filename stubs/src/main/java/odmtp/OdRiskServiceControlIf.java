// Stand-in for the host's on-demand risk service transport (odmtp): odmtp.OdRiskServiceControlIf, with the members the plug-in uses.
package odmtp;

public interface OdRiskServiceControlIf {
}
