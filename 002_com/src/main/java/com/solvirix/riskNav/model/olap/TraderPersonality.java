package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.Messages;

/**
 * Model for the definition of the different trader personalities which can be configured for the
 * JDM.
 */
public enum TraderPersonality {
    OPTIONS("OptionTrader"),
    HEDGED_EQUITY("HedgedEquityTrader"),
    LONG_SHORT_EQUITY("LongShortEquityTrader");

    /** Tag for internationalization. */
    private final String tag_;

    TraderPersonality(final String tag) {
        // The message key is the tag with a "Personality." prefix, for example OPTIONS gives
        // "Personality.OptionTrader".
        tag_ = "Personality." + tag;
    }

    @Override
    public String toString() {
        // The display text is looked up on every call, so it follows the current message bundle.
        return Messages.getString(tag_);
    }
}
