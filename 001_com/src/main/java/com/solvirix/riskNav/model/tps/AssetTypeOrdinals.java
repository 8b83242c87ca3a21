/*
 * Maps each AssetType constant to a fixed small number, built once when the class is loaded. The
 * static block fills an array indexed by the enum's ordinal, and any constant not listed keeps the
 * default 0, so a lookup result of 0 means the type has no assigned number. Each assignment sits
 * in its own try block, so one failing does not stop the rest.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.Contract.AssetType;

class AssetTypeOrdinals
{
   /**
    * Sized to the enum's constant count, so every AssetType ordinal is a valid index; for example,
    * after loading, ordinals[AssetType.FUT.ordinal()] reads 10.
    */
   static final int[] ordinals = new int[AssetType.values().length];
   static
   {
      // NoSuchFieldError is raised when the AssetType loaded at run time lacks the named constant;
      // catching it per entry skips only that constant and leaves its slot at 0.
      try
      {
         ordinals[AssetType.STK.ordinal()] = 1;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.BASKET.ordinal()] = 2;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.COMMODITY.ordinal()] = 3;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.UNKNOWN.ordinal()] = 4;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.UNKNOWNDERV.ordinal()] = 5;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.CASH.ordinal()] = 6;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.FUND.ordinal()] = 7;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.CFD.ordinal()] = 8;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.IND.ordinal()] = 9;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.FUT.ordinal()] = 10;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.OPT.ordinal()] = 11;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.WAR.ordinal()] = 12;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.IOPT.ordinal()] = 13;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.BOND.ordinal()] = 14;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
      try
      {
         ordinals[AssetType.BILL.ordinal()] = 15;
      }
      catch (NoSuchFieldError nsfe)
      { // empty
      }
   }
}
