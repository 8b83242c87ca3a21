// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.PriceScanIf, a price scan: the value of a contract (y) over moves of its underlying (x).
package riskenv.ia;

import java.awt.geom.Point2D;

public interface PriceScanIf {

	enum PriceScanType { PS_TYPE_PS, PS_TYPE_DELTA, PS_TYPE_PVU, PS_TYPE_PVD, PS_TYPE_PVT, PS_TYPE_PRICE_GRID_UP, PS_TYPE_PRICE_GRID_DOWN, PS_TYPE_VOLCOORD, PS_TYPE_PRICE_GRID }

	int size();

	boolean isEmpty();

	Point2D.Double get(int index);

	double getX(int index);

	double getY(int index);

	double getMidY();

	double getMinX();

	double getMaxX();

	boolean containsX(double x);

	static boolean isEmpty(PriceScanIf scan) {
		return scan == null || scan.isEmpty();
	}

	/** The scan, or an empty one for null. */
	static PriceScan notNull(PriceScan scan) {
		return scan == null ? new PriceScan() : scan;
	}
}
