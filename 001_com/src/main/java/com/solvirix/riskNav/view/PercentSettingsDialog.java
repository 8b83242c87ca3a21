/*
 * Builds a dialog that sets how two measures, price change and volatility change, show as
 * percentages: each row has a "with percent" check box and a decimal-pattern combo box.
 * loadSettings fills the controls from PercentMemberFormatter before the grid is built. OK writes
 * the choices back to PercentMemberFormatter and swaps the SchemaProcessor captions, then
 * refreshes the cube, the model and the pivot table. Cancel only hides the dialog. onFontChanged
 * reapplies the base font to every label and control and repacks. The open flag is read and
 * written by the dialog's listeners through static accessors.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.util.Destroyable;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.mondrian.PercentMemberFormatter;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import riskenv.FontChangeListenerIf;

/**
 * This dialog is used to configure the display of percentage values for various metrics.
 */
public class PercentSettingsDialog extends JDialog implements ActionListener, Destroyable, FontChangeListenerIf
{
  /**
   * Sole constructor.
   * @param model the OLAP data source.
   * @throws HeadlessException if GraphicsEnvironment.isHeadless() returns true.
   */
  public PercentSettingsDialog(OlapModel model) throws HeadlessException
  {
    super(model.getContext().getOwner(), Messages.text("Percentages"));

    this.model = model;
    // Controls are created by the field initializers, so their values can be loaded before any
    // panel exists.
    loadSettings();

    JPanel contentPanel = new JPanel();
    setContentPane(contentPanel);

    contentPanel.setLayout(new BorderLayout());

    JPanel buttonPanel = new JPanel();
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);

    JPanel gridPanel = new JPanel();
    // The grid is built before onFontChanged runs, because that method applies the font to the
    // labels array that buildGrid fills.
    buildGrid(gridPanel);

    contentPanel.add(gridPanel, "Center");

    setLocationRelativeTo(null);
    addWindowListener(new ActivationRefreshListener(this));
    // The argument is ignored, so null is passed to trigger the first font pass and pack without a
    // font event.
    onFontChanged(null);
  }


  @Override
  public void onFontChanged(Font font)
  {
    // The font comes from FontType.BASE, not from the parameter.
    FontApplier.apply(FontType.BASE, labels);
    FontApplier.apply(FontType.BASE, new Component[] { okButton, cancelButton, priceChangeBox, volatilityChangeBox, priceChangeCheck, volatilityChangeCheck });

    // Each combo box's preferred size is taken from its model's entries, so the width follows the
    // longest pattern in the current font.
    Dimension dimension = Messages.preferredSizeOf(priceChangeBox.getModel());
    priceChangeBox.setPreferredSize(dimension);

    dimension = Messages.preferredSizeOf(volatilityChangeBox.getModel());
    volatilityChangeBox.setPreferredSize(dimension);

    pack();
  }


  private void buildGrid(JPanel myPanel)
  {
    // Zero rows with three columns lets rows grow as cells are added. The nine cells form three
    // rows: a header row, then price change, then volatility change.
    GridLayout gridLayout = new GridLayout(0, 3);
    gridLayout.setHgap(0);
    gridLayout.setVgap(0);
    myPanel.setLayout(gridLayout);
    addHeaderLabel(myPanel, "", false);
    addHeaderLabel(myPanel, Messages.text("RiskNav.MarkPercent"), false);
    addHeaderLabel(myPanel, Messages.text("DecimalDigits"), false);
    addOptionRow(myPanel, Messages.text("PriceChange"), priceChangeCheck, priceChangeBox);
    addOptionRow(myPanel, Messages.text("VolatilityChange"), volatilityChangeCheck, volatilityChangeBox);
  }


  private void addOptionRow(JPanel myPanel, String myLabel, JCheckBox myCheck, JComboBox<String> branch)
  {
    // Each option row takes three cells: a row label, then the check box, then the combo box,
    // matching the header columns.
    addHeaderLabel(myPanel, myLabel, true);
    myPanel.add(wrapWithBorder(myCheck));
    myPanel.add(wrapWithBorder(branch));
  }


  private void addHeaderLabel(JPanel myPanel, String myText, boolean leftAlign)
  {
    // Each call takes the next of the five label slots. The three header calls plus two row calls
    // fill the array exactly, so any further call would run past it.
    labels[labelIndex] = new JLabel(myText);

    JPanel rowPanel = wrapWithBorder(labels[labelIndex]);
    if (AppState.token() != null)
    {
      if (leftAlign)
      {
        // Row labels also get a left border edge. With wrapWithBorder's bottom and right edges,
        // this closes the grid line at the left side of the table.
        rowPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.GRAY));
        rowPanel.setLayout(new BorderLayout());
        // The label is re-added after the layout swap so it is registered with BorderLayout under
        // CENTER and fills the cell.
        rowPanel.add(labels[labelIndex], BorderLayout.CENTER);
        labels[labelIndex].setVerticalAlignment(SwingConstants.CENTER);
      }
      else
      {
        rowPanel.setLayout(new BorderLayout());
        rowPanel.add(labels[labelIndex], BorderLayout.CENTER);
        labels[labelIndex].setVerticalAlignment(SwingConstants.CENTER);
        labels[labelIndex].setHorizontalAlignment(SwingConstants.CENTER);
      }
    }
    else
    {
      labels[labelIndex].setHorizontalAlignment(SwingConstants.CENTER);
    }

    ++labelIndex;
    myPanel.add(rowPanel);
  }


  private JPanel wrapWithBorder(JComponent comp)
  {
    JPanel panel = new JPanel();
    FlowLayout flow = new FlowLayout();
    flow.setAlignment(FlowLayout.LEFT);
    flow.setHgap(1);
    flow.setVgap(1);
    panel.setLayout(flow);
    // Only the bottom and right edges are drawn, so adjacent cells share single gray lines instead
    // of doubling them.
    panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.GRAY));
    panel.add(comp);
    return panel;
  }


  /**
   * This method initializes controls
   */
  public void loadSettings()
  {
    // These key strings must match the ones actionPerformed writes, or settings would load and
    // save under different entries.
    priceChangeCheck.setSelected(PercentMemberFormatter.isPercent("Price Change"));
    volatilityChangeCheck.setSelected(PercentMemberFormatter.isPercent("Volatility Change"));
    priceChangeBox.setSelectedItem(PercentMemberFormatter.getPattern("Price Change"));
    volatilityChangeBox.setSelectedItem(PercentMemberFormatter.getPattern("Volatility Change"));
  }


  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (AppState.token() == null)
    {
      return;
    }
    if (event.getSource().equals(okButton))
    {
      // Any source other than okButton, which here means Cancel, skips this block and only hides
      // the dialog.
      PercentMemberFormatter.setPattern("Price Change", priceChangeBox.getSelectedItem().toString());
      PercentMemberFormatter.setPattern("Volatility Change", volatilityChangeBox.getSelectedItem().toString());
      PercentMemberFormatter.setPercent("Price Change", priceChangeCheck.isSelected());
      PercentMemberFormatter.setPercent("Volatility Change", volatilityChangeCheck.isSelected());

      // The caption format follows the check box: the percent variant when checked, the plain one
      // otherwise.
      SchemaProcessor.setCaption("CAPTION_PRICE_CHANGE", priceChangeCheck.isSelected() ? SchemaProcessor.pricePercentFormat : SchemaProcessor.priceFormat);
      SchemaProcessor.setCaption("CAPTION_VOLATILITY_CHANGE", volatilityChangeCheck.isSelected() ? SchemaProcessor.volatilityPercentFormat : SchemaProcessor.volatilityFormat);
      // The formatter and the captions are updated first, so the cube and grid refreshes
      // below render with the new settings.
      model.getPivot().getMeasures().getHierarchy().getCube().refresh();
      model.refresh();
      model.getPivotTable().revalidate();
      model.getPivotTable().repaint();
    }
    setVisible(false);
  }


  /** {@inheritDoc} */
  @Override
  public void dispose()
  {
    open = true;
    MenuItemFactory.getInstance().removeFontListener(this);
    super.dispose();
  }


  /** {@inheritDoc} */
  @Override
  public void destroy()
  {
    if (AppState.token() == null || isVisible())
    {
      dispose();
    }
  }


  /** Accessors used by the dialog's listeners. */
  static boolean isOpen(PercentSettingsDialog dialog)
  {
    return dialog.open;
  }


  static boolean setOpen(PercentSettingsDialog dialog, boolean open)
  {
    dialog.open = open;
    return open;
  }


  private OlapModel model = null;
  private final JButton okButton = new JButton(Messages.text("OK"));
  private final JButton cancelButton = new JButton(Messages.text("Cancel"));
  private final JComboBox<String> priceChangeBox = new JComboBox<>(PercentMemberFormatter.getPatterns());
  private final JComboBox<String> volatilityChangeBox = new JComboBox<>(PercentMemberFormatter.getPatterns());
  private final JCheckBox priceChangeCheck = new JCheckBox(Messages.text("WithPercent"));
  private final JCheckBox volatilityChangeCheck = new JCheckBox(Messages.text("WithPercent"));
  /**
   * Five slots, one per label created in buildGrid. labelIndex is the next free slot.
   */
  private final JLabel[] labels = new JLabel[5];
  private int labelIndex = 0;
  /**
   * Shared with the dialog's listeners through isOpen and setOpen.
   */
  private boolean open = true;
}
