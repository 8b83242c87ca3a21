// Stand-in for the host's price-scan transport (riskpstp): riskpstp.PscanTransporterITF, with the members the plug-in uses.
package riskpstp;

public interface PscanTransporterITF {

	/** The range of underlying moves a scan is asked over: the number of points each side of no move and the widest move (a fraction). */
	public class DomainRangeSpec {

		public static final DomainRangeSpec DEFAULT = new DomainRangeSpec(10, 0.3);

		private final int pointsPerSide;
		private final double maxMove;

		public DomainRangeSpec(int pointsPerSide, double maxMove) {
			this.pointsPerSide = pointsPerSide;
			this.maxMove = maxMove;
		}

		public int getPointsPerSide() {
			return pointsPerSide;
		}

		public double getMaxMove() {
			return maxMove;
		}
	}
}
