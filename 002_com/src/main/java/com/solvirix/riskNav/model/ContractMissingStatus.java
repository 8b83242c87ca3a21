/*
 * Immutable value that pairs a contract id, a display label and a ResolvModel.MISSING kind. The
 * constructor swaps null arguments for ContractID.INVALID_CONID, an empty label and BOTH, so
 * equals, hashCode and compareTo never have to check fields for null. toString returns only the
 * label, so anything that renders these objects as text shows just the label.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Objects;

public class ContractMissingStatus implements Comparable<ContractMissingStatus> {

	private final ContractID contractId;
	private final String label;
	private final ResolvModel.MISSING missingKind;

	public ContractMissingStatus(ContractID contractId, String label, ResolvModel.MISSING missingKind) {
		this.contractId = contractId == null ? ContractID.INVALID_CONID : contractId;
		this.label = label == null ? "" : label;
		this.missingKind = missingKind == null ? ResolvModel.MISSING.BOTH : missingKind;
	}

	@Override
	public String toString() {
		return this.label;
	}

	/**
	 * @return the contractId
	 */
	public ContractID getContractId() {
		return contractId;
	}

	/**
	 * @return the missingKind
	 */
	public ResolvModel.MISSING getMissing() {
		return missingKind;
	}

	@Override
	public int compareTo(ContractMissingStatus o) {
		if (o == null) {
			// A null argument makes this instance sort before it.
			return -1;
		}
		// Ordered by label, then contract id, then kind, so ordering is consistent with equals.
		int byLabel = this.label.compareTo(o.label);
		if (byLabel != 0) {
			return byLabel;
		}
		if (!this.contractId.equals(o.contractId)) {
			// Ids are ranked by their string forms, because ContractID is used here only through
			// equals and toString.
			int byContract = this.contractId.toString().compareTo(o.contractId.toString());
			if (byContract != 0) {
				return byContract;
			}
		}
		// Enum compareTo follows the declaration order of the MISSING constants.
		return this.missingKind.compareTo(o.missingKind);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContractMissingStatus)) {
			return false;
		}
		ContractMissingStatus that = (ContractMissingStatus) o;
		return Objects.equals(this.contractId, that.contractId) && Objects.equals(this.label, that.label)
				&& Objects.equals(this.missingKind, that.missingKind);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.contractId, this.label, this.missingKind);
	}

}
