package com.solvirix.riskNav.model;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.ExpirySelectionDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;

import ji18n.RiskNavLanguage;

/**
 * Bridges the expiry combo box and the session's expiry list model; the combo holds every model
 * item plus one trailing entry that opens the multiple-selection dialog.
 */
public class ExpirySelector implements ActionListener {

  /** Fixed preferred width of the expiry combo box */
  public static final int PREFERRED_WIDTH = 120;
  
  /** Fixed preferred height of the expiry combo box */
  public static final int PREFERRED_HEIGHT = 20;

  private JComboBox<String> expiryCombo;
  private RiskNavContext app;
  private ExpirySelectionDialog popup = null;
  
  private final ExpiryListModel selection;
  
  
  /**
   *  Constructor
   */
  public ExpirySelector(RiskNavContext app)
  {
    this.app = app;

    selection = app.getExpirySelectionModel();
    buildComboBox();

    // refresh the expiry list after time-out
    Messages.runLater(new RefreshTask(this), app.getTimeoutMillis());
  }

  /**
   * Update preferred size of the underlying combo box.
   * <p>
   * This is necessary when updating the combo box
   * model with new items.
   */
  public void updatePreferredSize() {
    Dimension prefWidth = Messages.preferredSize(expiryCombo.getModel());
    expiryCombo.setPreferredSize(prefWidth);
  }

  
  /**
   *  build the combo box
   */
  private void buildComboBox()
  {
    // create the combo to contain the list
    expiryCombo = new JComboBox<>();
    expiryCombo.setName(RiskNavLanguage.getInstance().getString("RiskNav.ExpiryComboSelector"));
    expiryCombo.setPreferredSize(new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT));
    expiryCombo.addActionListener(this);
    expiryCombo.addKeyListener(new ExpiryKeyListener(this));
    expiryCombo.setRenderer(new UnderlyingCellRenderer(this, new DefaultListCellRenderer()));
    updatePreferredSize();
  }

  
  /**
   * @return underlying combo box for UI display.
   */
  public JComboBox<String> getComboBox() {
    return expiryCombo;
  }

  
  /**
   * Handle the user selection in combo box.
   */
  protected void handleSelection() {
    
    // Index equal to itemCount() is the trailing multi-select entry appended in reloadItems; -1
    // means nothing is selected and is ignored.
    int selectedExpiry = expiryCombo.getSelectedIndex();
      // multi-select item?
      if (selectedExpiry >= selection.itemCount()) {
        getPopup().setLocationRelativeTo(expiryCombo);
        getPopup().setVisible(true);
        return;
      }
      else if (selectedExpiry > -1) {
        // A single combo pick replaces any earlier multi-selection in the model before the trade
        // model is told.
        selection.selectIndices(new int[]{selectedExpiry});
        getApp().getTabModel().selectExpiries(
            selection.isMultiSelection(), selection.getSelectedOrDefault());
        // A single pick makes an open multi-select dialog stale, so it is closed.
        if (getPopup().isVisible()) {
          getPopup().dispose();
        }
      }
  }
  

  /**
   * Construct an {@link ExpirySelectionDialog} instance as necessary, 
   * and return it.
   *
   * @return ExpirySelectionDialog
   */
  public ExpirySelectionDialog getPopup() {
    // The dialog is created lazily on first use and reused afterwards; dispose() clears it so the
    // next call builds a fresh one.
    if (popup == null) {
      popup = new ExpirySelectionDialog(getApp(), selection);
    }
    return popup;
  }

  
  /**
   * Release resources held by this instance.
   * The popup dialog will be disposed after this call.
   */
  public void dispose() {
    if (popup != null) {
      // The field is cleared before disposing so a re-entrant call during dispose cannot reach the
      // dialog being torn down.
      ExpirySelectionDialog dialog = popup;
      popup = null;
      dialog.dispose();
      dialog.release();
    }
    // After this, any method that goes through app, including a pending RefreshTask, will fail
    // with a NullPointerException.
    app = null;
  }

  
  /**
   * Refresh the expiry list in combo box.
   * If possible preserves the previous user selection for the expiry list.
   * <p>
   * <b>Warning</b>: this function calls also
   * {@link RiskNavContext#getTabModel()} to refresh the portfolio 
   * selection.
   * 
   * @return true if the selected list of expiries changed, false otherwise.
   */
  public boolean refresh(boolean expiryListChanged) {
    LogWriter.Debug(this, "refresh expiry list, possible selection changed: " + expiryListChanged);
    
    final ExpiryListModel model = app.getExpirySelectionModel();
    boolean changedExpiries = false;
    
    if (expiryListChanged) {
      // The trade model is only pushed a new selection when the item list changed; otherwise the
      // combo is just resynced to the model.
      changedExpiries = app.getTabModel().selectExpiries(model.isMultiSelection(), model.getSelectedOrDefault());
    }
    // Combo selection is changed programmatically between these two calls; actionPerformed only
    // acts when the filter state reports busy, so this pair decides whether these setSelectedIndex
    // calls reach handleSelection.
    setLoading(false);
    
    if (model.isMultiSelection()) {
      int showIndex = model.indexOfSentinel();
      // In multi-selection mode the combo shows the entry at the model's sentinel index.
      expiryCombo.setSelectedIndex(showIndex);
    }
    else
    if (model.getSelectedOrDefault().size() > 1) {
      
      // several expiries selected: show the multiple selection item
      expiryCombo.setSelectedIndex(model.itemCount());
    }
    else {
      // show the only selected expiry
      expiryCombo.setSelectedIndex(model.indexOfItem(model.getSelectedOrDefault().get(0)));
    }

    // Restores the filter state to the mode in which user combo picks are handled again.
    setLoading(true);
    
    return changedExpiries;
  }
  
  /**
   * Reloads expiry list in model and updates the rendered combo box.
   * @return true if fetched expiry list is different from previously saved expiries.
   */
  public boolean reloadItems() {
    
    // retrieve sources from quick view and real portfolio
    final Portfolio q = app.getQuickDatabase();
    // A null real database means only the quick database is shown and no merge is needed.
    final Portfolio r = app.getRealDatabase();
    final PlotFilterController tm = getApp().getTabModel();
    
    // Without a trade model there is no product or underlying to query, so nothing is reloaded.
    if (tm == null) { return false; }
    
    // fetch available expiries for selected market data asset class type, product and underlying
    final Account apt = tm.getProduct();
    final Underlying key = tm.getUnderlying();
    final TabCategory tabType = tm.getTabCategory();
    
    String[] expiries;
    if (r == null) {
      // when only viewing the quick DB, just get expiries
      expiries = q.getTabSources().forCategory(tabType).getCells(apt, key);
    }
    else {
      // retrieve lines for both databases and merge them
      List<String> query = q.getTabSources().forCategory(tabType).getLines(apt, key);
      List<String> real  = r.getTabSources().forCategory(tabType).getLines(apt, key);
      
      // TreeSet both removes expiries present in both databases and sorts the result in natural
      // string order; e.g. [b, a] and [a, c] become [a, b, c].
      SortedSet<String> merged = new TreeSet<>(); 
      merged.addAll(query);
      merged.addAll(real);
      // extract list of expiries - removing duplicates if any
      expiries = DbUtils.toStringArray(new ArrayList<>(merged));
    }
    
    // find out whether fetched expiry list is different from previous ones
    boolean expiryListHasChanged = getApp().getExpirySelectionModel().setItems(expiries);
    // update combo box with new list of expiries 
    expiryCombo.setModel(new DefaultComboBoxModel<>(expiries));
    // append sentinel for multiple expiry selection dialog
    ((DefaultComboBoxModel) expiryCombo.getModel()).addElement(RiskNavLanguage.getInstance().getString("RiskNav.MultipleExpirySelection"));
    
    // A changed list may no longer contain the shown index, so the current combo index is pushed
    // to the model and trade model again.
    if (expiryListHasChanged) {
      handleSelection();
    }
    
    // dynamically adjust combo box size
    updatePreferredSize();
    
    // refresh resyncs the visible selection after the model was replaced and returns whether the
    // trade model's expiries changed.
    return refresh(expiryListHasChanged);
  }


  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Selections are acted on only while the filter state reports busy; other times the event is
    // ignored.
    if (isBusy()) {
      handleSelection();
    }
  }

  
  /**
   * @return true if selections in the combo box are to be handled, false otherwise
   */
  public boolean isBusy() {
    
    return getApp().getUsageCounter().isBusy(); 
  }

  
  /**
   * true begins loading and false ends it, on the shared filter state.
   */
  private void setLoading(boolean value) {
    if (value) {
      getApp().getUsageCounter().beginLoading();
    }
    else {
      getApp().getUsageCounter().endLoading();
    }
  }
  
  
  /**
   * @return application context
   */
  private RiskNavContext getApp() {
    return app;
  }

}
