package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.riskNav.RiskNavContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.IaTraderIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;
import riskfeed.api.ContractReceiverWithComboKeyITF;

/**
 * Dialog box for Add Contract function.
 */
public class AddContractDialog extends JDialog implements ContractReceiverWithComboKeyITF {
  /** Field placeholder text label. */
  private static final String SYMBOL_LABEL = RiskNavLanguage.getInstance().getString("Pivot.symbol");

  /** Model navigator. */
  private final RiskNavContext navigator;
  /** Ok button. */
  private final JButton okButton = new JButton(AppServices.translate("OK"));
  /** Cancel button. */
  private final JButton cancelButton = new JButton(AppServices.translate("Cancel"));
  /** Symbol entry field. */
  private final JTextField symbolField = new JTextField(14);

  /**
   * Constructor.
   *
   * @param navigor navigator
   * @param owner   owner
   */
  public AddContractDialog(final RiskNavContext navigor, final Window owner) {
    super(owner, AppServices.translate("AddContract"));

    // Closing disposes the dialog rather than hiding it, so it is not reused after close.
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setResizable(false);
    this.setIconImage(null);  // SHOW PROPER ICON TODO
    this.setResizable(false);

    navigator = navigor;

    // layout for components
    JPanel pnl = new JPanel(new BorderLayout());
    JPanel fieldPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
    fieldPnl.add(symbolField);
    pnl.add(fieldPnl, BorderLayout.CENTER);
    setContentPane(pnl);
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    pnl.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    // button listeners
    DisposeListener dl = new DisposeListener(this);
    cancelButton.addActionListener(dl);
    ReleaseListener rl = new ReleaseListener(this);
    okButton.addActionListener(rl);

    // associate field to UI to edit.
    symbolField.addActionListener(rl);
    // The placeholder UI is given the dialog; searchContract rejects text equal to the placeholder
    // label.
    symbolField.setUI(new PlaceholderFieldUI(this));

    // apply font size
    FontApplier.applyFont(FontMgr.FontType.BASE, new Component[]{okButton, cancelButton, symbolField});

    this.pack();
  }

  /**
   * Opens the contract selector for the entered symbol; the selected contract
   * is delivered to onContractReceived.
   */
  private void searchContract() {
    final String text = symbolField.getText();

    // Empty text or the placeholder label itself does not start a search.
    if (text == null) return;
    if (!(text.length() > 0)) return;
    if (SYMBOL_LABEL.equals(text)) return;

    try {
      // The selector reports back through onContractReceived; any failure to create or open it is
      // only logged.
      Directory.getInstance().getIaAdapter().createContractSelector(navigator.getContentComponent())
          .selectContract(symbolField, text, this);
    } catch (Exception ex) {
      LogWriter.Error(this, ex);
    }
  }

  public void onContractReceived(ComboKeyITF input, ContractID conid, String optRight, double optStrike) {
    if (conid == null) return;
    // Invalid ids, returned for a failed selection, add no position.
    if (ContractID.INVALID_CONID.equals(conid)) return;

    // run the cancel listener after the navigator timeout
    long tmSpan = navigator.getTimeoutMillis().longValue();
    AppServices.schedule(new DatePickerCancelListener(this), tmSpan);

    VirtualPortfolioIf vpf = (VirtualPortfolioIf)navigator.getPortfolioAnalysis().getPortfolio();
    // The strike is passed and the option right is not used.
    IaTraderIf.Pos newPos = new IaTraderIf.Pos(input, conid, optStrike);

    AppServices.getTrader().addSelectedPosition(vpf, newPos);
  }

  /**
   * Runs the contract search of the given dialog.
   *
   * @param dialog dialog
   */
  static void doSearch(AddContractDialog dialog) {
    // Package-level hook so the listeners can trigger the search without reaching the private
    // method.
    dialog.searchContract();
  }

  /**
   * Returns the symbol field of the given dialog.
   *
   * @param dialog dialog
   *
   * @return symbol field
   */
  static JTextField getSymbolField(AddContractDialog dialog) {
    return dialog.symbolField;
  }

  /**
   * Returns the field placeholder text.
   *
   * @return placeholder text
   */
  static String getSymbolLabel() {
    return SYMBOL_LABEL;
  }
}
