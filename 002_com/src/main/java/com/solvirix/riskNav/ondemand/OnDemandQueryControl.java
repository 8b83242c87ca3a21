package com.solvirix.riskNav.ondemand;

/**
 * Holds only the nested State enum of an on-demand query.
 */
public class OnDemandQueryControl
{
	/** State of an on-demand query. */
	public enum State {
	  /** The query is waiting. */
	  Waiting,
	  /** A blocking query is in progress. */
	  InBlockinQuery,
	  /** The query has completed. */
	  Done,
	  /** The query failed. */
	  Failed,
	  /** The query has been canceled. */
	  Canceled
	}
}
