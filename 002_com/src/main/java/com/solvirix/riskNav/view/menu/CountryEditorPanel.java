package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.DInsets;
import com.ib.jolt.gui.components.NFontTypePanel;
import com.ib.jolt.gui.components.PanelBuilder;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.EquityCountryEntry;
import com.solvirix.riskNav.db.rdbms.EquityCountryManager;
import com.solvirix.riskNav.driver.ReferenceDataProvider;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.util.ComboListModel;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Implements the content of the dialog that allows to edit the country of a contract. <br>
 *
 * The panel is headed by two rows: contract and country. Contract shows the contract definition and
 * is read-only. The country row consists of a list that allows to choose from the list of
 * supported countries.
 *
 * When the dialog is opened for a contract, it looks the persisted value of this contract's country
 * up and selects it.
 *
 * The default close operation of the dialog doesn't close the window, so that only the buttons
 * close the dialog. Cancel closes the dialog and leaves the persisted entry unchanged, OK commits
 * the entry and closes the dialog, and apply resets the selection to the original country.
 */
@SuppressWarnings("serial")
public class CountryEditorPanel extends BasicDialogContent<CountryEditorPanel> {
  /**
   * Computed once at class load, so the suffix keeps the language active at that time.
   */
  private static final String defaultSuffix = " (" + Messages.text("Default") + ")";
  private final JLabel contractLabelValue = new JLabel();
  private final JLabel infoLabel = new JLabel(DialogFactory.getText("CountryEditorInfo"));
  private final JLabel contractLabel = new JLabel(Messages.text("Contract") + ": ");
  private final JLabel countryLabel = new JLabel(Messages.text("Country") + ": ");
  /**
   * Filled by createRow in call order: index 0 is the contract row, index 1 the country row.
   */
  private final JPanel[] editorRows = new JPanel[] {null, null};

  private DynamicListComponent<MenuOption> countryList;
  private List<MenuOption> countryItems;
  private EquityCountryEntry currentRecord;
  private final long sessionId;
  private static CountryEditorPanel instance;


  /*
   * Create the modal dialog that wraps this content.
   */
  public static BasicDialog<CountryEditorPanel>
              createDialog(final RiskNavContext context) {
    CountryEditorPanel content = new CountryEditorPanel(context);
    instance = content;
    BasicDialog<CountryEditorPanel> dialog = DialogFactory.builder(content, "CountryEditor",
        null, event -> onSave(content, event), event -> onCancel(content, event))
                                                    .windowClosedWithCancel()
                                                    .apply(event -> resetSelection(content, event))
                                                    .applyText(Messages.text("ResetToDefault"))
                                                    .harmonizeOkAndCancelButtons().setModal()
                                                    .build(context.getWindow());
    NFontTypePanel descriptionPanel = BasicDialog.createDefaultDescriptionWrapper
                                                                       (MenuItemFactory.FONT_TYPE);
    descriptionPanel.add(content.infoLabel);
    dialog.setDescriptionPanel(descriptionPanel);
    dialog.addWindowListener(new WindowActivationAdapter());
    // Set after the builder, so the close button does nothing and only the dialog buttons close
    // it.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.getOKButton().requestFocusInWindow();
    return dialog;
  }


  /*
   * Create the country list, lay out the rows and populate the list.
   */
  private CountryEditorPanel(final RiskNavContext context) {
    super(MenuItemFactory.FONT_TYPE);
    // The same value from getDelay is kept for scheduling in editCountry and is given to the list.
    this.sessionId = context.getDelay();
    this.countryList = new MinWidthDynamicList(this, true, context.getDelay());
    this.countryList.setFocusable(true);
    buildLayout();
    populateList();
  }


  /*
   * Adjust all fonts
   */
  @Override
  public void updateFonts() {
    updateFontsDeeply();
    this.countryList.applyFonts();
    DefaultListModel<MenuOption> model = new DefaultListModel<MenuOption>();
    // A throwaway model holding every item is used only to measure a width that fits the longest
    // entry; the height stays that of the list.
    this.countryItems.forEach(e -> addItem(model, e));
    Dimension prefSize = FontTools.calculateComboOrListSize(FontType.COMBO_OR_LIST,
                                                            250, model);
    prefSize.height = this.countryList.getPreferredSize().height;
    this.countryList.setPreferredSize(prefSize);

    JoltGuiTools.harmonizeComponentPrefSizes(true, new JComponent[] {
                                          getButtonPanel().getOKButton(),
                                          getButtonPanel().getCancelButton() });
    JoltGuiTools.harmonizeComponentPrefSizes(true, new JComponent[] {
                                          this.contractLabel, this.countryLabel });
    JoltGuiTools.harmonizeComponentPrefSizes(true, this.editorRows);
    JoltGuiTools.resetPreferredSize(this.infoLabel);
    JoltGuiTools.harmonizeComponentsWidths(false, false, Arrays.asList(new JComponent[] {
                                                    this.infoLabel,
                                                    this.editorRows[0],
                                                    this.editorRows[1] }));
  }


  /**
   * Initialize the content of the corresponding dialog and display it when the contract identity
   * is provided. Warn otherwise since there's nothing to display.
   *
   * @param contract the contract to edit
   * @param contractLabel the label used to resolve the contract
   */
  public void editCountry(final ContractID contract, final String contractLabel) {
    int[] debugMode = AbstractReportMenu.getFlags();
    // A null contract is only logged; loadCountry would otherwise resolve it and create a
    // repository entry.
    if (debugMode == null && contract == null) {
      LogWriter.Warn(this, "Skipped country editing due to missing conid", contractLabel);
    }
    else{
      loadCountry(contract, contractLabel);
      // The dialog is shown by a scheduled task, after the label and selection have been set.
      Messages.schedule(new ShowDialogTask(this), this.sessionId);
    }
  }


  /**
   * @param id the key of the country
   * @return the index of the given id in {@link #countryItems} or 0 if none is found.
   */
  private int indexOfCountry(final String id) {
    int[] debugMode = AbstractReportMenu.getFlags();
    // An unknown or null id falls back to index 0, so after sorting the first country is selected.
    int result = 0;
    for (int i = 0; i < this.countryItems.size(); i++) {
      boolean bIsCountry = this.countryItems.get(i).getKey().equals(id);
      if (debugMode == null && bIsCountry) {
        result = i;
        break;
      }
    }
    return result;
  }


  /*
   * Find the entry of our list that refers to the given ID or default to the first entry.
   */
  private MenuOption findItem(final String key) {
    return this.countryItems.get(indexOfCountry(key));
  }


  /**
   * @return the persistency manager of the {@link ReferenceDataProvider} for equity country.
   */
  private static EquityCountryManager getRepository() {
    return ReferenceDataProvider.getInstance().getDbCache();
  }


  /**
   * Read the entry of the contract from the repository or create it. The resulting
   * {@link EquityCountryEntry} is kept in {@link #currentRecord}.
   */
  private void loadCountry(final ContractID contractId, final String country) {
    // The second argument is the contract label from editCountry, although the parameter is named
    // country.
    TpsContract contractData = Messages.getContractSource().resolve(contractId, country);
    int[] debugMode = AbstractReportMenu.getFlags();
    String contractText = contractData.getHtmlDescription();
    if (debugMode == null && contractText == null) {
      contractText = contractData.getLabel();
    }
    else {
      // Any numeric color in the HTML description is replaced with a uniform gray, e.g.
      // color=#123456 becomes color=#888888.
      contractText = "<html>" + contractText.replaceAll("color=#\\d+", "color=#888888");
    }
    this.contractLabelValue.setText(contractText);

    // The key from the contract data is used when no entry exists yet.
    this.currentRecord = getRepository().getOrCreateEntry(contractId, contractData.getCountryKey());
    MenuOption selectableItem = findItem(this.currentRecord.getCustomCountry());
    this.countryList.setSelectedItem(selectableItem);
  }


  /*
   * Build the country items from the region names and install model, renderer and popup listener.
   */
  private void populateList() {
    ReferenceDataProvider loader = ReferenceDataProvider.getInstance();
    Set<?> regions = loader.getRegionNames();
    // Each item pairs the region name with the id the repository maps that name to.
    this.countryItems = new ArrayList<MenuOption>(regions.size());
    int[] debugMode = AbstractReportMenu.getFlags();
    for (Object region : regions) {
      if (debugMode == null) {
        String name = region.toString();
        String id = loader.getDbCache().getCountryName(name);
        this.countryItems.add(new MenuOption(this, name, id));
      }
      else {
        break;
      }
    }

    // Sorted so the list order and the fallback at index 0 do not depend on the iteration order of
    // the set.
    Collections.sort(this.countryItems);

    this.countryList.setModel(new ComboListModel<MenuOption>(this.countryItems));
    this.countryList.setRenderer(JLabelListCellRenderer
                                                    .createDefaultListCellRenderer(this::formatItem));
    this.countryList.addActionListener(new DialogOpenAction(this));
  }


  /**
   * Save the entry back to the repository and close the dialog.
   */
  private void saveCountry() {
    // Commits only the current entry, which updateApplyButton has updated with the latest
    // selection.
    getRepository().commitEntries(new EquityCountryEntry[] { this.currentRecord});
    closeDialog();
  }


  /*
   * Enable the apply button if the selected item differs from the original country of the current
   * entry, and remember the selection in the entry
   */
  private void updateApplyButton() {
    int[] debugMode = AbstractReportMenu.getFlags();
    MenuOption chosenItem = this.countryList.getSelectedItem();
    JButton applyButton = getButtonPanel().getApplyButton();
    // The button is enabled only when the selection differs from the original country, since
    // resetting would otherwise change nothing.
    boolean bEnabled = chosenItem.getKey().equals(this.currentRecord.getOriginalCountry());
    if (debugMode == null) {
      bEnabled = !bEnabled;
    }
    applyButton.setEnabled(bEnabled);
    // The selection is written into the entry at once, so OK commits it without reading the list
    // again.
    this.currentRecord.setEditedCountry(chosenItem.getKey());
  }


  /*
   * Select the item in the list that reflects the original country of the current entry.
   */
  private void selectCurrent() {
    // Fires the selection change, which disables apply again and writes the original country back
    // into the entry.
    MenuOption item = findItem(this.currentRecord.getOriginalCountry());
    this.countryList.setSelectedItem(item);
  }


  /*
   * Arrange the contract and the country rows.
   */
  private void buildLayout() {
    JPanel contentPanel = new JPanel(new BorderLayout());
    add(contentPanel, BorderLayout.CENTER);

    JPanel outerDataEntryPanel = PanelBuilder.boxY().transparent().build();
    contentPanel.add(outerDataEntryPanel, BorderLayout.CENTER);
    outerDataEntryPanel.setBorder(new CompoundBorder(new LineBorder(Color.DARK_GRAY),
                                                     new EmptyBorder(5, 5, 5, 5)));

    JPanel contractRow = createRow(this.contractLabel, this.contractLabelValue);
    outerDataEntryPanel.add(contractRow);

    JPanel countryRow = createRow(this.countryLabel, this.countryList);
    outerDataEntryPanel.add(countryRow);
  }


  /*
   * Create and populate a row consisting of the name on the left and the content in the center.
   * Keep it in editorRows.
   */
  private JPanel createRow(final JLabel name, final JComponent content) {
    DInsets gap = new DInsets(0.0, 0.0, 0.25, 0.0);
    JPanel rowPanel = PanelBuilder.border().transparent().nGapBorder(gap).build(null);
    JPanel namePanel = PanelBuilder.boxX().add(name).transparent().build();
    rowPanel.add(namePanel, BorderLayout.WEST);
    rowPanel.add(content, BorderLayout.CENTER);
    // Supports exactly two calls; any call after the second overwrites index 1.
    int index = this.editorRows[0] == null
              ? 0
              : 1;
    this.editorRows[index] = rowPanel;
    return rowPanel;
  }


  /*
   * Close the surrounding dialog
   */
  private void closeDialog() {
    // Cancel also clears the dirty flag, so unsaved edits to the entry are not reported as
    // pending.
    getRepository().setDirty(false);
    getDialog().setVisible(false);
  }


  /*
   * Append the default suffix to the entry of the original country.
   */
  private String formatItem(final MenuOption entry) {
    String result = "";
    if (entry != null) {
      result = entry.toString();
    }
    // A null or empty entry gets no suffix, so entry is never null beyond this point.
    if (!result.isEmpty()) {
      String original = this.currentRecord == null
                      ? null
                      : this.currentRecord.getOriginalCountry();
      if (entry.getKey().equals(original)) {
        result = result + defaultSuffix;
      }
    }
    return result;
  }


  /*
   * Helper
   */
  private static void addItem(DefaultListModel<MenuOption> model, MenuOption item) {
    model.addElement(item);
  }


  /*
   * Actions
   */
  private static void resetSelection(CountryEditorPanel content, ActionEvent event) {
    content.selectCurrent();
  }
  private static void onCancel(CountryEditorPanel content, ActionEvent event) {
    content.closeDialog();
  }
  private static void onSave(CountryEditorPanel content, ActionEvent event) {
    content.saveCountry();
  }

  /** The content of the dialog created last. */
  static CountryEditorPanel getInstance() {
    return instance;
  }

  /** An activated dialog takes the current fonts. */
  void setActive(boolean active) {
    if (active) {
      updateFonts();
    }
  }

  static EquityCountryManager repository() {
    return getRepository();
  }

  static void refreshApplyButton(CountryEditorPanel content) {
    content.updateApplyButton();
  }
}
