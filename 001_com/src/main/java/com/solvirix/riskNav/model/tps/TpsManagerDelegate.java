/*
 * Base decorator for TPSManagerIf over combo positions. Each interface method here calls the same
 * method on the wrapped instance with the same arguments and returns its result unchanged.
 * Subclasses override only the calls they need to change, such as the reference contract id, and
 * inherit the rest.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;

import psagg.TPSManagerIf;

import riskpstp.PscanTransporterITF;

public abstract class TpsManagerDelegate implements TPSManagerIf<ComboPosition>
{
   /**
    * Set once in the constructor and read by every forwarding method, so a null argument makes
    * each call fail with a NullPointerException.
    */
   private final TPSManagerIf<ComboPosition> delegate;

   /**
    * Create a decorator delegate to the TPSManagerIf interface
    *
    * @param tpsManager
    * - delegate instance
    */
   public TpsManagerDelegate(TPSManagerIf<ComboPosition> tpsManager)
   {
      delegate = tpsManager;
   }

   @Override
   public Currency getBaseCurrency()
   {
      return delegate.getBaseCurrency();
   }

   /**
    * There are two overloads: one converts for a given contract, the other from the currency
    * alone; each passes through unchanged.
    */
   @Override
   public double getConversionRate(ContractID conid, Currency fromCurrency)
   {
      return delegate.getConversionRate(conid, fromCurrency);
   }

   @Override
   public double getConversionRate(Currency fromCurrency)
   {
      return delegate.getConversionRate(fromCurrency);
   }

   @Override
   public PscanTransporterITF.DomainRangeSpec getDomainRangeSpec()
   {
      return delegate.getDomainRangeSpec();
   }

   @Override
   public String getPortfolioName()
   {
      return delegate.getPortfolioName();
   }

   @Override
   public double getPositionCost(ComboPosition posId)
   {
      return delegate.getPositionCost(posId);
   }

   @Override
   public Double getPositionValue(ComboPosition posId)
   {
      return delegate.getPositionValue(posId);
   }

   @Override
   public ContractID getReferenceContractID()
   {
      return delegate.getReferenceContractID();
   }

   @Override
   public String getScenarioForConid(ContractID conid)
   {
      return delegate.getScenarioForConid(conid);
   }

   @Override
   public boolean isDynamic()
   {
      return delegate.isDynamic();
   }

   @Override
   public Double getPositionModelValue(ComboPosition posId)
   {
      return delegate.getPositionModelValue(posId);
   }
}
