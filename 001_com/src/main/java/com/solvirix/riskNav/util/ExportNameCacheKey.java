/*
 * A value key that pairs a RiskMeasure with a GreekAggregationMethod. Both equals and hashCode use
 * both fields through null-tolerant helpers, so equal pairs find the same map entry.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.Objects;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

class ExportNameCacheKey {
	private final RiskMeasure measure;
	private final GreekAggregationMethod method;
	
	
	public ExportNameCacheKey( RiskMeasure rm, GreekAggregationMethod agg) {
		measure = rm;
		method = agg;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if( obj == null) {
			return false;
		}
		if( obj == this) {
			return true;
		}
		// The exact class is compared rather than using instanceof, so an instance of a subclass
		// never equals this one.
		if( this.getClass() == obj.getClass()) {
			ExportNameCacheKey other = (ExportNameCacheKey) obj;
			return Objects.equals( measure, other.measure)
					&& Objects.equals( method, other.method);
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return Objects.hash( measure, method);
	}

}
