// Stand-in for the host's on-demand risk service transport (odmtp): odmtp.OdRiskServiceControlIf, the handle of a running request.
package odmtp;

import com.ib.jolt.util.Destroyable;

public interface OdRiskServiceControlIf extends Destroyable {

	void cancelRequest();

	/** A destroyed handle stops its request. */
	@Override
	default void destroy() {
		cancelRequest();
	}
}
