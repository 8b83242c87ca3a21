package com.solvirix.riskNav.model.tps;

/**
 * Forward applies mapInverse, so the domain bounds report the ordinate limits and the range
 * bounds report the abscissa limits.
 */
class InverseMapping implements Mapping {
    final PiecewiseLinearMap map;

    /*package*/ InverseMapping(PiecewiseLinearMap m) {
        map = m;
    }

    @Override
    public double inverse(double x) {
        return map.mapForward(x);
    }

    @Override
    public double forward(double x) {
        return map.mapInverse(x);
    }

    @Override
    public double lowerRange() {
        return map.minInput();
    }

    @Override
    public double upperRange() {
        return map.maxInput();
    }

    @Override
    public double lowerDomain() {
        return map.minOutput();
    }

    @Override
    public double upperDomain() {
        return map.maxOutput();
    }

}
