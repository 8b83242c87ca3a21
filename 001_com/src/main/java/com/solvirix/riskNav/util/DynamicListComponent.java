/*
 * Shows a selectable list of IssuerScope items whose widgets depend on the item count. With fewer
 * than two items it is a plain JComboBox; otherwise it is a label plus an expand icon that opens a
 * JPopupMenu holding a JList, with a text field for prefix filtering. setModel picks the mode and
 * calls rebuildCombo or rebuildList, which discard the old children and build new ones from the
 * shared model field. In list mode, model holds all items and the selection, while filteredModel
 * holds the copy shown in the popup; that copy is refilled on each search keystroke and reset when
 * search mode ends. Selection changes made through setSelectedItem or the list end in
 * fireActionPerformed, and the static accessors at the end let the separate listener classes reach
 * these private steps.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DynamicListComponent<E extends IssuerScope> extends JPanel implements ListSelectionListener, PopupMenuListener, KeyListener
{
  // V A R S
  private static final int GAP = 2;
  /**
   * True while combo mode is live and false in list mode; setRenderer, hidePopup and showPopup
   * branch on this flag rather than on which child fields are null.
   */
  private AtomicBoolean comboActive = new AtomicBoolean(true);

  private List<ActionListener> actionListeners = null;
  private JComboBox<E> combo = null;
  private JList<E> list = null;
  private JTextField searchField = null;
  private JLabel selectedLabel = null;
  private JLabel countLabel, expandButton = null;
  private PopupMenuListener popupListener = null;
  private JPopupMenu popup = null;
  private JScrollPane scrollPane = null;
  /**
   * Holds every item and, in list mode, the selected item; list-mode reads and writes of it happen
   * under the component's monitor. filteredModel is a separate copy, so filtering never removes
   * items from this one.
   */
  private ComboListModel<E> model = new ComboListModel<E>();
  private ComboListModel<E> filteredModel;
  private JComboBox.KeySelectionManager keySelectionManager = null;
  private ListCellRenderer<E> renderer = null;
  private final String countSuffix;
  private final boolean skipAll;
  private final Long delayMillis;
  /**
   * Never added to the panel; it only measures the selected text with the applied font to derive
   * the preferred width.
   */
  JLabel sizingLabel = new JLabel("X");

  /**
   * The leading space separates the number from the suffix in the popup's count label.
   */
  private static final String defaultCountLabel = " " + Messages.getString("DynamicList.DefaultCountLabel");


  // C O N S T R U C T O R S
  public DynamicListComponent(boolean skipAll, Long delayMillis) 
  {
    this(defaultCountLabel, skipAll, delayMillis);
  }
  public DynamicListComponent(String countSuffix, boolean skipAll, Long delayMillis)
  {
    super(new BorderLayout(0, 0));
    this.skipAll = skipAll;
    this.actionListeners = new ArrayList<>();
    this.countSuffix = countSuffix;
    this.delayMillis = delayMillis;
    // Starts in combo mode, since the initial model is empty.
    rebuildCombo();
  }

  private void updateChildNames()
  {
    // Children are named from the panel name, e.g. a panel named "issuer" gives "issuer-combo",
    // "issuer-list", "issuer-search" and "issuer-btn"; an unnamed panel leaves its children
    // unnamed.
    String name = getName();
    if (name == null)
      return;

    if (combo != null)
      combo.setName(name + "-combo");

    if (list != null)
      list.setName(name + "-list");

    if (searchField != null)
      searchField.setName(name + "-search");
    
    if (expandButton != null)
      expandButton.setName(name + "-btn");

  }
  private void rebuildCombo()
  {
    // Every list-mode child is reset to null so that later null tests, such as in
    // updateSelectionLabel and setSearchMode, see combo mode.
    comboActive.set(true);

    removeAll();
    list = null;
    searchField = null;
    expandButton = null;
    popup = null;
    selectedLabel = null;

    // The combo is built on the shared model itself, so it shows every item and its selection
    // lives in that model.
    combo = new JComboBox<E>(model);
    combo.addItemListener(new ItemChangeListener(this));
    combo.addKeyListener(new DynamicListEnterKeyListener(this));

    // Settings stored earlier by setKeySelectionManager, setPopupListener and setRenderer are
    // reapplied to each new combo.
    if (keySelectionManager != null)
      combo.setKeySelectionManager(keySelectionManager);

    combo.addActionListener(new ActionForwarder(this));
    add(combo, BorderLayout.CENTER);

    if (popupListener != null)
      combo.addPopupMenuListener(popupListener);

    if (renderer != null)
      combo.setRenderer(renderer);

    updateChildNames();

    if (combo.getItemCount() > 0)
      combo.setSelectedIndex(0);

    applyFonts();
  }

  public void applyFonts() 
  {
    // Fonts are applied before updatePreferredSize because the width is measured with
    // sizingLabel's new font.
    FontApplier.apply(FontType.COMBO_OR_LIST, new Component[] { sizingLabel, combo, list, selectedLabel, countLabel, expandButton, searchField });

    updatePreferredSize();
  }

  private void updatePreferredSize() 
  {
    Dimension labelPreferred = null;
    int fallbackWidth = 60;

    if (selectedLabel != null) 
    {
      sizingLabel.setText(Messages.toDisplayText(selectedLabel.getText()));
      labelPreferred = sizingLabel.getPreferredSize();
    }

    // Width is the measured text plus 20 pixels, floored at 60: 30 pixels of text gives 50, raised
    // to 60, while 100 gives 120. In combo mode there is no selectedLabel, so the width is 60 + 20
    // = 80.
    int width = (labelPreferred != null) ? labelPreferred.width : fallbackWidth;

    width += 20;

    if (width < fallbackWidth)
      width = fallbackWidth;

    setPreferredSize(new Dimension(width, FontType.COMBO_OR_LIST.getHeight()));
  }

  private void rebuildList()
  {
    // combo is nulled because getSelectedItem and setSelectedItem treat a non-null combo as combo
    // mode.
    comboActive.set(false);
    removeAll();
    combo = null;

    // The search field is created first so its look-and-feel colors and border can be borrowed;
    // the border moves to the panel, giving label and field one shared frame.
    searchField = new JTextField();

    // Read after combo is nulled, so the item comes from model's selected item.
    E item = getSelectedItem();
    Color bg = searchField.getBackground();
    Color fg = searchField.getForeground();
    Border border = searchField.getBorder();

    searchField.setBorder(null);

    setBorder(border);

    selectedLabel = new JLabel((item == null) ? "" : item.toString());
    selectedLabel.setBorder(null);
    selectedLabel.setBackground(bg);
    setBackground(bg);
    selectedLabel.setForeground(fg);
    selectedLabel.setOpaque(true);

    DynamicListShowClickListener showClickListener = new DynamicListShowClickListener(this);

    expandButton = new JLabel(IconRegistry.getIcon("com/solvirix/riskNav/icons/folding_open.gif"));
    expandButton.setBackground(bg);
    expandButton.setForeground(fg);
    expandButton.setBorder(null);
    expandButton.setPreferredSize(new Dimension(16, 16));
    expandButton.addMouseListener(showClickListener);

    // The popup shows a copy of the items, so prefix filtering in keyReleased can replace its
    // contents without touching model.
    filteredModel = new ComboListModel<E>(model.copyItems());

    list = new JList<E>(filteredModel);
    list.addListSelectionListener(new SelectionListener(this));
    list.setBorder(null);
    list.setBackground(bg);
    list.setForeground(fg);
    list.setSelectionForeground(UIManager.getColor("ComboBox.selectionForeground"));
    list.setSelectionBackground(UIManager.getColor("ComboBox.selectionBackground"));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.getSelectionModel().addListSelectionListener(this);

    // A local listener, distinct from the popupListener field.
    DynamicListPopupKeyListener popupListener = new DynamicListPopupKeyListener(this);
    list.addKeyListener(popupListener);
    selectedLabel.addKeyListener(popupListener);

    add(selectedLabel, BorderLayout.CENTER);
    add(expandButton, BorderLayout.EAST);

    list.addMouseListener(new DynamicListHideClickListener(this));
    searchField.addFocusListener(new DynamicListFocusHandler(this));
    selectedLabel.addMouseListener(showClickListener);
    searchField.addKeyListener(this);

    if (renderer != null)
      list.setCellRenderer(renderer);

    // With a renderer, the label shows the renderer's text instead of toString; the renderer is
    // expected to return a JLabel.
    if (renderer != null && item != null)
    {
      JLabel rendererLabel = (JLabel) renderer.getListCellRendererComponent(list, item, 0, false, false);
      selectedLabel.setText(rendererLabel.getText());
    }

    updateChildNames();

    // Selecting index 0 triggers valueChanged, which copies that item into model as the selection.
    if (this.list.getModel().getSize() > 0)
      this.list.setSelectedIndex(0);
  }

  @Override
  public void setName(String name)
  {
    super.setName(name);
    updateChildNames();
  }

  public synchronized void setRenderer(ListCellRenderer<E> renderer)
  {
    // The renderer is stored so rebuilt children pick it up; in list mode the selected label is
    // also re-rendered with it.
    this.renderer = renderer;

    if (comboActive.get())
    {
      combo.setRenderer(this.renderer);
      return;
    }

    list.setCellRenderer(this.renderer);

    E item = getSelectedItem();

    if (item != null)
    {
      JLabel rendererLabel = (JLabel) renderer.getListCellRendererComponent(list, item, 0, false, false);
      selectedLabel.setText(rendererLabel.getText());
    }
  }

  public synchronized void setModel(ComboListModel<E> model)
  {
    // The old size is taken before replacement so RefreshTask receives both the old and new
    // counts.
    int oldSize = (this.model == null) ? 0 : this.model.getSize();
    // The selection to restore is chosen against the new model while the old model is still
    // reachable.
    IssuerScope selected = resolveSelection(model);

    this.model = model;

    // Zero or one item means combo mode; two or more means list mode.
    boolean simpleMode = (this.model.getSize() < 2);

    if (simpleMode != comboActive.get())
    {
      // the rebuilt components already use the new model
      if (simpleMode)
        rebuildCombo();
      else
        rebuildList();
    }
    else if (simpleMode)
    {
      combo.setModel(this.model);
    }
    else
    {
      // Staying in list mode refreshes the popup copy with all items; any search text is not
      // reapplied here.
      this.filteredModel.setItems(this.model.copyItems());
    }

    int newSize = (this.model == null) ? 0 : this.model.getSize();
    Messages.schedule(new RefreshTask(this, oldSize, newSize), delayMillis);

    // Restores the resolved selection, which also updates the label and notifies action listeners.
    setSelectedItem((E) selected);
  }

  private synchronized E resolveSelection(ComboListModel<E> newModel)
  {
    // Keeps the old selection if the new model contains it, falls back to the new first item
    // otherwise, and gives null for an empty model. For example, old selection B with new items
    // [A, C] gives A.
    IssuerScope preferred = (this.model == null) ? null : (IssuerScope) this.model.getSelectedItem();

    if (preferred != null && !newModel.contains(preferred))
      preferred = null;

    if (preferred == null && newModel.getSize() > 0)
      preferred = newModel.getElementAt(0);

    return (E) preferred;
  }


  public void hidePopup()
  {
    if (comboActive.get())
    {
      this.combo.hidePopup();
      return;
    }

    // In list mode the popup exists only after showList has run once.
    if (this.popup == null)
      return;

    this.popup.setVisible(false);
  }
  public void showPopup()
  {
    if (comboActive.get())
    {
      // The combo popup is opened only while the combo is on screen.
      if (! this.combo.isShowing())
        return;

      this.combo.showPopup();
    }
    else
    {
      showList();
    }
  }
  public E getSelectedItem()
  {
    // Combo mode asks the combo; list mode reads model under the monitor that guards the other
    // model accesses.
    if (this.combo != null)
      return (E) this.combo.getSelectedItem();
  
    synchronized (this)
    {
      return (E) this.model.getSelectedItem();
    }
  }
  public void setSelectedItem(E item)
  {
    if (this.combo != null)
    {
      this.combo.setSelectedItem(item);

      // In combo mode selectedLabel is null, so the label update does nothing.
      updateSelectionLabel();
      fireActionPerformed();

      return;
    }

    synchronized (this)
    {
      this.model.setSelectedItem(item);
    }

    updateSelectionLabel();
    fireActionPerformed();
  }

  @Override
  public void valueChanged(ListSelectionEvent e) 
  {
    // The list selection is copied into model, where getSelectedItem reads it in list mode;
    // applyFonts then resizes the panel to the new label text.
    E selected = this.list.getSelectedValue();

    synchronized (this)
    {
      model.setSelectedItem(selected);
    }

    updateSelectionLabel();
    fireActionPerformed();
    applyFonts();
  }
  private synchronized void updateSelectionLabel() 
  {
    if (selectedLabel == null) 
      return;

    E item = getSelectedItem();

    if (item == null) 
    {
      selectedLabel.setText("");
    } 
    else if (renderer != null) 
    {
      // Uses the renderer's text so the closed label matches the rows shown in the popup.
      JLabel renderedLabel = (JLabel) renderer.getListCellRendererComponent(list, item, 0, false, false);
      selectedLabel.setText(renderedLabel.getText());
    } 
    else 
    {
      selectedLabel.setText(item.toString());
    }

    selectedLabel.revalidate();
    selectedLabel.repaint();
  }


  private void showList()
  {
    // Nothing happens until the panel is on screen, since the popup is placed relative to it.
    if (! isShowing())
      return;

    // The popup, scroll pane and count label are built on first show and reused afterwards.
    if (this.popup == null)
    {
      this.popup = new JPopupMenu();
      this.popup.setLayout(new BorderLayout(0, 0));

      this.scrollPane = new JScrollPane(list);
      this.scrollPane.setBackground(list.getBackground());
      this.scrollPane.setForeground(list.getForeground());

      this.popup.add(this.scrollPane, BorderLayout.CENTER);
      popup.addPopupMenuListener(this);

      countLabel = new JLabel("X");
      countLabel.setFont(FontType.BASE.getFont());

      if (popupListener != null)
        this.popup.addPopupMenuListener(popupListener);

      this.popup.add(this.countLabel, BorderLayout.SOUTH);
      // None of the popup parts can take focus, so focus can stay in the search field while the
      // popup is open.
      this.scrollPane.setFocusable(false);
      this.list.setFocusable(false);
      this.countLabel.setFocusable(false);
      this.popup.setFocusable(false);
    }

    list.setFont(FontType.BASE.getFont());

    // Rows take the count label's height. For example, 5 items of 18 pixels give a 90-pixel list,
    // 20 such items are capped at 150, and an empty list gets height 1.
    int itemHeight = countLabel.getPreferredSize().height;
    list.setFixedCellHeight(itemHeight);

    // Limit the popup height to 150 pixels
    final int size = this.filteredModel.getSize();
    final int height = size > 0 ? Math.min(150, size * itemHeight) : 1;
    // The popup is at least as wide as the panel, or wider when the list's preferred width plus 20
    // exceeds it.
    final int width = Math.max(getWidth(), list.getPreferredSize().width + 20);
    final Dimension dim1 = new Dimension(width, height);

    this.scrollPane.setPreferredSize(dim1);
    this.popup.pack();

    int count = this.filteredModel.getSize();

    // when skipAll is set, entries standing for "all" are not counted
    if (this.skipAll)
    {
      // For example, 10 filtered items of which one is an "all" entry show 9.
      count = this.filteredModel.getSize();

      for (E e : this.filteredModel)
      {
        if (e.isAll())
          count--;
      }
    }

    this.countLabel.setText(count + this.countSuffix);
    // Opens directly below the panel.
    this.popup.show(this, 0, getHeight());

    IssuerScope item = null;
    item = getSelectedItem();

    // If the selection is not among the filtered items, the first filtered item becomes the
    // selection, which also fires the listeners.
    final int idx = this.filteredModel.copyItems().indexOf(item);

    if (idx < 0)
    {
      // item not found in filtered items; set selection to first element
      item = this.filteredModel.getElementAt(0);
      setSelectedItem((E) item);
    }

    if (size > 0)
      this.list.setSelectedValue(item, true); 
  } 
  public void addActionListener(ActionListener listener)
  {
    actionListeners.add(listener);
  }
  public void removeActionListener(ActionListener listener)
  {
    actionListeners.remove(listener);
  }
  private void fireActionPerformed()
  {
    // Listeners are copied to an array first, so a listener may add or remove listeners while the
    // event is being delivered.
    ActionListener[] list =  actionListeners.toArray(new ActionListener[0]);
    ActionEvent event = new ActionEvent(DynamicListComponent.this, 0, "SELECTION");

    for (final ActionListener l : list)
      l.actionPerformed(event);
  }

  private void setSearchMode(boolean active)
  {
    if (active)
    {
      synchronized (this)
      {
        // The label and the search field take turns in the CENTER slot.
        if (this.selectedLabel != null)
          remove(this.selectedLabel);

      }

      if (this.searchField != null)
      {
        add(this.searchField, BorderLayout.CENTER);
        String text = this.searchField.getText();

        // Existing search text is selected so that typing replaces it.
        if (text != null && text.length() > 0)
          this.searchField.select(0, text.length());

      }
      else
      {
        LogWriter.Error(this, new Object[] { "Missing search field!" });
      }

      if (this.popup != null)
      {
        // Ensure the list is shown when entering search mode.
        boolean stillShowing = this.popup.isVisible();

        if (!stillShowing)
          showList();

        this.searchField.grabFocus();
        this.searchField.requestFocusInWindow();
      }
      else
      {
        showList();
        this.searchField.grabFocus();
        this.searchField.requestFocusInWindow();
      }

      revalidate();
      repaint();
    }
    else
    {
      // Leaving search mode restores the full item list in filteredModel, so the next popup shows
      // every item.
      if (this.searchField != null)
        remove(this.searchField);

      synchronized (this)
      {
        if (this.filteredModel != null)
        {
          if (this.model != null)
          {
            this.filteredModel.setItems(this.model.copyItems());
          }
          else
          {
            LogWriter.Warn(this, new Object[] { "Missing model!" });
          }
        }
        else
        {
          LogWriter.Warn(this, new Object[] { "Missing model!" });
        }
      }

      synchronized (this)
      {
        if (selectedLabel != null)
        {
          add(this.selectedLabel, BorderLayout.CENTER);
          // Focus returns to the label, whose key listener handles keys in selection mode.
          selectedLabel.requestFocusInWindow();
        }
        else
        {
          LogWriter.Error(this, new Object[] { "Selected panel is missing!" });
        }
      }

      updateSelectionLabel();

      if (this.popup != null)
      {
        if (popup.isVisible())
        popup.setVisible(false);

        revalidate();
      }
      else
      {
        revalidate();
      }

      repaint();
    }
  }


  @Override 
  public void popupMenuCanceled(PopupMenuEvent e)
  {
    // do nothing
  }
  @Override public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
  {
    // do nothing
  }
  @Override public void popupMenuWillBecomeVisible(PopupMenuEvent e) 
  {
    // do nothing
  }

  @Override 
  public void keyTyped(KeyEvent e) 
  {
    // do nothing
  }
  @Override 
  public void keyPressed(KeyEvent e) 
  {
    // do nothing
  }
  @Override 
  public void keyReleased(KeyEvent e)
  {
    // Letters, digits, Backspace, Delete and Space refilter: model.filterByPrefix on the field
    // text replaces the popup contents, and the first match is selected. A null result keeps the
    // previous filtered items.
    if (Character.isLetterOrDigit(e.getKeyChar()) || e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_SPACE)
    {
      String text = this.searchField.getText();
      List<E> filteredItems;

      synchronized (this)
      {
        filteredItems = this.model.filterByPrefix(text);
      }

      if (filteredItems != null)
        this.filteredModel.setItems(filteredItems);

      if (this.filteredModel.getSize() > 0)
        this.list.setSelectedIndex(0);

      this.showList();

      return;
    }

    if (e.getKeyCode() == KeyEvent.VK_UP)
    {
      // Up moves one row and stops at row 0; with no selection (index -1) it goes to row 0.
      final int maxValue = Math.max(0, this.list.getSelectedIndex()-1);

      if (maxValue < this.filteredModel.getSize())
        this.list.setSelectedValue(this.filteredModel.getElementAt(maxValue), true);

      showList();

      return;
    }

    if (e.getKeyCode() == KeyEvent.VK_DOWN)
    {
      // Down moves one row and stops at the last row, e.g. index 4 of 5 stays at 4. On an empty
      // list the bound is -1 and nothing is selected.
      final int minValue = Math.min(this.list.getSelectedIndex()+1, this.filteredModel.getSize()-1);

      if (minValue > -1)
        this.list.setSelectedValue(this.filteredModel.getElementAt(minValue), true);

      showList();

      return;
    }

    // SWITCH BACK TO SELECTION MODE
    switch (e.getKeyCode())
    {
      // Escape and Enter clear the search text and return to selection mode.
      case KeyEvent.VK_ESCAPE :
      case KeyEvent.VK_ENTER :
        this.searchField.setText("");
        setSearchMode(false);
        break;

    default :
      break;
    }
  }

  public void setKeySelectionManager(JComboBox.KeySelectionManager manager)
  {
    // Stored so that combos rebuilt later get the same manager.
    this.keySelectionManager = manager;

    if (this.combo == null)
      return;

    this.combo.setKeySelectionManager(manager);
  }
  public void setPopupListener(PopupMenuListener listener)
  {
    // Added at once to whichever of combo and popup exists, and stored so a later rebuilt combo or
    // a first-built popup gets it too.
    this.popupListener = listener;

    if (this.combo != null)
      this.combo.addPopupMenuListener(listener);

    if (this.popup == null)
      return;

    this.popup.addPopupMenuListener(listener);
  }
  public boolean isPopupShowing() 
  {
    // True if either mode's popup is visible.
    boolean comboShowing = (this.combo != null) && this.combo.isPopupVisible();
    boolean popupShowing = (this.popup != null) && this.popup.isVisible();    

    return (comboShowing || popupShowing) ? true : false;
  }

  public int getItemCount()
  {
    synchronized (this)
    {
      // Counts every item in model, not the filtered popup contents.
      return this.model.getSize();
    }
  }
  public <T> T[] toArray(T[] data)
  {
    synchronized (this)
    {
      return this.model.toArray(data);
    }
  }



  // A C C E S S O R S   F O R   T H E   L I S T E N E R   C L A S S E S
  static void refreshPreferredSize(DynamicListComponent component)
  {
    // These package-level static hooks let the separate listener classes run private steps on the
    // component they were given.
    component.updatePreferredSize();
  }
  static JComboBox getCombo(DynamicListComponent component)
  {
    return component.combo;
  }
  static void notifyActionListeners(DynamicListComponent component)
  {
    component.fireActionPerformed();
  }
  static void switchSearchMode(DynamicListComponent component, boolean active)
  {
    component.setSearchMode(active);
  }
  static JPopupMenu getPopup(DynamicListComponent component)
  {
    return component.popup;
  }
  static void onSelectionChanged(DynamicListComponent component)
  {
    component.updateSelectionLabel();
  }
  static void setListVisible(DynamicListComponent component, boolean visible)
  {
    // true shows the list popup; false hides the popup of whichever mode is active.
    if (visible)
      component.showList();
    else
      component.hidePopup();
  }
}
