package com.solvirix.riskNav.view;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The border of list cells without focus, as the look and feel gives it.
 */
class NoFocusCellRenderer {

    private static final Border DEFAULT_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

    private NoFocusCellRenderer() {
    }

    static Border getNoFocusBorder() {
        Border border = UIManager.getBorder("List.cellNoFocusBorder");
        return border != null ? border : DEFAULT_NO_FOCUS_BORDER;
    }
}
