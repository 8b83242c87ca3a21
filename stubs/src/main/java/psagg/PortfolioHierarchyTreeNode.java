// Stand-in for the host's price-scan aggregation library (psagg): psagg.PortfolioHierarchyTreeNode, a node of a position hierarchy: an underlying and what hangs on it.
package psagg;

import java.util.ArrayList;
import java.util.List;

import com.ib.jolt.ref.contract.ContractID;

public class PortfolioHierarchyTreeNode {

	private final ContractID conid;
	private final String scenarioId;
	private final List<PortfolioHierarchyTreeNode> children = new ArrayList<>();
	private final List<PositionIf> positions = new ArrayList<>();
	private boolean dirty = true;

	public PortfolioHierarchyTreeNode(ContractID conid, String scenarioId) {
		this.conid = conid;
		this.scenarioId = scenarioId;
	}

	public ContractID getConid() {
		return conid;
	}

	public String getScenarioId() {
		return scenarioId;
	}

	public List<PortfolioHierarchyTreeNode> getChildren() {
		return children;
	}

	public List<PositionIf> getPositions() {
		return positions;
	}

	/** The positions of this node and of every node below it. */
	public List<PositionIf> getAllPositions() {
		List<PositionIf> all = new ArrayList<>(positions);
		for (PortfolioHierarchyTreeNode c : children) all.addAll(c.getAllPositions());
		return all;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		if (dirty) for (PortfolioHierarchyTreeNode c : children) c.setDirty(true);
	}

	@Override
	public String toString() {
		return "Node[" + conid + ", " + positions.size() + " positions, " + children.size() + " children]";
	}
}
