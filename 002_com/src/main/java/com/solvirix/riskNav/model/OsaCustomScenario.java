package com.solvirix.riskNav.model;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

import riskfeed.api.CustomScenarioITF;
import riskfeed.api.ProductPortfolioITF;
import riskfeed.api.ProductPortfolioITF.ProductCategory;
import riskfeed.api.ScenarioScalar;
import riskfeed.api.ScenarioScalar.ScenarioType;

import riskpstp.DynPsConstants;
import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * A custom scenario: an id, a model date and the scalars applied to underlying prices,
 * option volatilities and exercise prices.
 */
public class OsaCustomScenario implements CustomScenarioITF
{
  /**
   * Set once in the constructor; copyWithId passes it to the copy unchanged.
   */
  private final OsaType osaType;
  private final String scenarioId;
  private final Map<ContractID, ScenarioScalar> underlyingPrices;
  /**
   * Outer key is a contract, INVALID_CONID holding the generic values; inner key is the expiry as
   * yyyyMMdd, so two Expiry objects with the same day share one entry.
   */
  private final Map<ContractID, Map<String, ScenarioScalar>> optionVolatilities;
  private final Map<ContractID, Map<String, ScenarioScalar>> exercisePrices;
  /**
   * Only the describe output dereferences it, so a null date set through setModelDate fails there
   * and nowhere else.
   */
  private Expiry modelDate = null;
  private final RiskNavConstants.TabCategory category;
  private final DynPsConstants.VolatilityScenario volatilityScenario;
  private Double customPriceChangeRange;


  public OsaCustomScenario(OsaType type, String id, RiskNavConstants.TabCategory category,
      Double customPriceChangeRange) {
    this(type, id, category, customPriceChangeRange, null);
  }

  public OsaCustomScenario(OsaType type, String id, RiskNavConstants.TabCategory category, 
      Double customPriceChangeRange, DynPsConstants.VolatilityScenario volScenario) {
    // Without an explicit model date the scenario starts at the Directory base date.
    this(type, id, category, Directory.getInstance().getBaseDate(), customPriceChangeRange, volScenario);
  }
  

  public OsaCustomScenario(OsaType type, String id, RiskNavConstants.TabCategory category,
      Expiry modelDate, Double customPriceChangeRange) {
    this(type, id, category, modelDate, customPriceChangeRange, null);
  }

  public OsaCustomScenario(OsaType type, String id, RiskNavConstants.TabCategory category, 
      Expiry modelDate, Double customPriceChangeRange, DynPsConstants.VolatilityScenario volScenario) {
    osaType= type;
    underlyingPrices = new HashMap<ContractID, ScenarioScalar>();
    optionVolatilities = new HashMap<ContractID, Map<String,ScenarioScalar>>();
    exercisePrices = new HashMap<ContractID, Map<String,ScenarioScalar>>();
    this.modelDate = modelDate;
    scenarioId = id;
    this.category = category;
    this.customPriceChangeRange = customPriceChangeRange;
    this.volatilityScenario= volScenario;
    // reset runs last so the generic defaults are written into the freshly created maps; it needs
    // them non-null.
    reset();
  }

  public OsaType getOsaType() {
    return osaType;
  }

  /*
   * @see {@link CustomScenarioITF}
   */
  @Override
  public ScenarioScalar getUnderlyingPriceForConid(ContractID contractId) {
    ScenarioScalar result = underlyingPrices.get(contractId);
    if (result == null) {
      // fall back to the generic price and cache it for this contract
      result = underlyingPrices.get(ContractID.INVALID_CONID);
      // The fallback is cached under the contract, so a later generic price does not reach this
      // contract until setUnderlyingPrice on INVALID_CONID clears the map.
      underlyingPrices.put(contractId, result);
    }
    return result;
  }

  /*
   * @see {@link CustomScenarioITF}
   */
  @Override
  public ScenarioScalar getOptionVolatilityForExpiry(ContractID contractId, Expiry expiry) {
    // save lookup time if value is already in the cache
    String yyyyMMdd = expiry.toYYYYMMDD();
     
    // Creates and stores an empty map for an unknown contract, so a mere lookup adds the contract
    // to getUnderlyingConids.
    Map<String, ScenarioScalar> volitilities = optionVolatilitiesFor(contractId);
    ScenarioScalar result = volitilities.get(yyyyMMdd);
    
    // Resolution order: contract and expiry, then generic and same expiry, then generic spot, then
    // a zero percentage offset.
    if (result == null) {
      if (isInvalidConid(contractId)) {
        if (isSpotExpiry(expiry)) {
          // no scenario was specified, so the volatility stays unchanged
          result = new ScenarioScalar(ScenarioScalar.ScenarioType.PERCENTAGE_OFFSET, 0.0);
        } else {
          // A generic lookup for a non-spot expiry falls back to the generic spot value; recursion
          // ends because the spot call cannot recurse again.
          result = getOptionVolatilityForExpiry(ContractID.INVALID_CONID, Expiry.SPOTEXPIRY);
        }
      } else {
        result = getOptionVolatilityForExpiry(ContractID.INVALID_CONID, expiry);
      }
      // The resolved value is cached under the requested contract and expiry, so later generic
      // changes need the clearing done in setOptionVolatility to take effect.
      volitilities.put(yyyyMMdd, result);
    }
    
    return result;
  }

  /*
   * @see {@link CustomScenarioITF}
   */
  @Override
  public Expiry getModelDate() {
    return modelDate;
  }

  /*
   * @see {@link CustomScenarioITF}
   */
  @Override
  public boolean withOptionPrice() {
    // Scenarios of this class never supply option prices.
    return false;
  }

  /*
   * @see {@link CustomScenarioITF}
   */
  @Override
  public String getScenarioId() {
    return scenarioId;
  }

  /*
   * @see {@link CustomScenarioITF}
   */
  @Override
  public Double getCustomPriceChangeRange() {
    return customPriceChangeRange;
  }

  /*
   * @see {@link CustomScenarioITF}
   */
  @Override
  public ScenarioScalar getExercisePriceForConid(ContractID contractId, Expiry expiry) {
    String yyyyMMdd = expiry.toYYYYMMDD();
    // Unlike volatilities there is no generic fallback; returns null when nothing was set, though
    // the lookup still creates an empty map for the contract.
    return exercisePricesFor(contractId).get(yyyyMMdd);
  }

  
  /**
   * Return map for given contract id. Map for contracts without initialized
   * prices will be created.
   */
  private Map<String, ScenarioScalar> exercisePricesFor(ContractID contractId) {
    Map<String, ScenarioScalar> exPrices = exercisePrices.get(contractId);
    if (exPrices == null) {
      exPrices = new HashMap<String, ScenarioScalar>();
      exercisePrices.put(contractId, exPrices);
    }
    return exPrices;
  }

  /**
   * Set underlying price for current CustomScenario
   * 
   * @param contractId can be {@link ContractID#INVALID_CONID}
   * @param underlyingPrice price
   */
  public void setUnderlyingPrice(ContractID contractId, ScenarioScalar underlyingPrice) {
    // Clearing also drops the fallbacks cached by getUnderlyingPriceForConid, so every contract
    // sees the new generic price.
    if (isInvalidConid(contractId)) {
      // setting the generic price removes all contract specific prices
      underlyingPrices.clear();
    }
     
    underlyingPrices.put(contractId, underlyingPrice);
  }

  /**
   * Set volatility for given contract to given expiry. If provided contract
   * {@link ContractID#INVALID_CONID}, the volatility is valid for all contracts.
   * Setting the SPOT expiry drops the volatilities set before for the contract.
   * See also {@link OsaCustomScenario#getOptionVolatilityForExpiry(ContractID, Expiry)}
   * 
   * @param contractId can be {@link ContractID#INVALID_CONID}
   */
  public void setOptionVolatility(ContractID contractId, Expiry expiry, ScenarioScalar volatility) {
    Map<String, ScenarioScalar> volatilities;
    if (isSpotExpiry(expiry)) {
      if (isInvalidConid(contractId)) {
        // the generic spot volatility replaces all custom settings
        optionVolatilities.clear();
      } else {
        // Spot for a single contract drops all its expiries, including cached fallbacks, so they
        // resolve again from the new spot value.
        optionVolatilities.remove(contractId);
      }
    } else if (isInvalidConid(contractId)) {
      // a generic value for this expiry replaces the contract specific ones
      String yyyyMMdd = expiry.toYYYYMMDD();
      // Keys are copied to an array first because optionVolatilitiesFor may insert into the map
      // while iterating.
      ContractID[] volContracts = optionVolatilities
          .keySet()
          .toArray(new ContractID[optionVolatilities.size()]);
      int j = 0;
      for (int volContractsLength = volContracts.length; j < volContractsLength; ++j) {
        ContractID contractId2 = volContracts[j];
        volatilities = optionVolatilitiesFor(contractId2);
        volatilities.remove(yyyyMMdd);
      }
    }

    // Runs after any clearing above, so the new value is never removed by it.
    volatilities = optionVolatilitiesFor(contractId);
    volatilities.put(expiry.toYYYYMMDD(), volatility);
  }

  /**
   * Get option volatilities for given contract ID or if missing an empty map of
   * volatilities will be created and it can be later filled by caller. The contractId
   * also can be {@link ContractID#INVALID_CONID} for representation of a generic
   * option volatility.
   */
  private Map<String, ScenarioScalar> optionVolatilitiesFor(ContractID contractId) {
    Map<String, ScenarioScalar> volatilities = optionVolatilities.get(contractId);
    if (volatilities == null) {
      volatilities = new HashMap<String, ScenarioScalar>();
      optionVolatilities.put(contractId, volatilities);
    }
    
    return volatilities;
  }

  /**
   * Set the date for the model
   * 
   */
  public void setModelDate(Expiry modelDate) {
    this.modelDate = modelDate;
  }

  /**
   * Set the custom price change range for the model
   * 
   */
  public void setCustomPriceChangeRange(Double customPriceChangeRange) {
    this.customPriceChangeRange = customPriceChangeRange;
  }

  /**
   * Set explicitly the exercise price for the contract and expiry.
   */
  public void setExercisePrice(ContractID contractId, Expiry expiry, ScenarioScalar exercisePrice) {
    String yyyyMMdd = expiry.toYYYYMMDD();
    Map<String, ScenarioScalar> prices = exercisePricesFor(contractId);
    prices.put(yyyyMMdd, exercisePrice);
  }

  /**
   * Clear list of exercise prices.
   */
  public void clearExercisePrices() {
    // Underlying prices and volatilities are kept.
    exercisePrices.clear();
  }

  /**
   * Returns the scenario id.
   */
  @Override
  public String toString() {
    return scenarioId;
  }

  /**
   * Returns a description of the scenario including the applied model parameters
   * and volatilities in a human readable representation. This is solely for
   * debugging purposes!!
   */
 public String describe() {
    String res = new StringBuilder().append(scenarioId).append("[")
        .append(category != null? category : "AllCategories").append(",")
        .append(modelDate.toYYYYMMDD())
        .append(" PRICE{").toString();
    
    for(Entry<ContractID, ScenarioScalar> price : underlyingPrices.entrySet()) {
      ScenarioScalar value = price.getValue();
      // A PERCENTAGE_OFFSET of 5 prints as "(5.0%)"; an unknown type appends "null".
      res = new StringBuilder().append(res).append(price.getKey())
          .append("(")
          .append(value.getValue())
          .append(scenarioTypeLabel(value.getType()))
          .append(") ")
          .toString();
    }
    res = new StringBuilder().append(res).append("}")
        .append(" VOLATILTY{")
        .toString();
    
    for(Entry<ContractID, Map<String, ScenarioScalar>> vols : optionVolatilities.entrySet()) {
      for(Entry<String, ScenarioScalar> expiryDate : vols.getValue().entrySet()) {
        ScenarioScalar value = expiryDate.getValue();
        res = new StringBuilder().append(res).append(vols.getKey())
            .append(" ")
            .append(expiryDate.getKey())
            .append("(")
            .append(value.getValue())
            .append(scenarioTypeLabel(value.getType()))
            .append(") ")
            .toString();
      }
    }
    res = new StringBuilder().append(res).append("}")
        .append(" EX.PRICE{")
        .toString();
    
    for(Entry<ContractID, Map<String, ScenarioScalar>> exPrices : exercisePrices.entrySet()) {
      for(Entry<String, ScenarioScalar> expiryDate : exPrices.getValue().entrySet()) {
        ScenarioScalar value = expiryDate.getValue();
        res = new StringBuilder().append(res).append(exPrices.getKey())
            .append(" ")
            .append(expiryDate.getKey())
            .append("(")
            .append(value.getValue())
            .append(scenarioTypeLabel(value.getType()))
            .append(") ")
            .toString();
      }
    }
    res = new StringBuilder().append(res).append("}")
        .append("]").toString();

    return res;
  }

  private static String scenarioTypeLabel(ScenarioScalar.ScenarioType type) {
    String typeLabel = null;
    switch (type) {
      case ABSOLUTE_OFFSET:
        typeLabel = RiskNavLanguage.getInstance().translate("RiskNav.ChangeShort");
        break;

      case EXPLICIT_VALUE:
        typeLabel = RiskNavLanguage.getInstance().translate("RiskNav.ExplicitValueShort");
        break;
        
      case PERCENTAGE_OFFSET:
        typeLabel = "%";
        break;
        
      default:
        break;
    }
    return typeLabel;
  }
   

  /**
   * Returns a copy of the scenario with a changed id.
   * 
   */
  public OsaCustomScenario copyWithId(String newId) {
    // The copy keeps this scenario's volatility scenario.
    OsaCustomScenario newScenario = new OsaCustomScenario(getOsaType(), newId, this.category, this.modelDate,
        this.customPriceChangeRange, this.volatilityScenario);

    // copy all underlying prices
    for (Entry<ContractID, ScenarioScalar> priceEntry : this.underlyingPrices.entrySet()) {
      // Scalars are shared with the original, not copied, unlike the volatility and exercise price
      // maps below.
      newScenario.underlyingPrices.put(priceEntry.getKey(), priceEntry.getValue());
    }

    // copy all volatilities
    for (Entry<ContractID, Map<String, ScenarioScalar>> volEntry : optionVolatilities.entrySet()) {
      Map<String, ScenarioScalar> volamap = volEntry.getValue();
      // The constructor already ran reset, so these puts overwrite its defaults with the
      // original's entries.
      newScenario.optionVolatilities.put(volEntry.getKey(), copyScalars(volamap));
    }

    // copy all exercise prices
    for (Entry<ContractID, Map<String, ScenarioScalar>> exEntry : this.exercisePrices.entrySet()) {
      newScenario.exercisePrices.put(exEntry.getKey(), copyScalars(exEntry.getValue()));
    }

    return newScenario;
  }

  private static Map<String, ScenarioScalar> copyScalars(Map<String, ScenarioScalar> scalars) {
    Map<String, ScenarioScalar> copy = null;
    if (scalars != null) {
      copy = new HashMap<String, ScenarioScalar>();
      for (Entry<String, ScenarioScalar> scalarEntry : scalars.entrySet()) {
        ScenarioScalar scalar = scalarEntry.getValue();
        // getUntouchedValue is used for the copy, while describe prints getValue.
        copy.put(scalarEntry.getKey(), new ScenarioScalar(scalar.getType(), scalar.getUntouchedValue()));
      }
    }

    return copy;
  }

  /**
   * Scenarios with equal scenario ids will be considered equal.
   */
  @Override
  public boolean equals(Object obj) {
    // Equality uses only the scenario id, so a copy with the same id equals the original whatever
    // its scalars; hashCode follows the same rule.
    if (obj == this) {
      return true;
    } else if (obj instanceof CustomScenarioITF) {
      CustomScenarioITF other = (CustomScenarioITF) obj;
      // A null scenario id throws a NullPointerException here and in hashCode.
      return getScenarioId().equals(other.getScenarioId());
    }

    return false;
  }

  /**
   * Hashcode is implemented to be compatible to {@link #equals(Object)}.
   */
  @Override
  public int hashCode() {
    return getScenarioId().hashCode();
  }

  /**
   * The model date, category, range and volatility scenario survive a reset.
   */
  public void reset() {
    // remove all custom settings except time to expiry
    underlyingPrices.clear();
    optionVolatilities.clear();
    exercisePrices.clear();
    // Set default bump to underlyingPrice to NONE
    setUnderlyingPrice(ContractID.INVALID_CONID,
        new ScenarioScalar(ScenarioScalar.ScenarioType.PERCENTAGE_OFFSET, Double.valueOf(0.0)));
    // Set default bump to optionVolatilities to NONE
    setOptionVolatility(ContractID.INVALID_CONID, Expiry.SPOTEXPIRY,
        new ScenarioScalar(ScenarioScalar.ScenarioType.PERCENTAGE_OFFSET, Double.valueOf(0.0)));
  }

  /**
   * @return true if expiry is {@link Expiry#SPOTEXPIRY}, false otherwise
   */
  private boolean isSpotExpiry(Expiry expiry) {
    return Expiry.SPOTEXPIRY.equals(expiry);
  }

  /**
   * @return true if contractId is {@link ContractID#INVALID_CONID}, false otherwise
   */
  private boolean isInvalidConid(ContractID contractId) {
    return ContractID.INVALID_CONID.equals(contractId);
  }

  public RiskNavConstants.TabCategory getCategory() {
    return category;
  }

  @Override
  public ProductPortfolioITF.ProductCategory getProductCategory() {
    if (category == null) {
      return null;
    } else {
      return category.toProductCategory();
    }
  }

  /*
   * @see {@link CustomScenarioITF}
   */
  @Override
  public Set<Expiry> getOptionExpiries(ContractID contractID) {
    // The contractID argument is ignored; expiries of all contracts are collected, including
    // cached fallback entries.
    Set<Expiry> expiries = new HashSet<Expiry>();
    if (optionVolatilities != null) {
      for (Map<String, ScenarioScalar> volatilities : optionVolatilities.values()) {
        for (String expiry : volatilities.keySet()) {
          try {
            // Keys were written by toYYYYMMDD, so a parse failure is logged and the entry skipped.
            expiries.add(Expiry.valueOf(expiry));
          } catch (IllegalArgumentException e) {
            LogWriter.Warn(this, e);
          }
        }
      }
    }

    if (exercisePrices == null) {
      return null;
    }

    for (Map<String, ScenarioScalar> exPrices : exercisePrices.values()) {
      for (String expiry : exPrices.keySet()) {
        try {
          expiries.add(Expiry.valueOf(expiry));
        } catch (IllegalArgumentException e) {
          LogWriter.Warn(this, e);
        }
      }
    }

    return expiries;
  }


  /*
   * @see {@link CustomScenarioITF}
   */
  @Override
  public Set<ContractID> getUnderlyingConids() {
    Set<ContractID> result = new HashSet<ContractID>();
    if (underlyingPrices != null) {
      result.addAll(underlyingPrices.keySet());
    }

    if (optionVolatilities != null) {
      result.addAll(optionVolatilities.keySet());
    }

    if (exercisePrices != null) {
      result.addAll(exercisePrices.keySet());
    }

    return result;
  }


  public boolean isCoordinated() {
    // Both the plain and the Cls coordinated variants count; a null scenario counts as not
    // coordinated.
    return volatilityScenario == DynPsConstants.VolatilityScenario.CoordinatedScenario
        || volatilityScenario == DynPsConstants.VolatilityScenario.ClsCoordinatedScenario;
  }

  public DynPsConstants.VolatilityScenario getVolatilityScenario() {
    return volatilityScenario;
  }
}
