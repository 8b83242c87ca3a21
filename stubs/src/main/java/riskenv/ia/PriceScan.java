// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.PriceScan, the points of a price scan ordered by x, with the index of the point at the current price.
package riskenv.ia;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PriceScan implements PriceScanIf {

	private final List<Point2D.Double> points;
	private int midIndex;
	private final PriceScanType type;

	public PriceScan() {
		this(0, -1, PriceScanType.PS_TYPE_PS);
	}

	public PriceScan(int capacity, int midIndex, PriceScanType type) {
		this.points = new ArrayList<>(Math.max(capacity, 0));
		this.midIndex = midIndex;
		this.type = type;
	}

	public PriceScanType getType() {
		return type;
	}

	public void add(double x, double y) {
		points.add(new Point2D.Double(x, y));
	}

	public void addAll(PriceScan other) {
		for (Point2D.Double p : other.points) add(p.x, p.y);
	}

	@Override
	public int size() {
		return points.size();
	}

	@Override
	public boolean isEmpty() {
		return points.isEmpty();
	}

	@Override
	public Point2D.Double get(int index) {
		return points.get(index);
	}

	public Point2D.Double getPoint(int index) {
		return points.get(index);
	}

	@Override
	public double getX(int index) {
		return points.get(index).x;
	}

	@Override
	public double getY(int index) {
		return points.get(index).y;
	}

	public void setY(int index, double y) {
		points.get(index).y = y;
	}

	public void addToY(double dy) {
		for (Point2D.Double p : points) p.y += dy;
	}

	public int getMidIndex() {
		return midIndex;
	}

	public void setMidIndex(int midIndex) {
		this.midIndex = midIndex;
	}

	@Override
	public double getMidY() {
		if (points.isEmpty()) return Double.NaN;
		int i = midIndex >= 0 && midIndex < points.size() ? midIndex : points.size() / 2;
		return points.get(i).y;
	}

	@Override
	public double getMinX() {
		return points.isEmpty() ? Double.NaN : points.get(0).x;
	}

	@Override
	public double getMaxX() {
		return points.isEmpty() ? Double.NaN : points.get(points.size() - 1).x;
	}

	@Override
	public boolean containsX(double x) {
		return !points.isEmpty() && x >= getMinX() && x <= getMaxX();
	}

	/** Sorts the points by x (a scan built from the highest move down), keeping the mid point. */
	public PriceScan fixUnderlyingOrder() {
		Point2D.Double mid = midIndex >= 0 && midIndex < points.size() ? points.get(midIndex) : null;
		points.sort(Comparator.comparingDouble(p -> p.x));
		if (mid != null) midIndex = points.indexOf(mid);
		return this;
	}

	/** The y at x, interpolated linearly between the neighbouring points and extended flat past the ends. */
	public static double eval(PriceScanIf scan, double x) {
		if (PriceScanIf.isEmpty(scan)) return Double.NaN;
		int n = scan.size();
		if (x <= scan.getX(0)) return scan.getY(0);
		if (x >= scan.getX(n - 1)) return scan.getY(n - 1);
		for (int i = 1; i < n; i++) {
			double x1 = scan.getX(i);
			if (x <= x1) {
				double x0 = scan.getX(i - 1);
				double y0 = scan.getY(i - 1);
				double y1 = scan.getY(i);
				return x1 == x0 ? y1 : y0 + (y1 - y0) * (x - x0) / (x1 - x0);
			}
		}
		return scan.getY(n - 1);
	}

	public static double interp(PriceScan scan, double x) {
		return eval(scan, x);
	}

	/** Multiplies every y of the scan by factor (a currency conversion). */
	public static void scale(double factor, PriceScan scan) {
		if (scan == null) return;
		for (Point2D.Double p : scan.points) p.y *= factor;
	}

	/** A copy with its own points. */
	@Override
	public PriceScan clone() {
		PriceScan copy = new PriceScan(points.size(), midIndex, type);
		copy.addAll(this);
		return copy;
	}

	@Override
	public String toString() {
		return type + points.toString();
	}
}
