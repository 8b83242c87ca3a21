package com.solvirix.riskNav.model.tps;

/**
 * Forward applies mapForward, from the abscissa space to the ordinate space, so the domain bounds
 * report the abscissa limits.
 */
class ForwardMapping implements Mapping {
    final PiecewiseLinearMap map;

    /*package*/ ForwardMapping(PiecewiseLinearMap m) {
        map = m;
    }

    @Override
    public double forward(double x) {
        return map.mapForward(x);
    }

    @Override
    public double inverse(double x) {
        return map.mapInverse(x);
    }

    @Override
    public double lowerDomain() {
        return map.minInput();
    }

    @Override
    public double upperDomain() {
        return map.maxInput();
    }

    @Override
    public double lowerRange() {
        return map.minOutput();
    }

    @Override
    public double upperRange() {
        return map.maxOutput();
    }

}
