// Stand-in for the host's toolkit (com.ib.jolt): dialog content showing one component (a message) in a font type. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.BorderLayout;
import java.awt.Component;

import com.ib.jolt.gui.fonts.FontTypeIf;

public class BasicContent extends BasicDialogContent<BasicContent> {

    public BasicContent(Component message, FontTypeIf fontType) {
        super(fontType, new BorderLayout());
        add(message, BorderLayout.CENTER);
    }
}
