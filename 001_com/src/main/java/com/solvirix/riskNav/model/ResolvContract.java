/*
 * Immutable pairing of a contract id, a display name and a MISSING marker, where toString shows
 * only the name.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.ResolvModel.MISSING;

import java.util.Objects;

public class ResolvContract implements Comparable<ResolvContract>
{
   private final ContractID         contractId;
   private final String             name;
   private final MISSING            missing;
   
   /**
    * Null arguments are replaced by INVALID_CONID, an empty name and MISSING.BOTH, so no field is
    * ever null and the other methods need no null checks.
    */
   public ResolvContract( ContractID id, String name, MISSING missing)
   {
      this.contractId = id      == null ? ContractID.INVALID_CONID : id;
      this.name       = name    == null ? ""            : name;
      this.missing    = missing == null ? MISSING.BOTH  : missing; 
   }
   
   @Override
   public String toString() { return name;  }
   
   public ContractID getContractId() {     return contractId;   }
   
   public MISSING getMissing() {     return missing;    }
   
   /**
    * A null argument sorts after this one; equal contract ids give 0 even when the names differ,
    * otherwise the names decide by String.compareTo.
    */
   @Override
   public int compareTo( ResolvContract o)
   {
      return o == null         ? -1 :
             contractId.equals( o.contractId ) ? 0 :
             name.compareTo( o.name);
   }

   @Override
   public boolean equals( Object o)
   {
      return this == o ? true :
             o instanceof ResolvContract ? 
                   Objects.equals( this.contractId, ((ResolvContract)o).contractId) &&
                   Objects.equals(        this.name,((ResolvContract)o).name) &&
                   Objects.equals(     this.missing,((ResolvContract)o).missing)         : 
             false;
   }

   /**
    * Hashes the same three fields that equals compares, so equal objects get equal hashes.
    */
   @Override
   public int hashCode()
   {
      return Objects.hash( contractId, name, missing);
   }
}
