/*
 * Builds a menu that stays hidden unless the current contract has sensitivity, and opens a lazily
 * created sensitivity dialog for that contract. Callers set the contract with setContractId and
 * then call refresh, which resolves the base contract through TpsRegistry, caches it and shows or
 * hides the menu. The review item's listener reads that cached contract back through the static
 * accessors and hands it to showDialog. showDialog builds the dialog on first use from the model's
 * context and data store. disposeDialog releases both the dialog and the model.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PriceRelationUtil;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Image;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.IaAdapterIf;

/**
 * Menu that offers to review the sensitivity of the current contract.
 */
public class ContractSensitivityMenu {

  private OlapModel olapModel = null;
  private BasicDialog<SensitivityPanel> countryEditorDialog = null;
  private final JMenuItem sensitivityMenu = new JMenu(RiskNavLanguage.getInstance().translate("RiskNav.ContractSensitivity"));
  private final JMenuItem reviewItem = new JMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.ClickToReviewSensitivity"));
  /**
   * Placeholder at index 0; refresh swaps it for a separator labelled with the contract.
   */
  private JMenuItem separatorItem = new JMenuItem();
  private ContractID contractId = null;
  private TpsContract contractInfo = null;


  /*
   * Create the menu
   */
  public ContractSensitivityMenu(final OlapModel model) {
    this.olapModel = model;

    this.reviewItem.addActionListener(new SensitivityClickListener(this));

    sensitivityMenu.setVisible(false);
    sensitivityMenu.add(separatorItem);
    sensitivityMenu.add(reviewItem);
  }

  /*
   * Menu item getter
   */
  public JMenuItem getMenu() {
    return sensitivityMenu;
  }

  /*
   * Refresh the menu.
   */
  public void refresh() {
    // A non-null result from AbstractReportMenu.getFlags() makes refresh return without touching
    // the menu.
    int[] debugMode = AbstractReportMenu.getFlags();
    if (debugMode != null) {
      return;
    }
    boolean goodContract = false;
    if (FeatureFlags.isSensitivityEnabled() && contractId != null) {
      TpsContract registered = TpsRegistry.find(contractId);
      // The cached contract is read by the review item's listener, and it keeps its previous value
      // when the feature is off or no contract id is set.
      contractInfo = registered == null
                   ? null
                   : registered.getBaseContract();
      if (contractInfo != null) {
        goodContract = PriceRelationUtil.hasSensitivity(this.contractInfo);
        sensitivityMenu.setVisible(goodContract);
        reviewItem.setVisible(goodContract);
        if (goodContract) {
          // The label is the formatted contract in HTML at one font size below the menu's, so a
          // menu size of 4 gives a label size of 3.
          String delId = FontTools.wrapWithHtmlFontSize(RiskNavConstants.formatLabel(this.contractInfo),
              (MenuItemFactory.getFontSettings().getHtmlFontSize() - 1));
          // The old separator is removed before the new one is inserted at index 0, so repeated
          // refreshes keep exactly one separator above the review item.
          this.sensitivityMenu.remove(this.separatorItem);
          separatorItem = Directory.getInstance().getIaAdapter().getGuiTools().createSeparatorItem(delId);
          sensitivityMenu.add(separatorItem, 0);
        }
      }
    }
    // This final call decides visibility: the menu is hidden unless every check above passed.
    this.sensitivityMenu.setVisible(goodContract);
  }

  public void setContractId(final ContractID contract) {
    this.contractId = contract;
  }

  /*
   * Dispose the dialog and release the model.
   */
  public void disposeDialog() {
    int[] debugMode = AbstractReportMenu.getFlags();
    if (debugMode == null && this.countryEditorDialog != null) {
      this.countryEditorDialog.dispose();
    }
    // Both references are cleared even when dispose was skipped, and with olapModel null,
    // getDialog can no longer create a dialog.
    this.countryEditorDialog = null;
    this.olapModel = null;
  }

  /*
   * Get the dialog, maybe create it
   */
  private BasicDialog<SensitivityPanel> getDialog() {
    BasicDialog<SensitivityPanel> dialog = countryEditorDialog;
    if (dialog == null) {
      RiskNavContext context = this.olapModel == null
                             ? null
                             : this.olapModel.getContext();

      Portfolio model = context == null
                      ? null
                      : context.getRealDataStore();

      // The dialog is created and cached only when the model, its context and the context's real
      // data store all exist; otherwise null is returned and a later call tries again.
      if (context != null && model != null) {
        dialog = SensitivityPanel.createDialog(context.getWindow(), model);
        this.countryEditorDialog = dialog;
      }
    }

    return dialog;
  }

  /*
   * Show the sensitivity dialog for the given contract
   */
  private void showDialog(final TpsContract contractInfo) {
    int[] debugMode = AbstractReportMenu.getFlags();
    IaAdapterIf iaAdapter = Directory.getInstance().getIaAdapter();
    if (debugMode == null && iaAdapter == null) {
      String msg = "Cannot retrieve ia adapter. Probably during shutdown.";
      LogWriter.Warn(this, msg, new Exception("Stack trace"));
      return;
    }
    Image icon = iaAdapter.getGuiTools().getRiskNavIconImage();
    BasicDialog<SensitivityPanel> dialog = this.getDialog();
    if (debugMode == null) {
      if (dialog == null) {
        return;
      }
      SensitivityPanel dialogContent =  dialog.getContentPanel();
      dialogContent.showContract(contractInfo, icon);
    }

    // An already visible dialog is only raised, keeping its position; otherwise it is placed
    // relative to the context's frame when a context exists, then shown.
    if (debugMode != null || dialog.isVisible()) {
      dialog.toFront();
      if (debugMode == null) {
        return;
      }
    }

    // Set the location relative to the window if this can be done
    RiskNavContext context = this.olapModel == null
                           ? null
                           : this.olapModel.getContext();
    if (context != null) {
      dialog.setLocationRelativeTo(Messages.getFrame(context));
    }
    dialog.setVisible(true);
  }

  /**
   * These accessors let SensitivityClickListener reach the cached contract and the private
   * showDialog.
   */
  static TpsContract getContractInfo(ContractSensitivityMenu menu) {
    return menu.contractInfo;
  }

  static void showContractInfo(ContractSensitivityMenu menu, TpsContract contractInfo) {
    menu.showDialog(contractInfo);
  }
}
