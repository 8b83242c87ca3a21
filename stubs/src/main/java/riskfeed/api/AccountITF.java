// Stand-in for the host's risk feed API: riskfeed.api.AccountITF, an account a position belongs to.
package riskfeed.api;

public interface AccountITF {

	String account();

	String displayName();

	/** Orders may be sent for this account from the plug-in. */
	boolean allowClientTrading();
}
