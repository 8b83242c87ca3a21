package com.solvirix.riskNav.driver;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.rdbms.CountryCodeManager;
import com.solvirix.riskNav.db.rdbms.EquityCountryManager;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.view.menu.ReferenceContractOption;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import ji18n.RiskNavLanguage;

import riskenv.IaAdapterIf;

/** Loads and stores reference data from other resources for use by the internationalized UI
 * This data includes country, state, and region names.
 *
 */

public class ReferenceDataProvider {

  private static final String REFERENCE_CONTRACTS_PATH = "com/ib/risknav/resources/referencecontracts.properties";

  // singleton class
  private static final ReferenceDataProvider instance = new ReferenceDataProvider();

  /**
   * These three caches are filled lazily under the instance lock; after loading they stay
   * non-null, even when the file could not be read.
   */
  private Properties stateNames = null;
  private Properties countryNames = null;
  private RegionNames regionNames = null;
  private AtomicReference<CountryCodeManager> rdbmsStore = new AtomicReference<CountryCodeManager>();
  private AtomicReference<EquityCountryManager> equityCountries = new AtomicReference<EquityCountryManager>();

  /** Encapsulation of singleton pattern */
  public static ReferenceDataProvider getInstance() {
    return instance;
  }

  // ctor hidden
  private ReferenceDataProvider() {

  }

  public String getStateName(String code) {
    Properties stateProperties = getStateProperties();
    return lookupName(code, stateProperties);
  }

  public String getCountryName(String code) {
    Properties countryProperties = getCountryProperties();
    return lookupName(code, countryProperties);
  }

  public int getRegionId(String name) {
    if (name == null) {
      return 0;
    }
    // A null name short-circuits to 0, the same value an unknown region yields.
    return getRegions().getRegionId(name);
  }

  public String getRegionName(Integer regionCode) {
    return getRegions().getRegionName(regionCode);
  }

  private String lookupName(String code, Properties props) {
    // an unknown code is returned as is, except "XX" which becomes empty
    String property = props.getProperty(code);
    String retval = code;
    if(property == null){
      // For example, an unknown "DE" comes back as "DE", but "XX" comes back as "".
      if ("XX".equals(code)) {
        retval = "";
      }
    }
    else{
      retval = RiskNavLanguage.getInstance().translate(property);
    }
    return retval;
  }

  /**
   * Load and parse reference contract data from a properties file in our Jar's resource path.
   * @return the parsed options, or an empty list if the file is missing or cannot be read
   */
  public List<ReferenceContractOption> loadReferenceContracts() {
    Properties properties = new Properties();
    InputStream fis = null;
    try {
      // The resource is resolved through the class loader of IaAdapterIf, not this class.
      fis = IaAdapterIf.class.getClassLoader().getResourceAsStream(REFERENCE_CONTRACTS_PATH);
      if (fis == null) {
        // file could not be found
        LogWriter.Warn(this, "Missing property file " + REFERENCE_CONTRACTS_PATH);
        return Collections.emptyList();
      }
      properties.load(fis);
      return parseReferenceContracts(properties);
    } catch(IOException x) {
      // don't want to crash because of this
      LogWriter.Warn(this, "problem with loading reference contracts from properties file", x);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch(IOException x) {
          LogWriter.Warn(this, x);
        }
      }
    }
    // Reached only after an IOException; a missing file has already returned above.
    return Collections.emptyList();
  }

  /** Return the shared CountryCodeManager. It is created lazily. */
  public CountryCodeManager getRdbmsStore() {
    if (rdbmsStore.get() == null) {
      // compareAndSet keeps the first manager stored; a second thread's instance may be created
      // but is dropped, so every caller gets the same one.
      rdbmsStore.compareAndSet(null, new CountryCodeManager());
    }
    return rdbmsStore.get();
  }

  /** Return the shared store of the equities' countries. It is created lazily. */
  public EquityCountryManager getDbCache() {
    if (equityCountries.get() == null) {
      equityCountries.compareAndSet(null, new EquityCountryManager());
    }
    return equityCountries.get();
  }

  public List<ReferenceContractOption> getReferenceContracts() {
    return loadReferenceContracts();
  }

  public Set<Object> getRegionNames() {
    return getRegionPropertyKeys();
  }

  // package private
  List<ReferenceContractOption> parseReferenceContracts(Properties props) {
    List<ReferenceContractOption> result = new ArrayList<ReferenceContractOption>();
    for(String key : props.stringPropertyNames()) {
      // Every key must be an integer, and a non-numeric key throws NumberFormatException. A
      // non-negative key is a contract id; a negative key marks a separator.
      int conid = Integer.parseInt(key);
      if (conid >= 0) {
        // this is a contract
        ContractID cid = ContractID.valueOf(key);
        String value = props.getProperty(key);
        // The value is "group;labelKey". A value without ';' makes vals[1] throw, and a
        // non-numeric group throws NumberFormatException.
        String[] vals = value.split(";", 2);  // pick up group, label
        Integer group = Integer.parseInt(vals[0]);
        String lblKey = vals[1];
        String label = RiskNavLanguage.getInstance().translate(lblKey);
        Underlying und = new Underlying(cid, label);
        result.add(ReferenceContractOption.fromModelAt(group, und));
      } else {
        // this is a separator
        String value = props.getProperty(key);
        String[] vals = value.split(";", 2);  // pick up group, label
        Integer group = Integer.parseInt(vals[0]);
        String lblKey = vals[1];
        String label = RiskNavLanguage.getInstance().translate(lblKey);
        result.add(ReferenceContractOption.fromLabel(group, label));
      }
    }
    // The order comes from ReferenceContractOption's natural ordering, not from the file, because
    // property iteration order is undefined.
    Collections.sort(result);
    return result;
  }

  private synchronized Properties getStateProperties() {
    if (stateNames == null) {
      stateNames = readProperties("state.properties", "Can't import state names");
    }
    return stateNames;
  }

  private synchronized Properties getCountryProperties() {
    if (countryNames == null) {
      countryNames = readProperties("country.properties", "Can't import country names");
    }
    return countryNames;
  }

  private synchronized RegionNames getRegions() {
    if (regionNames == null) {
      RegionNames rn = new RegionNames(null);
      rn.loadRegionProperties();
      this.regionNames = rn;
    }
    return this.regionNames;
  }

  private static Properties readProperties(final String fileName, final String errorMessage) {
    Properties p = new Properties();
    InputStream is = null;
    try {
      is = ReferenceDataProvider.class.getClassLoader().getResourceAsStream(fileName);
      // A missing resource gives a null stream; it is logged and an empty Properties object is
      // returned and then cached.
      if (is == null) {
        throw new FileNotFoundException(fileName);
      }
      p.load(is);
      is.close();
    }
    catch (FileNotFoundException x) {
      LogWriter.Info(ReferenceDataProvider.class, errorMessage, x);
    }
    catch (IOException x) {
      LogWriter.Info(ReferenceDataProvider.class, errorMessage, x);
    } finally {
      Destroyables.silentClose(is);
    }

    return p;
  }

  public Set<Object> getRegionPropertyKeys() {
    // The returned set is read-only, but it reflects the live properties.
    return Collections.unmodifiableSet(RegionNames.getProperties(getRegions()).keySet());
  }

  /** package private access to readProperties */
  static Properties loadProperties(String name, String msg) {
    return readProperties(name, msg);
  }
}
