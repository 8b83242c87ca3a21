/*
 * Holds a single order rebuilt from its conid@exchange|params text, returning each parsed part
 * through the SingleOrderIf getters.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.risknav.SingleOrderIf;

final class SerializedSingleOrder implements SingleOrderIf {
	final String serializedParams;
	final String exchange;
	final ContractID conid;
	final String rawString;
	SerializedSingleOrder(String serializedParams, String exchange, ContractID conid, String rawString) {
		this.serializedParams = serializedParams;
		this.exchange = exchange;
		this.conid = conid;
		this.rawString = rawString;
	}
	@Override
	public String getSerializedOrderParams() { return serializedParams; }
	@Override
	public String getExchange() { return exchange; }
	@Override
	public ContractID getConid() { return conid; }
	/**
	 * Returns the full text the order was parsed from, not a rebuilt string.
	 */
	@Override
	public String toString() { return rawString; }
}
