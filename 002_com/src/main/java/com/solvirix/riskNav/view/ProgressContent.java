/*
 * Shows a dialog with an indeterminate progress bar as its content and the message in its
 * description panel, modal or modeless as the caller asks. Two builder hooks size the dialog. When
 * it is about to become visible, the bar height is derived from the message label. When it is
 * packed, it is widened so its title fits. Closing hides the dialog rather than disposing it, and
 * it is placed relative to the given component.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.NFontTypePanel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressContent extends BasicDialogContent<ProgressContent> {

    private final JLabel messageLabel;

    private final JProgressBar progressBar;

    public static BasicDialog<ProgressContent> createDialog(
            JComponent comp, String title, boolean modal, String message) {

        ProgressContent content = new ProgressContent(message);

        BasicDialog<ProgressContent> dialog = DialogFactory
                .createBuilder(content, title, null, null, null)
                .onVisibiltyWillChange(v -> onVisibilityChange(content, v))
                .onPack(c -> onPack(content, c))
                .modality(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS)
                .build(JoltGuiTools.getWindowForComponent(comp));

        NFontTypePanel descPanel = BasicDialog.createDefaultDescriptionWrapper(content.getFontType());

        descPanel.add(content.messageLabel);
        dialog.setDescriptionPanel(descPanel);

        dialog.setLocationParent(comp);
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        return dialog;
    }

    private ProgressContent(String message) {
        super(MenuItemFactory.DEFAULT_FONT_TYPE, new BorderLayout(5, 5));

        messageLabel = new JLabel(message);
        progressBar = Messages.createProgressBar();
        progressBar.setIndeterminate(true);

        add(progressBar, BorderLayout.CENTER);
    }

    private void sizeProgressBar(boolean visible) {
        if (!visible) {
            return;
        }

        // Fonts are updated first so that the label's preferred size reflects the current font.
        updateFontsDeeply();

        // at least 8 pixels tall, growing slowly with the label height
        Dimension d = messageLabel.getPreferredSize();
        d.height = d.height < 8 ? 8 : d.height;
        d.height = d.height > 8 ? 8 + (int) ((d.height - 10) * .25) : d.height;

        progressBar.setPreferredSize(d);
        progressBar.setMinimumSize(d);
    }

    private void packToTitle() {
        getDialog().pack();

        JLabel title = new JLabel(getDialog().getTitle());
        title.setFont(getFont());

        // The difference between the dialog height and the content pane height is the frame
        // decoration, and twice that is allowed around the title text. With a 120-pixel dialog, a
        // 90-pixel pane and a 200-pixel title, w is 260: a narrower dialog widens to 260, and a
        // wider one stays as it is.
        int extraWidth = 2 * (getDialog().getHeight() - getDialog().getContentPane().getHeight());
        int w = extraWidth + title.getPreferredSize().width;

        Dimension d = getDialog().getSize();
        if (w > d.width) {
            d.width = w;
            getDialog().setSize(d);
        }
    }

    private static void onPack(ProgressContent content, Object c) {
        content.packToTitle();
    }

    private static void onVisibilityChange(ProgressContent content, Boolean v) {
        content.sizeProgressBar(v);
    }

}
