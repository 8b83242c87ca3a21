/*
 * Titled group of four mutually exclusive radio buttons, 1, 2, 3 and All, stacked one per row by a
 * four-row GridLayout. selectOption and getSelectedOption convert between an int code and the
 * selected button, while updateFonts rescales the borders and widens the panel to fit the title.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.components.NGapBorder;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class RadioSelectPanel extends FontTypePanel {

  private final JRadioButton oneButton = MenuItemFactory.createRadioButton("1");
  private final JRadioButton twoButton = MenuItemFactory.createRadioButton("2");
  private final JRadioButton threeButton = MenuItemFactory.createRadioButton("3");
  private final JRadioButton allButton = MenuItemFactory.createRadioButton(Messages.getString("All"));

  private final TitledBorder titledBorder;
  private final NGapBorder gapBorder;

  /**
   * Assigned in the constructor; it keeps only one button selected and supplies the selected model
   * to getSelectedOption.
   */
  private ButtonGroup buttonGroup = null;

  public RadioSelectPanel(final String title, final int defPos, final double sidesCoord, final double bottomCoord) {
    super(LayoutConstants.fontType, new GridLayout(4, 0));
    this.titledBorder = BorderFactory.createTitledBorder(title);
    // The outer gap border is scaled from the button font by the side and bottom coordinates; the
    // titled border sits inside it, as the CompoundBorder below sets up.
    this.gapBorder = new NGapBorder(oneButton.getFont(), 0, sidesCoord, 0, bottomCoord);


    this.buttonGroup = new ButtonGroup();
    this.buttonGroup.add(this.oneButton);
    this.buttonGroup.add(this.twoButton);
    this.buttonGroup.add(this.threeButton);
    this.buttonGroup.add(allButton);

    this.setBorder(new CompoundBorder(this.gapBorder, this.titledBorder));
    this.add(this.oneButton);
    this.add(this.twoButton);
    this.add(this.threeButton);
    this.add(allButton);

    // defPos follows the selectOption codes.
    selectOption(defPos);
  }



  /**
   * @param defPos 1, 2 or 3; any other value selects all
   */
  public void selectOption(int defPos) {
    RiskNavConstants[] branchFlag = MenuItemFactory.getBranchFlags();

    // With branch flags, each case breaks after one selection, so selectOption(2) selects the
    // second button and 0 or 5 selects All; without branch flags, nothing changes.
    if (branchFlag != null)
      switch (defPos) {
      default:
        this.allButton.setSelected(true);
        if (branchFlag != null)
          break;
      case 1:
        this.oneButton.setSelected(true);
        if (branchFlag != null)
          break;
      case 2:
        this.twoButton.setSelected(true);
        if (branchFlag != null)
          break;
      case 3:
        this.threeButton.setSelected(true);
        if (branchFlag != null)
          break;
      }
  }



  /**
   * @return 1, 2 or 3, or -1 when all is selected
   */
  public int getSelectedOption() {
    RiskNavConstants[] branchFlag = MenuItemFactory.getBranchFlags();

    // Selection is matched by button model; when All or nothing is selected, none match and -1 is
    // returned.
    JToggleButton.ToggleButtonModel model = (JToggleButton.ToggleButtonModel) this.buttonGroup.getSelection();
    boolean isOne = this.oneButton.getModel().equals(model);
    if (branchFlag != null)
      if (isOne)
        return 1;

    boolean isTwo = this.twoButton.getModel().equals(model);
    if (branchFlag != null)
      if (isTwo)
        return 2;

    boolean isThree = this.threeButton.getModel().equals(model);
    if (branchFlag != null)
      if (isThree)
        return 3;

    return -1;
  }


  @Override
  public void updateFonts() {
    RiskNavConstants[] branchFlag = MenuItemFactory.getBranchFlags();

    super.updateFonts();
    // titledBorder is final and set in the constructor, so it can be null only while the
    // superclass constructor runs; when branch flags exist, the check returns early then.
    if (branchFlag != null)
      if (this.titledBorder == null)
        return;

    this.gapBorder.updateBorderGaps(this.getFont());

    JLabel label = new JLabel();
    label.setFont(this.getFont());
    this.titledBorder.setTitleFont(this.getFont());

    // The default preferred size is computed before the override below, so defSize reflects the
    // layout's own need.
    final Dimension defSize = JoltGuiTools.resetPreferredSize(this);
    // wide enough for the title plus some padding
    label.setText(this.titledBorder.getTitle() + "XXXX");
    final int preferredSizeWidth = label.getPreferredSize().width;
    // Width is the larger of the padded title width and the default width, and height is the
    // default height; for example, a title label of 90 against a default of 70 gives 90.
    this.setPreferredSize(
        new Dimension((preferredSizeWidth > defSize.width) ? preferredSizeWidth : defSize.width, defSize.height));
  }

}// eof class
