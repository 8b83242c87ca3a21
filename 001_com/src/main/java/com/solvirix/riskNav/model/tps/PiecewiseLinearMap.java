package com.solvirix.riskNav.model.tps;

public class PiecewiseLinearMap {
    /**
     * Both tables must keep the same length; abscissas ascend and ordinates descend, so the map
     * decreases from 4 at 0.7 to 0.7 at 1.3.
     */
    private final double[] abscissas = { 0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3 };
    private final double[] ordinates = { 4, 3, 2, 1, .9, .8, .7 };

    /**
     * Takes the smaller of the two ends, so it holds for a monotone table in either order.
     */
    public double minOutput() {
        return Math.min(ordinates[0], ordinates[abscissas.length - 1]);
    }

    public double maxOutput() {
        return Math.max(ordinates[0], ordinates[abscissas.length - 1]);
    }


    public double minInput() {
        return Math.min(abscissas[0], abscissas[abscissas.length - 1]);
    }

    public double maxInput() {
        return Math.max(abscissas[0], abscissas[abscissas.length - 1]);
    }

    /**
     * Map from the abscissa space to the ordinate space using linear
     * interpolation.
     */
    public double mapForward(double x) {
        return interpolate(x, abscissas, ordinates);
    }

    /**
     * Map from the ordinate space to the abscissa space using
     * linear interpolation.
     */
    public double mapInverse(double x) {
        return interpolate(x, ordinates, abscissas);
    }

    public Mapping forward() {
        return new ForwardMapping(this);
    }

    public Mapping inverse() {
        return new InverseMapping(this);
    }

    /**
     * Inputs outside the table are clamped to the end values. Example: x = 0.85 lies between 0.8
     * and 0.9, so 3 + (2 - 3) * 0.5 = 2.5.
     */
    private static double interpolate(double x, double[] a, double[] b) {
        // fewer than two points: constant result
        if (a.length < 2) return b[0];

        // if abscissas are in descending order, use the reverse
        if (a[0] > a[1]) return interpolate(x, reverse(a), reverse(b));

        // special case for constant output function (parameter x is below domain)
        if (x < a[0]) return b[0];

        int it = a.length - 1;

        // special case for constant output function (parameter x is above domain)
        if (x >= a[it]) return b[it];

        // fallback result when no segment matches
        double y = 1;

        double v0;
        double v1;

        // perform actual interpolation
        for (int i = 0, j = 1; i < it; i++, j++) {
            // Ensures an exact sample hit returns that ordinate without interpolating.
            if (x == a[i]) {
                // exact hit on a sample point
                y = b[i];
                break;
            }

            if (x < a[j]) {
                v0 = b[i];
                v1 = b[j];

                double a0 = a[i];
                double a1 = a[j];

                // Repeated abscissas would divide by zero, so the left value is used.
                if (a0 == a1) {
                    // special case for equal abscissas
                    y = v0;
                    break;
                }

                y = v0 + (v1 - v0) * ((x - a0) / (a1 - a0));
                break;
            }
        }

        return y;
    }

    private static double[] reverse(double[] x) {
        double[] rev = new double[x.length];

        for (int i = 0, j = x.length - 1; j >= 0; i++, j--) {
            rev[i] = x[j];
        }

        return rev;
    }

}
