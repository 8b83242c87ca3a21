package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Strings;
import com.solvirix.riskNav.model.ModelSelection;

import riskfeed.api.RiskPositionITF;

/**
 * Defines a key that uniquely identifies a combo position for a given combo ID, portfolio name and model filter category.
 */
public class ComboPositionKey {

  private final ComboConID comboConId;
  private final String portfolioName;
  private final AccountScope category;
  /**
   * Equality and hashing rely only on this combined string "comboId/portfolioName/category".
   */
  private final String keyString;

  /**
   * Constructor.
   *
   * @param comboId combo ID
   * @param portfolioName portfolio name
   * @param category account scope associated with the positions
   */
  private ComboPositionKey(ComboConID comboId, String portfolioName, AccountScope category) {
    this.comboConId = comboId;
    this.portfolioName = portfolioName;
    this.category = category;

    // Assumes no part contains '/' that would make different keys produce the same string; null
    // parts appear as "null".
    StringBuilder sb = new StringBuilder();
    sb.append(comboId);
    sb.append('/');
    sb.append(portfolioName);
    sb.append('/');
    sb.append(category);
    this.keyString = sb.toString();
  }

  /**
   * Return the ID of the combo.
   */
  public ContractID getConid() {
    return comboConId.getConid();
  }

  public ComboConID getComboConId() {
    return comboConId;
  }

  public String getComboKeyId() {
    return Strings.notNull(comboConId.getComboKeyId());
  }

  /**
   * Return the portfolio name.
   */
  public String getPortfolioName() {
    return portfolioName;
  }

  /**
   * Return the account scope.
   */
  public AccountScope getCategory() {
    return category;
  }

  @Override
  public int hashCode() {
    return keyString.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // Object.equals, so this is an identity check.
    if (super.equals(obj)) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ComboPositionKey)) {
      return false;
    }
    // Two keys are equal when their string forms match, even if they were built from different
    // objects with the same text.
    return (((ComboPositionKey) obj).keyString.equals(this.keyString));
  }

  @Override
  public String toString() {
    return keyString;
  }

  /**
   * @return Same as current object except that the category's filter is set to ModelSelection.ALL.
   */
  public ComboPositionKey withDefaultCategory() {
    // Only the category's filter changes; combo ID and portfolio name are kept.
    return new ComboPositionKey(comboConId, portfolioName, category.withFilter(ModelSelection.ALL));
  }

  /**
   * Return the position key for the given position.
   */
  public static ComboPositionKey fromPosition(RiskPositionITF position) {
    // The name comes from the grandparent portfolio of the position.
    String pfName = position.getParentPortfolio().getParentPortfolio().getPortfolioName();
    AccountScope cat = DbUtils.getAccountScope(position);
    return new ComboPositionKey(DbUtils.getComboConId(position), pfName, cat);
  }
}
