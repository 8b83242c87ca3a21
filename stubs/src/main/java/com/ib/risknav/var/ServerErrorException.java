// Stand-in for the host's risk-navigator payloads: com.ib.risknav.var.ServerErrorException, an error answer of an on-demand server.
package com.ib.risknav.var;

public class ServerErrorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServerErrorException(String message) {
		super(message);
	}
}
