// Stand-in for the host's price-scan aggregation library (psagg): psagg.PositionHierarchy, with the members the plug-in uses.
package psagg;

public class PositionHierarchy<P extends PositionIf> {

	public enum HierarchyAttribute { Synchronized }
}
