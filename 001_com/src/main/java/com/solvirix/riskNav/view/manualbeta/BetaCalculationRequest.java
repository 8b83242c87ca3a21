/*
 * Immutable pairing of a calculation method with a list of labels, handed to
 * RequestListener.onRequest.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.risknav.beta.CalculationMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BetaCalculationRequest{

   private final CalculationMethod calculationMethod;
   private final List<String> labels;

   public BetaCalculationRequest(CalculationMethod calculationMethod,List<String> labels) {
      this.calculationMethod = calculationMethod;
      // A null list becomes an empty list; otherwise the labels are copied first, so later edits
      // to the caller's list do not reach this request.
      this.labels = labels == null ? 
         Collections.emptyList() : 
         Collections.unmodifiableList( new ArrayList<>( labels ) );
   }

   public CalculationMethod getCalculationMethod() {
      return calculationMethod;
   }

   public List<String> getLabels() {
      return labels;
   }
}
