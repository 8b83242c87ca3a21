// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.risknav.AlarmCallbackException.
package riskenv.risknav;

public class AlarmCallbackException extends Exception {

	private static final long serialVersionUID = 1L;

	public AlarmCallbackException(String message) {
		super(message);
	}

	public AlarmCallbackException(String message, Throwable cause) {
		super(message, cause);
	}
}
