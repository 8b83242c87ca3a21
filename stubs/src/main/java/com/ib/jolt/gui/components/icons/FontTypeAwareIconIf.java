// Stand-in for the host's toolkit (com.ib.jolt): a component whose icon follows the size of its font type. Not the host's code.
package com.ib.jolt.gui.components.icons;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface FontTypeAwareIconIf<I extends Icon, C extends JComponent> {

    /** How the component's size follows its icon. */
    enum AdjustingMode {
        NONE, PREFERRED_SIZE
    }

    /** Re-reads the icon at the size of the current font type. */
    void updateIconSize();

    /** Updates each component that is font-type aware. */
    static void updateIconSizes(Component... components) {
        for (Component c : components) if (c instanceof FontTypeAwareIconIf) ((FontTypeAwareIconIf<?, ?>) c).updateIconSize();
    }
}
