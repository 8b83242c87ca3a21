/*
 * Pairs a name with a contract id as a lookup key whose equality needs both parts to match and
 * whose hash is computed once in the constructor.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Objects;

/**
 * Immutable key combining a name and a contract id.
 */
public class ContractKey {

  /** Invalid contract key */
  public static final ContractKey EMPTY = new ContractKey("", ContractID.INVALID_CONID);
  
  private final String name;
  private final ContractID contractId;
  private final int hash;

  public ContractKey(String name, ContractID contractId) {
    this.name = name;
    this.contractId = contractId;
    
    // The hash is cached because both fields are final. For name "A" the hashed text is "A_"
    // followed by the id's text. A null id fails here on toString.
    hash = (this.name+ "_" +this.contractId.toString() ).hashCode();
  }

  public String getName() {
    return name;
  }

  public ContractID getContractId() {
    return contractId;
  }

  @Override
  public int hashCode() {
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (! (obj instanceof ContractKey) )
      return false;

    ContractKey other = (ContractKey) obj;
    return contractId.equals(other.contractId) && Objects.equals(name, other.name);
  }

  public boolean isInvalid() {
    // Only the id is checked, so any key holding the invalid id counts as invalid whatever its
    // name.
    return ContractID.INVALID_CONID.equals(contractId);
  }

  @Override
  public String toString() {
    return name + "/" +contractId.toString();
  }
}
