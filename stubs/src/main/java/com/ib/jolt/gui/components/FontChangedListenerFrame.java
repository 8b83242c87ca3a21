// Stand-in for the host's toolkit (com.ib.jolt): something told of font changes by the host's font manager. Not the host's code.
package com.ib.jolt.gui.components;

import com.ib.jolt.gui.fonts.FontMgrIf;

public abstract class FontChangedListenerFrame {
    private final FontMgrIf fontMgr;

    protected FontChangedListenerFrame(FontMgrIf fontMgr) {
        this.fontMgr = fontMgr;
    }

    public FontMgrIf getFontMgr() {
        return fontMgr;
    }

    public abstract void onFontChanged(FontMgrIf fontMgr);
}
