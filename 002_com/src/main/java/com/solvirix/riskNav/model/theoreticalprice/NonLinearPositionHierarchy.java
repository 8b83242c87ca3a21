package com.solvirix.riskNav.model.theoreticalprice;

import java.util.Set;

import psagg.ContractSourceIf;
import psagg.PortfolioHierarchyTreeNode;
import psagg.PositionHierarchy;

/**
 * A {@link PositionHierarchy} whose non linear pscan check can be forced to <code>true</code>.
 */
class NonLinearPositionHierarchy extends PositionHierarchy<ScenarioPosition> {

	/** The owner/manager */
	final RiskPositionManager owner;

	/** This flag allows to force the non linear calculation */
	final boolean forceNonLinear;

	/**
	 * @param rootBucketId The hierarchy identifier
	 * @param csi contract source interface
	 * @param scannedContractIds contracts to scan
	 * @param forceNonLinear if true every node is treated as having a non linear pscan position
	 */
	NonLinearPositionHierarchy(RiskPositionManager owner, String rootBucketId, ContractSourceIf csi, Set scannedContractIds, boolean forceNonLinear) {
		// The forcing flag is fixed at construction and cannot change for the life of the
		// hierarchy.
		super(rootBucketId, csi, scannedContractIds);
		this.owner = owner;
		this.forceNonLinear = forceNonLinear;
	}

	/**
	 * Returns <code>true</code> if force non linear is set, otherwise the inherited result.
	 * @param thn the tree node
	 * @return <code>true</code> if the node has a position with a non linear pscan
	 */
	@Override
	protected boolean hasPositionWithNonLinearPscan(PortfolioHierarchyTreeNode thn) {
		// When forcing is on, every node counts as non linear regardless of its positions and the
		// inherited check is not consulted.
		if (forceNonLinear)
			return true;
		return super.hasPositionWithNonLinearPscan(thn);
	}
}
