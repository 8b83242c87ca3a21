/*
 * Declares per-contract checks (relevance, marginability, rank) plus a label, with one shared
 * constant implementation. Each default method only forwards to one of the four abstract methods,
 * so implementers supply just those four.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.ContractID;

public interface ContractFilter {
	
	ContractFilter INSTANCE = new EmptyContractEdits();

    boolean isRelevant( ContractID cid);

    boolean isMarginable( ContractID cid);

    Integer getRank( ContractID cid);

    String getLabel();

    /** The names the margin panel's readers use. */
    ContractFilter NO_EDITS = INSTANCE;

    /**
     * Each alias reads whatever its abstract counterpart returns, so overriding the abstract
     * method changes both names at once.
     */
    default boolean isEdited( ContractID cid) { return isMarginable( cid); }
    default boolean isMarked( ContractID cid) { return isRelevant( cid); }
    default Integer getPreviewMargin( ContractID cid) { return getRank( cid); }
    default String toXml() { return getLabel(); }
}
