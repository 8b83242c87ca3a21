package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PriceRelationUtil;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Content of the contract sensitivity dialog: the contract, the related contract it tracks with its
 * beta, and the price change (in percent) of the contract implied by a change typed for the related
 * contract.
 */
public class SensitivityPanel extends BasicDialogContent<SensitivityPanel> {

  private final JLabel contractValue = new JLabel();
  private final JLabel referenceValue = new JLabel();
  private final JTextField changeField = new JTextField(8);
  private final JLabel resultValue = new JLabel();
  /**
   * Null when the contract has no tracker beta; refresh then shows no result.
   */
  private Double beta = null;

  public static BasicDialog<SensitivityPanel> createDialog(Window owner, Portfolio portfolio) {
    SensitivityPanel content = new SensitivityPanel();
    BasicDialog<SensitivityPanel> dialog = new BasicDialog<>(owner, Messages.text("ContractSensitivity"), content);
    dialog.getOKButton().addKeyListener(new EnterKeyClickAdapter(null));
    return dialog;
  }

  private SensitivityPanel() {
    // Two columns, so the adds alternate label then value; a new row needs both adds, in that
    // order.
    super(MenuItemFactory.FONT_TYPE, new GridLayout(0, 2, 4, 4));
    add(new JLabel(Messages.text("Contract") + ": "));
    add(contractValue);
    add(new JLabel(Messages.text("BetaReferenceLabel") + ": "));
    add(referenceValue);
    add(new JLabel(Messages.text("PriceChangePercent") + ": "));
    add(changeField);
    add(new JLabel(Messages.text("Contract") + " " + Messages.text("PriceChangePercent") + ": "));
    add(resultValue);
    // Recomputes on every key release, so the result follows the text as it is typed.
    changeField.addKeyListener(new KeyReleaseRefresh(this));
  }

  /** Shows the given contract, with the icon on the dialog. */
  public void showContract(TpsContract contract, Image icon) {
    beta = PriceRelationUtil.getTrackerBeta(contract);
    contractValue.setText(contract == null ? "" : contract.getLabel());
    TpsContract related = contract == null ? null : contract.getRelatedContract();
    referenceValue.setText(related == null ? "" : related.getLabel() + " (" + beta + ")");
    // Without a dialog there is no icon to set; the labels are still filled.
    if (getDialog() != null) {
      getDialog().setIconImage(icon);
    }
    // Recomputed so the text already typed is applied with the new beta.
    refresh();
  }

  /** The typed change times the beta; empty while the text is no number or there is no beta. */
  private void refresh() {
    String result = "";
    try {
      if (beta != null) {
        // Surrounding spaces are trimmed: beta 2.0 and " 1.5 " give "3.0".
        result = String.valueOf(beta * Double.parseDouble(changeField.getText().trim()));
      }
    } catch (NumberFormatException e) {
      // not a number (yet): no result
    }
    resultValue.setText(result);
  }

  /**
   * Lets the key listener rerun the private refresh.
   */
  static void refresh(SensitivityPanel panel) {
    panel.refresh();
  }
}
