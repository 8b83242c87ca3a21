// Stand-in for the host's risk-navigator payloads: com.ib.risknav.var.ExpectedShortfall, the mean loss past the VaR.
package com.ib.risknav.var;

import java.math.BigDecimal;

public class ExpectedShortfall {

	private final BigDecimal avgPnl;
	private final BigDecimal avgValue;

	public ExpectedShortfall(BigDecimal avgPnl, BigDecimal avgValue) {
		this.avgPnl = avgPnl;
		this.avgValue = avgValue;
	}

	public BigDecimal getAvgPnl() {
		return avgPnl;
	}

	public BigDecimal getAvgValue() {
		return avgValue;
	}
}
