/*
 * Common base for the view datasets: each one holds the MarginDataset2 it was built with and
 * forwards series count, keys, item counts, X values, raw values and domain bounds to it, so every
 * view shares the owner's series, visibility and range. Subclasses must supply getY and the other
 * MarginDataset methods that are not forwarded here. fireChange lets the owner notify a view's
 * listeners from fireAllChanges.
 */
package com.solvirix.riskNav.margin;

import com.ib.chart.data.ScrollableDomainInfo;

import org.jfree.data.DomainInfo;
import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.xy.AbstractXYDataset;

abstract class MarginDatasetBase extends AbstractXYDataset implements ScrollableDomainInfo, DomainInfo, MarginDataset {
   /**
    * Set once at construction; every forwarded call goes through it.
    */
   final MarginDataset2 owner;

   MarginDatasetBase(MarginDataset2 dataset2) {
      super();
      this.owner = dataset2;
   }

   /**
    * Exposes the protected fireDatasetChanged to the owner, which calls it for each view in
    * fireAllChanges.
    */
   void fireChange() {
      fireDatasetChanged();
   }

   public DomainOrder getDomainOrder() {
       return DomainOrder.ASCENDING;
   }

   @Override
   public int getSeriesCount() {
      return this.owner.getSeriesCount();
   }

   @Override
   public ScenarioKey getSeriesInfo(int i) {
      return this.owner.getSeriesInfo(i);
   }

   @Override
   public int getItemCount(int i) {
      return this.owner.getItemCount(i);
   }

   @Override
   public Range getDomainBounds(boolean bln) {
      return this.owner.getDomainBounds(bln);
   }

   @Override
   public double getDomainLowerBound(boolean bln) {
      return this.owner.getDomainLowerBound(bln);
   }

   @Override
   public double getDomainUpperBound(boolean bln) {
      return this.owner.getDomainUpperBound(bln);
   }

   @Override
   public Range getScrollableDomainBounds() {
      return this.owner.getScrollableDomainBounds();
   }

   @Override
   public MarginDataset2 getModel() {
      return this.owner;
   }

   @Override
   public Number getX(int i, int i1) {
      return this.owner.getX(i, i1);
   }

   @Override
   public Double getValueAt(int i, int i1) {
       return this.owner.getValueAt(i, i1);
   }

   /**
    * Goes through this view's getSeriesInfo, which returns the owner's ScenarioKey, so each view
    * and its owner use the same series keys.
    */
   @Override
   public Comparable getSeriesKey(int i) {
      return getSeriesInfo(i);
   }
}
