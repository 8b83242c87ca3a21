/*
 * Caches region lookups built from regions.properties in two concurrent maps, one keyed by name
 * and one by id. loadRegionProperties must run before getRegionId, because loadRegion reads the
 * properties object directly. An id is only known after its name was looked up; otherwise an
 * unknown placeholder is cached.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.rdbms.CountryRegion;

import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class RegionNames {

  private final ConcurrentMap<String, CountryRegion> regionsByName = new java.util.concurrent.ConcurrentHashMap<String, CountryRegion>();
  private final ConcurrentMap<Integer, CountryRegion> regionsById = new java.util.concurrent.ConcurrentHashMap<Integer, CountryRegion>();

  private Properties properties;

  private RegionNames() {
  }

  public void loadRegionProperties() {
    this.properties = ReferenceDataProvider.loadProperties("regions.properties", "Can't import region names");
  }

  public int getRegionId(String region) {
    loadRegion(region);
    CountryRegion cc = regionsByName.get(region);
    if (cc == null) {
      // 0 signals no region. In practice loadRegion always stores an entry, so this only guards
      // against a missing one.
      return 0; // invalid
    }
    return cc.getRegionCode();
  }

  public String getRegionName(Integer id) {
    if (!this.regionsById.containsKey(id)) {
      LogWriter.Warn(this, "Cannot retrieve region for " + id);
      // putIfAbsent keeps an entry that another thread added after the check, so the get below
      // never sees null.
      this.regionsById.putIfAbsent(id, CountryRegion.unknown());
    }
    return this.regionsById.get(id).getRegion();
  }
  
  private void loadRegion(String region) {
    if (this.regionsByName.containsKey(region)) {
      // we have already loaded this.
      return;
    }

    // if not found in the table, we return unknown
    java.lang.Object obj = this.properties.get(region);
    // Names absent from the properties are cached as unknown, so repeated misses are not looked up
    // again.
    CountryRegion cc = (obj == null) ?
                       CountryRegion.unknown() :
                       CountryRegion.parse(region, obj.toString());
    this.regionsByName.put(region, cc);
    this.regionsById.put(cc.getRegionCode(), cc);
  }

  /**
   * Package-level entry point to the private constructor. The tag is not read, so null is
   * accepted.
   */
  RegionNames(ConstructorAccessTag tag) {
    this();
  }

  static Properties getProperties(RegionNames rn) {
    return rn.properties;
  }
}
