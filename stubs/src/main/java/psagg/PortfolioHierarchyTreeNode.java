// Stand-in for the host's price-scan aggregation library (psagg): psagg.PortfolioHierarchyTreeNode, with the members the plug-in uses.
package psagg;

public class PortfolioHierarchyTreeNode {
}
