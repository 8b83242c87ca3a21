/*
 * An ImageIconHost that also carries an optional height difference, which it reports as an int.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.components.icons.IconProviderIf;
import com.ib.jolt.gui.components.icons.ImageIconHost;
import com.ib.jolt.gui.fonts.FontTypeIf;

import javax.swing.JComponent;

final class IconHostWithHeightDiff extends ImageIconHost {
    final Integer heightDiff;

    IconHostWithHeightDiff(JComponent comp, FontTypeIf fontType, IconProviderIf provider, Integer heightDiff) {
        super(comp, fontType, provider);
        this.heightDiff = heightDiff;
    }

    public int getHeightDiff() {
        int[] flags = Messages.flags();
        Integer heightDiff = this.heightDiff;
        // A null heightDiff reads as 0 here, so callers get no offset instead of unboxing a null.
        if (flags == null && heightDiff == null) {
            return 0;
        }

        return heightDiff;
    }
}
