/*
 * An immutable identity for a combo position, made of its combo contract id, portfolio name and
 * position group. Equality and hashing use one string built in the constructor by joining the
 * three parts with "/". fromPosition builds a key from a risk feed position through DbUtils.
 * withDefaultGroup returns a copy whose group segment is ALL. ComboPositionSet indexes these keys
 * by getConid and getComboKeyId.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Strings;
import com.solvirix.riskNav.model.Segment;

import riskfeed.api.RiskPositionITF;

/**
 * Defines a unique combination of comboId + portfolioName + group.
 */
public class ComboPositionKey {
   private final ComboConID comboId;
   private final String portfolioName;
   private final PositionKey group;
   /**
    * Two keys are equal exactly when these strings match, so equality rests on the toString form
    * of each part.
    */
   private final String key;

   private ComboPositionKey(ComboConID comboId, String portfolioName, PositionKey group) {
      this.comboId = comboId;
      this.portfolioName = portfolioName;
      this.group = group;
      this.key = comboId + "/" + portfolioName + "/" + group;
   }

   public ContractID getConid() {
      return comboId.getConid();
   }

   public ComboConID getComboId() {
      return comboId;
   }

   /**
    * Passed through Strings.notNull, the same call ComboPositionSet applies to a ComboConID's
    * combo key id, so both lookups reach the same inner map key.
    */
   public String getComboKeyId() {
      return Strings.notNull(comboId.getComboKeyId());
   }

   public String getPortfolioName() {
      return portfolioName;
   }

   public PositionKey getGroup() {
      return group;
   }

   @Override
   public int hashCode() {
      return key.hashCode();
   }

   @Override
   public boolean equals(Object obj) {
      // The identity check from Object.equals short-circuits; otherwise the other object must be a
      // ComboPositionKey with the same joined string.
      return super.equals(obj)
            ||  (obj != null
                  && obj instanceof ComboPositionKey
                  && ((ComboPositionKey) obj).key.equals(key));
   }

   @Override
   public String toString() {
      return key;
   }

   public ComboPositionKey withDefaultGroup() {
      // Portfolio name and combo id are kept and only the group's segment changes, so the copy is
      // a different key unless the segment was already ALL.
      return new ComboPositionKey(comboId, portfolioName, group.withSegment(Segment.ALL));
   }

   public static ComboPositionKey fromPosition(RiskPositionITF position) {
      // The portfolio name comes from the parent of the position's parent portfolio, two levels
      // up.
      String portfolio = position.getParentPortfolio().getParentPortfolio().getPortfolioName();
      PositionKey group = DbUtils.positionKey(position);
      return new ComboPositionKey(DbUtils.comboConid(position), portfolio, group);
   }
}
