/*
 * Lists the curve choices shown in the slicer dialog's source combo box; each constant keeps its
 * tag and displays its translated label.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.util.Messages;

public enum Curve {
    PREV_CLOSE("PreviousClose"), MOST_RECENT("MostRecent"),;

    public static final Curve DEFAULT = PREV_CLOSE;

    private final String tag_;
    private final String label_;

    Curve(String tag) {
        tag_ = tag;
        label_ = Messages.translate(tag_);
    }

    public String getTag() { return tag_; }

    @Override
    public String toString() { return label_; }
}
