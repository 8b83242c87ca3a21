package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs after measures have been added and moves every newly added measure in front of the target
 * measure.
 */
class UndoMeasureAddition implements Callback
{
   private final OlapModel model;
   private final RiskMeasure targetMeasure;
   private final DoneCallback callback;
   private final Collection<RiskMeasure> originalMeasures;
   private final Report report;

   /**
    *
    * @param model the OlapModel involved in this transaction
    * @param orig the original set of measures, before the addition (not required to be sorted in any particular order)
    * @param targetMeasure The measure to try to add
    * @param report the Report whose measures are reordered
    * @param callback notified once the callback has run
    */
   public UndoMeasureAddition( OlapModel model, Collection<RiskMeasure> orig, RiskMeasure targetMeasure,
      Report report, DoneCallback callback)
   {
      this.model = model;

      //  If the measure has a base measure, use the base's alternate measure; otherwise
      //  use the measure itself.
      RiskMeasure baseMeas = MeasureRegistry.findBase( targetMeasure);
      // A measure with a base is replaced by the base's alternate, so the anchor is the alternate
      // and not the measure that was picked.
      if ( baseMeas != null)
         targetMeasure = MeasureRegistry.findAlternate( baseMeas);
      this.targetMeasure = targetMeasure;

      // Copied at construction, so later changes to the caller's collection do not alter what
      // counts as original.
      this.originalMeasures = Collections.unmodifiableList( new ArrayList( orig) );
      this.report = report;
      this.callback = callback;
   }

   @Override
   public void onEvent()
   {
      try
      {
         List<RiskMeasure> newMeasures = model.getReport().getVisibleMeasures();

         // Nothing is moved unless the visible list grew. Equal size with different members still
         // does nothing.
         if ( newMeasures.size() > originalMeasures.size())
         {
            // The measures added since the original set, without the target measure
            List<RiskMeasure> measures2 = new LinkedList<RiskMeasure>( newMeasures);
            // removeAll drops every occurrence of each original measure, leaving only the added
            // ones.
            measures2.removeAll( originalMeasures);

            // The target is removed so it is never moved in front of itself.
            measures2.remove( targetMeasure);

            report.moveMeasuresInFrontOf( targetMeasure, measures2);

            model.refreshModel();
         }
      }
      finally
      {
         // Always notified, even if the reorder or refresh throws.
         callback.onComplete();
      }
   }
}
