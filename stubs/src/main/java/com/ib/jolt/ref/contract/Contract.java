// Stand-in for the host's toolkit (com.ib.jolt): contract reference data; only the asset types the plug-in names.
// Not the host's code; written from the plug-in's calls.
package com.ib.jolt.ref.contract;

public class Contract {

    /** The kinds of instrument. */
    public enum AssetType {
        STK(false, false, true), OPT(true, true, true), FUT(true, false, true), BOND(false, false, true),
        CASH(false, false, true), IND(false, false, false), WAR(true, true, true), FUND(false, false, true),
        BILL(false, false, true), CFD(false, false, true), COMMODITY(false, false, true), IOPT(true, true, true),
        BASKET(false, false, true), FOP(true, true, true), ETF(false, false, true), ETP(false, false, true),
        UNKNOWN(false, false, false), UNKNOWNDERV(true, false, false);

        private final boolean derivative;
        private final boolean likeOption;
        private final boolean hasValue;

        AssetType(boolean derivative, boolean likeOption, boolean hasValue) {
            this.derivative = derivative;
            this.likeOption = likeOption;
            this.hasValue = hasValue;
        }

        /** Priced off an underlying. */
        public boolean isDerivative() {
            return derivative;
        }

        /** Has a strike and a right, as options and warrants do. */
        public boolean isLikeOption() {
            return likeOption;
        }

        /** Bonds and bills. */
        public boolean isFixedIncome() {
            return this == BOND || this == BILL;
        }

        /** A position in it has a value (an index or an unknown type has none). */
        public boolean hasValue() {
            return hasValue;
        }
    }
}
