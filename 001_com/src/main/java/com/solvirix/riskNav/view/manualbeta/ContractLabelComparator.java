package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

import java.util.Comparator;

/**
 * Orders item models by the label of their contract.
 */
class ContractLabelComparator implements Comparator<ContractValueModel> {
   final BetaAccordion model;
   
   ContractLabelComparator(BetaAccordion model){ 
      this.model = model;
   }
   

   @Override
   public int compare( ContractValueModel m1, ContractValueModel m2 ) {
      
      // A null model or contract sorts as the empty string, so it comes first.
      ContractID contractId1 = m1 == null ? null : m1.getCurrentContractId();
      ContractID contractId2 = m2 == null ? null : m2.getCurrentContractId();

      String label1 = labelOf( contractId1 );
      String label2 = labelOf( contractId2 );

      return label1.compareTo( label2 );
   }

   /**
    * Labels are read from the accordion's label cache, not from the compared models, and
    * compared as text.
    */
   private String labelOf( ContractID contractId ) {
      if ( contractId == null )
         return "";

      return Messages.formatValue( BetaAccordion.getItemModel(model)
         .getLabel( contractId ) );
   }
}
