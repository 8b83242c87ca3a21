package com.solvirix.riskNav.riskpstp;

public interface SimplifiedPscanRequester$ClientIf {

	/**
	 * Codes are distinct powers of two, so they can be combined as bit flags; 0 means no error.
	 */
	int PARSING_ERROR_CODE_OK = 0;
	int PARSING_ERROR_CODE_MISSING_CONTENT = 2;
	int PARSING_ERROR_CODE_EMPTY_COMMAND_LIST = 4;
	int PARSING_ERROR_CODE_CORRUPTED_OR_UNKNOWN_CONTENT = 8;
	int PARSING_ERROR_CODE_ID_MISMATCH = 16;
	
	/**
	 * Gets notified if the client received a TPS from the server
	 * @param xml the tps in xml representation
	 */
	void onTpsArrived(String xml);

	/**
	 * Gets notified if the client received a TPS which has been rejected
	 * @param xml the tps in xml representation
	 * @param rejectMsg the reject message
	 */
	void onTpsRejected(String xml, String rejectMsg);

	/**
	 * Gets notified on every HTTP response
	 * @param sessionId the request session Message ID
	 * @param code the HTTP code
	 */
	void onHttpResponse(String sessionId, int code);

	/** Gets notified when a request starts */
	void onRequestStart(String sessionId);

	/**
	 * Called when the response has no content, matching PARSING_ERROR_CODE_MISSING_CONTENT.
	 */
	void onMissingContent(String sessionId);

	/**
	 * Called when the content cannot be parsed, matching
	 * PARSING_ERROR_CODE_CORRUPTED_OR_UNKNOWN_CONTENT.
	 */
	void onCorruptedContent(String sessionId);

	/**
	 * User or seq. are not correct, or mismatch
	 */
	void onInvalidUsrOrSeqContent(String sessionId);

	/** Gets notified on every request sent to the server */
	void onRequestSent(String sessionId, long sendingTime);

	/**
	 * Gets notified on an IOException
	 */
	void onIOException(String sessionId);

	/** 
	 * Receives the current request statistics
	 * @param respCount previous results count
	 * @param pendingCnt current pending requests
	 * @param duration total duration in millis up to this stage
	 * @param excepCount previous exception count
	 * @param httpErrorCode the http response code
	 * @param parserErrorCode see <code>PARSING_ERROR_CODE_</code> constants
	 */
	void logStatistics(String hostUrl, String usr, long minServicetime, long maxServicetime, long avgServicetime, 
			long respCount, long pendingCnt, long duration, long excepCount, int httpErrorCode, int parserErrorCode,
			String argIdent, String element);
}
