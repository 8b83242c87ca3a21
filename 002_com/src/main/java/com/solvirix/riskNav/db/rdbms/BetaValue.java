package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.EmptyCheck;

/**
 * Adjusted beta value of a contract.
 */
public class BetaValue {

  /**
   * Contract this beta belongs to.
   */
  private final ComboPositionKey contract;

  /**
   * The adjusted beta.
   */
  private final Double adjBeta;

  /**
   * Settings applied when the beta is read.
   */
  private final EmptyCheck settings;

  /**
   * Unless checks are skipped, create an object with a NaN beta value (using
   * the contract from the input value object); a null input stays null.
   * @param value
   * @return A new object differing from {@code value} only in its beta, or
   *         {@code value} itself when checks are skipped.
   */
  public static BetaValue withNaNBeta(BetaValue value) {
		// When checks are skipped, the input comes back unchanged, so its beta stays as it was
		// rather than becoming NaN.
		if (!RiskDatabase.isSkipChecks()) {
			// A null input gives null, not a NaN beta without a contract.
			if (value == null) {
				return null;
			} else {
				// Contract and settings are carried over unchanged, so the copy answers
				// isNanAllowed and the getters with the same setting.
				return new BetaValue(value.contract, Double.NaN, value.settings);
			}
		}
		// Reached only when checks are skipped: the same object, or null, comes back with its beta
		// untouched.
		return value;
	}

	/**
	 * Constructor.
	 * 
	 * @param contract
	 *            the contract of this beta
	 * @param adjBeta
	 *            beta
	 * @param settings
	 *            settings applied when the beta is read
	 */
	public BetaValue(ComboPositionKey contract, Double adjBeta, EmptyCheck settings) {
		super();
		this.contract = contract;
		this.adjBeta = adjBeta;
		this.settings = settings;
	}

  /**
   * @return the contract
   */
  public ComboPositionKey getContract() {
    return this.contract;
  }

  /**
   * Retrieves the beta.
   * 
   * @return the adjusted beta
   */
  public Double getAdjustedBeta() {
	  // The raw beta is passed through DbUtils together with the nullability setting. Callers
	  // therefore see the checked value, not the stored field.
	  return DbUtils.valueUnlessFlagged(this.adjBeta,this.settings.isNull());
  }
  
  /**
   * @return whether the beta is NaN
   */
  public Boolean getBetaIsNaN() {
	  // This uses the same setting as getAdjustedBeta, so the value and its NaN flag are derived
	  // consistently.
	  return DbUtils.toNullableBoolean(this.adjBeta,this.settings.isNull());
  }

	/**
	 * The answer comes straight from the settings' isNull flag; settings must be non-null, or this
	 * and both getters throw.
	 */
	public boolean isNanAllowed() {
		return this.settings.isNull();
	}
}
