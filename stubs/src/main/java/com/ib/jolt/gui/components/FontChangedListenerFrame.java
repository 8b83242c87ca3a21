// Stand-in for the host's toolkit (com.ib.jolt): a window told of font changes by the host (its GUI tools' font listeners); it lays itself out for the current fonts when it is first made displayable. Not the host's code.
package com.ib.jolt.gui.components;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.ib.jolt.gui.fonts.FontMgrIf;

import riskenv.Directory;

public abstract class FontChangedListenerFrame extends JFrame {
    private static final long serialVersionUID = 1L;
    private final FontMgrIf fontMgr;
    private boolean fontsApplied;

    protected FontChangedListenerFrame(FontMgrIf fontMgr) {
        this.fontMgr = fontMgr;
        if (Directory.getInstance().getIaAdapter() != null && Directory.getInstance().getIaAdapter().getGuiTools() != null) {
            riskenv.FontChangeListenerIf listener = font -> {
                if (isDisplayable()) SwingUtilities.invokeLater(() -> onFontChanged(this.fontMgr));
            };
            Directory.getInstance().getIaAdapter().getGuiTools().addFontListener(listener);
        }
    }

    public FontMgrIf getFontMgr() {
        return fontMgr;
    }

    /** The first time the window is made displayable, it takes the current fonts. */
    @Override
    public void addNotify() {
        super.addNotify();
        if (!fontsApplied) {
            fontsApplied = true;
            onFontChanged(fontMgr);
        }
    }

    public abstract void onFontChanged(FontMgrIf fontMgr);
}
