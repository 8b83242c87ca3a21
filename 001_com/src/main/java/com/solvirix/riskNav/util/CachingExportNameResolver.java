/*
 * Memoizes labels per pair of measure and aggregation method and calls generator.createLabel only
 * on the first request for each pair. clear() empties the map, so later requests generate the
 * labels again.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.util.HashMap;
import java.util.Map;

/** Cache responsible object. */
class CachingExportNameResolver implements RiskMeasureLabeler {
	private final AggregationParser generator;
	private final Map<ExportNameCacheKey, String> cache = new HashMap<ExportNameCacheKey, String>();
	
	
	public CachingExportNameResolver(AggregationParser generator) {
		super();
		this.generator = generator;
	}


	/**
	 * Both parts of the key come from the same string, through RiskMeasure.getRiskMeasure and
	 * AggregationParser.parseAggregationMethod.
	 */
	public String resolveName( String riskMeasure) {
		return getMeasureLabel( RiskMeasure.getRiskMeasure( riskMeasure), AggregationParser.parseAggregationMethod( riskMeasure));
	}



	@Override
	public String getMeasureLabel(RiskMeasure rm,
			GreekAggregationMethod aggregationMeth) {
		ExportNameCacheKey key = new ExportNameCacheKey( rm, aggregationMeth);
		//--security check for null
		String name = cache.get( key);
		// The containsKey check tells a cached null label apart from a missing entry, so a
		// generator that returns null is still called only once per key.
		if( name == null 
			&& !cache.containsKey( key)
		) {
			name = generator.createLabel( rm, aggregationMeth);
			cache.put( key, name);
		}
		return name;
	}
	
	/**
	 * Clears the cache.
	 */
	@Override
	public void clear() {
		cache.clear();
	}

}
