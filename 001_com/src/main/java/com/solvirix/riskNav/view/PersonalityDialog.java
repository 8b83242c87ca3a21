/*
 * Application-modal dialog for picking a TraderPersonality, either as a first selection or as a
 * change of the current one. The constructor copies the always-on-top state of the topmost window,
 * reads the current personality from the ReportView and builds one of two content panels. Each
 * panel lists personalities as grouped radio buttons whose listeners record the choice. The
 * listeners get at the chosen personality and the context through the static accessors. The
 * selection panel confirms with one OK button. The change panel offers Change, Change-and-Reset
 * and Cancel.
 */
package com.solvirix.riskNav.view;

import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.TraderPersonality;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import riskenv.Directory;

/**
 * Choose or change the trader personality to use.
 */
@SuppressWarnings("serial")
public class PersonalityDialog extends JDialog
{
  /**
   * Sole constructor.
   */
  public PersonalityDialog(Window owner, ReportView context, boolean selection)
  {
    super(owner, ModalityType.APPLICATION_MODAL);

    String session = AppState.token();
    Window topMostWindow = Directory.getInstance().getIaAdapter().getTopmostWindow();
    boolean isOnTop;
    if (session != null)
    {
      // With a session token, a missing topmost window counts as not on top.
      isOnTop = topMostWindow != null && topMostWindow.isAlwaysOnTop();
    }
    else
    {
      isOnTop = topMostWindow.isAlwaysOnTop();
    }
    // Copying the topmost window's always-on-top flag keeps the dialog from opening behind that
    // window.
    setAlwaysOnTop(isOnTop);
    setTitle(Messages.text("Personality.Title"));

    this.context = context;

    if (session != null)
    {
      // Seeding from the context preselects the current personality. Without a token this never
      // runs, so personality stays null and no radio button starts selected.
      personality = this.context.getTraderPersonality();
      if (selection)
      {
        buildSelectionContent();
      }
      else
      {
        buildChangeContent();
      }
    }
    else
    {
      // Without a token, the change panel is built whatever the selection flag says.
      buildChangeContent();
    }
    // Packing before positioning means the centering uses the final size.
    pack();
    setLocationRelativeTo(owner);
  }


  /**
   * Builds the content for choosing the initial personality.
   */
  private void buildSelectionContent()
  {
    // The group makes the radio buttons mutually exclusive. Each button's PersonalityAction is
    // told its own value.
    final ButtonGroup group = new ButtonGroup();

    final JPanel radioPanel = new JPanel(null);
    radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.PAGE_AXIS));
    String session = AppState.token();
    radioPanel.setBorder(BorderFactory.createEmptyBorder(5, 25, 5, 5));

    for (TraderPersonality val : TraderPersonality.values())
    {
      // The values are enum constants, so identity comparison picks out the current one.
      boolean isSelected = val == personality;
      JRadioButton radioButton = new JRadioButton(val.toString());
      radioButton.setFont(font);

      radioPanel.add(radioButton);
      group.add(radioButton);
      radioButton.setSelected(isSelected);
      radioButton.addActionListener(new PersonalityAction(this, val));
      if (session == null)
      {
        // With no session token, only the first personality gets a button.
        break;
      }
    }

    final JPanel innerPanel = new JPanel(null);
    innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.PAGE_AXIS));

    JLabel introLabel = new JLabel(Messages.text("Personality.Introduction"));
    introLabel.setFont(font);

    innerPanel.add(wrapInRow(introLabel));
    innerPanel.add(Box.createVerticalStrut(5));

    JLabel selectLabel = new JLabel(Messages.text("Personality.InitialSelectExplanation"));
    selectLabel.setFont(font);

    innerPanel.add(wrapInRow(selectLabel));
    innerPanel.add(Box.createVerticalStrut(5));

    innerPanel.add(wrapInRow(radioPanel));

    JButton okButton = new JButton(Messages.text("OK"));
    okButton.setFont(font);
    // PersonalityInitialSelectAction receives the dialog and reads the choice through
    // getPersonality.
    okButton.addActionListener(new PersonalityInitialSelectAction(this));

    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    buttonPanel.add(okButton);

    final JPanel cp = new JPanel(new BorderLayout());
    cp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    cp.add(innerPanel, BorderLayout.CENTER);
    cp.add(buttonPanel, BorderLayout.SOUTH);

    this.setContentPane(cp);
  }


  /**
   * Builds the content for changing the current personality.
   */
  private void buildChangeContent()
  {
    JButton changeResetButton = new JButton(Messages.text("Personality.Change_and_Reset_Reports"));
    changeResetButton.setFont(font);
    String session = AppState.token();

    JButton changeButton = new JButton(Messages.text("Personality.Change"));
    changeButton.setFont(font);

    // One PersonalityChangeAction serves both change buttons and also receives the reset button.
    PersonalityChangeAction listener = new PersonalityChangeAction(this, changeResetButton);
    changeResetButton.addActionListener(listener);
    changeButton.addActionListener(listener);

    // Both change buttons start disabled. Their PersonalityDefaultAction listeners receive them
    // when a radio button is clicked.
    changeResetButton.setEnabled(false);
    changeButton.setEnabled(false);

    JButton cancelButton = new JButton(Messages.text("Cancel"));
    cancelButton.setFont(font);
    cancelButton.addActionListener(new CloseDialogAction(this));

    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    buttonPanel.add(changeResetButton);
    buttonPanel.add(changeButton);
    buttonPanel.add(cancelButton);

    final ButtonGroup group = new ButtonGroup();

    final JPanel radioPanel = new JPanel(null);
    radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.PAGE_AXIS));
    radioPanel.setBorder(BorderFactory.createEmptyBorder(5, 25, 5, 5));

    for (TraderPersonality val : TraderPersonality.values())
    {
      boolean isSelected = val == personality;
      String labelText = val.toString();
      if (isSelected)
      {
        // Only the entry matching the current personality gets the "current" suffix. When
        // personality is null, no entry does.
        labelText += (" " + Messages.text("Personality.Current"));
      }
      JRadioButton button = new JRadioButton(labelText);
      button.setFont(font);
      radioPanel.add(button);
      group.add(button);
      button.setSelected(isSelected);
      button.addActionListener(new PersonalityDefaultAction(this, val, changeResetButton, changeButton));
      if (session == null)
      {
        break;
      }
    }

    final JPanel innerPanel = new JPanel(null);
    innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.PAGE_AXIS));

    JLabel introLabel = new JLabel(Messages.text("Personality.Introduction"));
    introLabel.setFont(font);

    innerPanel.add(wrapInRow(introLabel));
    innerPanel.add(Box.createVerticalStrut(5));

    JLabel resetLabel = new JLabel(Messages.text("Personality.ResetExplanation"));
    resetLabel.setFont(font);

    innerPanel.add(wrapInRow(resetLabel));
    innerPanel.add(Box.createVerticalStrut(5));

    innerPanel.add(wrapInRow(radioPanel));

    final JPanel cp = new JPanel(new BorderLayout());
    cp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    cp.add(innerPanel, BorderLayout.CENTER);
    cp.add(buttonPanel, BorderLayout.SOUTH);

    this.setContentPane(cp);
  }


  /**
   * The trailing horizontal glue takes the spare width, which keeps each row's component at the
   * left edge.
   */
  private static JPanel wrapInRow(JComponent comp)
  {
    JPanel rowPanel = new JPanel(null);
    rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.LINE_AXIS));
    rowPanel.add(comp);
    rowPanel.add(Box.createHorizontalGlue());
    return rowPanel;
  }


  /** Accessors used by the dialog's listeners. */
  static TraderPersonality setPersonality(PersonalityDialog dialog, TraderPersonality personality)
  {
    dialog.personality = personality;
    return personality;
  }


  static TraderPersonality getPersonality(PersonalityDialog dialog)
  {
    return dialog.personality;
  }


  static ReportView getContext(PersonalityDialog dialog)
  {
    return dialog.context;
  }


  /**
   * The currently chosen personality.
   */
  private TraderPersonality personality;
  /**
   * The context for the change.
   */
  private final ReportView context;
  /**
   * text and control font.
   */
  private Font font = FontType.BASE.getFont();
}
