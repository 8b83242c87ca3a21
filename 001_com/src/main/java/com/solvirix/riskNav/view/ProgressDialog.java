package com.solvirix.riskNav.view;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Progress dialog used to signal for potentially long activities.
 */
public class ProgressDialog extends JDialog
{
  /**
   * Create progress dialog.
   * @param owner the component the dialog is attached to and placed relative to
   * @param title used as the title of the window
   * @param isModal iff true, then the created dialog is application modal;
   *        if false, then the created dialog is modeless and does not block any top-level windows
   * @param message text to display to the user
   */
  public ProgressDialog(Component owner, String title, boolean isModal, String message)
  {
    // Modal blocks the whole application; modeless blocks no window.
    super(Messages.windowOf(owner), title, isModal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);

    setResizable(false);

    messageLabel = new JLabel(message);
    progressBar = Messages.newProgressBar();

    // Indeterminate mode, because no measure of progress is available.
    progressBar.setIndeterminate(true);

    final JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.add(messageLabel, BorderLayout.NORTH);
    contentPanel.add(progressBar, BorderLayout.CENTER);

    this.setContentPane(contentPanel);
    setLocationRelativeTo(owner);
  }


  @Override
  public void setVisible(final boolean visible)
  {
    if (AppState.token() != null)
    {
      // With a session, fonts and bar size are applied only when the dialog goes from hidden to
      // shown, not on repeated calls.
      if (!isVisible() && visible)
      {
        FontApplier.apply(FontType.BASE, new Component[] { messageLabel, progressBar });
        Dimension dimension = messageLabel.getPreferredSize();

        // The bar height is tied to the label height: at least 10, and half of any excess above 10
        // is added. For example a label 30 high gives 10 + (30 - 10) * 0.5 = 20.
        dimension.height = dimension.height < 10 ? 10 : dimension.height;
        dimension.height = dimension.height > 10 ? 10 + (int) ((dimension.height - 10) * 0.5) : dimension.height;
        progressBar.setPreferredSize(dimension);
        progressBar.setMinimumSize(dimension);
        pack();
        super.setVisible(true);
        return;
      }
    }
    // Runs for every call not already handled by the show above.
    super.setVisible(visible);
  }


  private final JLabel messageLabel;
  private final JProgressBar progressBar;
}
