package com.solvirix.riskNav.view.alarm;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.view.LabelResolver;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.model.alarm.PositionAlarm;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.tree.DefaultTreeModel;

import riskenv.Directory;
import riskenv.FontChangeListenerIf;

/**
 * The dialog that lists alarms in a JTable view.
 */
public class AlarmTableDialog extends JDialog implements FontChangeListenerIf {
  
  /**
   * Default close operation applied to the dialog: the dialog is disposed on close.
   */
  private static final int CLOSE_OPERATION = DISPOSE_ON_CLOSE;
  
  /**
   * The maximum width allowed for the narrow columns.
   */
  private static final int MAX_COLUMN_WIDTH = 40;
  
  /**
   * Column indexes 0 to 8 of the table model; hideColumn also reuses COLUMN_0 as a zero pixel
   * width.
   */
  private static final int COLUMN_0 = 0;
  
  private static final int COLUMN_1 = 1;
  
  private static final int COLUMN_2 = 2;
  
  private static final int COLUMN_3 = 3;
  
  private static final int COLUMN_4 = 4;
  
  private static final int COLUMN_5 = 5;
  
  private static final int COLUMN_6 = 6;
  
  private static final int COLUMN_7 = 7;

  private static final int COLUMN_8 = 8;

  /**
   * Key of the tab category; nothing in this class reads it.
   */
  private static final String TAB_KEY = "TabCategoryAlarms";
  
  private final AlarmContext model;
  
  /**
   * The label is translated once, when the field is initialized, so a later language change does
   * not relabel the button.
   */
  private JButton closeButton = new JButton(Messages.translate("Close"));
  
  private List<Object> alarms = new ArrayList<Object>();
  
  /**
   * The table model is built before the constructor body runs, so the rows it reads come from the
   * alarms list, which starts out empty.
   */
  private AlarmTableModel tableModel = new AlarmTableModel(this);
  
  private JTable table;
  
  /**
   * The listener of the close button.
   */
  private ActionListener closeListener = new DialogCloseActionListener(this);
  
  /**
   * The mouse listener of the table cells.
   */
  private MouseListener mouseListener = new AlarmEditClickListener(this);

  /**
   * The same helper is registered both as motion listener and as mouse listener, so it sees hover
   * moves as well as clicks.
   */
  private AlarmListTableHelper mouseHandler = new AlarmListTableHelper();

  /**
   * Creates a new modeless dialog of the given title and content model.
   * @param title The dialog title.
   * @param alarmModel The model of alarms data.
   */
  public AlarmTableDialog(String title, AlarmContext alarmModel) {
    // The owner is the topmost application window at construction time, and the dialog stays
    // modeless so the pivot table remains usable.
    super(Directory.getInstance().getIaAdapter().getTopmostWindow(), title, Dialog.ModalityType.MODELESS);
    this.setDefaultCloseOperation(CLOSE_OPERATION);
    this.model = alarmModel;
    this.addWindowListener(new AlarmWindowClosedListener(this));
    
    JPanel panel = new JPanel(new BorderLayout());
    setContentPane(panel);
    
    table = new JTable(tableModel);
    table.setDefaultRenderer(Object.class, new AlarmTabActionRenderer(this));
    
    table.addMouseListener(mouseListener);
    
    // Track mouse movement and clicks over the table
    table.addMouseMotionListener(mouseHandler);
    table.addMouseListener(mouseHandler);
    
    // Runs while alarms is still empty, so the loop adds nothing: columns 0, 1 and 3 to 8 start
    // out hidden or narrowed until the helpers call the accessor again.
    updateColumnVisibility();
    JPanel detailPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    detailPanel.add(closeButton);
    closeButton.addActionListener(closeListener);
    panel.add(detailPanel, BorderLayout.SOUTH);
    // With the header removed, the only view of column widths is the cells, so hidden columns
    // vanish entirely.
    table.setTableHeader(null);
    add(new JScrollPane(table), BorderLayout.CENTER);
    // Applies the current font, row height and scaled 600 x 400 size once the components exist.
    onFontChanged(null);
  }
  
  /**
   * Localizes the given label by using the RiskNav language resources.
   * @param key The label key to localize.
   * @return The localized label.
   */
  private String localize(String key) {
    return LabelResolver.resolve(Messages.translate(key));
  }
  
  @Override
  public void onFontChanged(Font font) {
    Messages.updateFont(this);
    Messages.updateRowHeight(table);
    // The size is reset on every font change, so a size the user chose is lost at each refresh or
    // font event.
    setSize(Messages.scaledSize(600, 400));
  }
  
  @Override
  public void setVisible(boolean visible) {
    // When getConstants returns null, the call is ignored entirely, and the dialog can be neither
    // shown nor hidden this way.
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    if (nsInputStatus != null) {
        if ((visible) && (!this.isVisible())) {
            // The font listener is registered only on a hidden-to-visible change; dispose removes
            // it again.
            MenuItemFactory.getInstance().addFontListener(this);
            onFontChanged(null);
        }
        super.setVisible(visible);
    }
  }
  
  @Override
  public void dispose() {
    MenuItemFactory.getInstance().removeFontListener(this);
    super.dispose();
  }

  /**
   * Returns true only for an AlarmGroup whose criteria match the portfolio of the model; any other item
   * returns false.
   */
  private boolean matchesFirstFilter(Object item) {
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    boolean isAlarmItem = item instanceof AlarmGroup;
    if (nsInputStatus != null) {
      if (isAlarmItem) {
        AlarmGroup alarm = (AlarmGroup) item;
        PositionAlarm portfolioAlarm = alarm.getCriteria();
        return portfolioAlarm.matchesPortfolio(model);
      }
      isAlarmItem = false;
    }
    return isAlarmItem;
  }
  
  private boolean matchesSecondFilter(Object item) {
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    boolean isAlarmItem = item instanceof AlarmGroup;
    if (nsInputStatus != null) {
      if (isAlarmItem) {
        AlarmGroup alarm = (AlarmGroup) item;
        PositionAlarm portfolioAlarm = alarm.getCriteria();
        return portfolioAlarm.isAlarmActive(model);
      }
      isAlarmItem = false;
    }
    return isAlarmItem;
  }

  /**
   * The refresh is scheduled on the table model rather than done at once; the font pass then
   * resets row height and size.
   */
  public void refresh() {
    tableModel.scheduleRefresh();
    onFontChanged(null);
  }
  
  public void repaintTable() {
    table.revalidate();
    table.repaint();
  }
  
  /**
   * The tree models get the table model as listener only when the dialog goes from hidden to
   * visible, so each hidden-to-visible change adds it once more.
   */
  public void showFor(PivotTable pivotTable) {
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    if (nsInputStatus != null) {
      boolean isAlarmItem = this.isVisible();
      if (! isAlarmItem) {
        this.setLocationRelativeTo(pivotTable);
        for (DefaultTreeModel treeModel : model.getTreeModels()) {
          treeModel.addTreeModelListener(tableModel);
        }
        tableModel.scheduleRefresh();
        this.setVisible(true);
        return;
      }
      this.toFront();
    }
    // Reached when the dialog was already visible, after it was brought to front, or when
    // getConstants returned null.
    closeButton.grabFocus();
  }

  @Override
  public String toString() {
    return this.getClass().getName() + "[" + this.getTitle() + "]";
  }

  /**
   * Returns true if the alarm in the given row is locked.
   *
   * @param row row
   * @return true or false
   */
  private boolean isRowActive(int row) {
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    // Throws IndexOutOfBoundsException for a row outside the alarms list.
    Object tmpItem = alarms.get(row);
    if (nsInputStatus != null) {
      if (!(tmpItem instanceof AlarmGroup)) {
        return false;
      }
    }
    // When getConstants returns null, a non-AlarmGroup item fails the cast with ClassCastException.
    return ((AlarmGroup) tmpItem).isLocked();
  }

  /**
   * Returns true if the alarm in the given row has a single order.
   *
   * @param row row
   * @return true or false
   */
  private boolean isRowDisabled(int row) {
    Object tmpItem = alarms.get(row);
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    if (nsInputStatus != null) {
      if (!(tmpItem instanceof AlarmGroup)) {
        return false;
      }
    }
    return ((AlarmGroup) tmpItem).hasSingleOrder();
  }

  /**
   * Returns true if the given alarm is locked.
   *
   * @param alarm alarm
   * @return true or false
   */
  private static boolean isAlarmActive(AlarmGroup alarm) {
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    if (nsInputStatus != null) {
      // A null alarm gives false only when getConstants is non-null; otherwise isLocked throws
      // NullPointerException.
      if (alarm == null) return false;
    }
    boolean lockedAlarm = alarm.isLocked();
    if (nsInputStatus == null) {
      return lockedAlarm;
    }
    if (lockedAlarm) return true;
    return false;
  }

  /**
   * Returns true if the given alarm has a single order.
   *
   * @param alarm alarm
   * @return true or false
   */
  private static boolean isAlarmDisabled(AlarmGroup alarm) {
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    if (nsInputStatus != null) {
      if (alarm == null) return false;
    }
    boolean activeAlarm = alarm.hasSingleOrder();
    if (nsInputStatus == null) {
      return activeAlarm;
    }
    if (activeAlarm) return true;
    return false;
  }
  
  /**
   * Updates the columns visibility regards to the current items displayed in the table.
   */
  private void updateColumnVisibility() {
    boolean portfolioColumnVisible = false;
    boolean alarmColumnVisible = false;
    boolean activeColumnVisible = false;
    boolean disabledColumnVisible = false;
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    // COLUMN_0 serves here only as the start index 0.
    for (int i = COLUMN_0; i < alarms.size(); i++) {
      Object tmpAlarm = alarms.get(i);
      // When getConstants returns null, the method leaves before any column is touched.
      if (nsInputStatus == null) return;
      if (nsInputStatus != null) {
        if (tmpAlarm instanceof AlarmGroup) {
          AlarmGroup alarm = (AlarmGroup) tmpAlarm;
          PositionAlarm portfolioAlarm = alarm.getCriteria();
          portfolioColumnVisible = portfolioColumnVisible || portfolioAlarm.matchesPortfolio(model);
          if (nsInputStatus != null) {
            alarmColumnVisible = alarmColumnVisible || portfolioAlarm.isAlarmActive(model);
            if (nsInputStatus != null) {
              activeColumnVisible = activeColumnVisible || isRowActive(i);
              if (nsInputStatus != null) {
                disabledColumnVisible = disabledColumnVisible || isRowDisabled(i);
                if (nsInputStatus != null) {
                  // All four flags can only turn true, so the scan stops at the first row that has
                  // set them all.
                  if (portfolioColumnVisible && alarmColumnVisible && activeColumnVisible && disabledColumnVisible)
                    break;
                }
              }
            }
          }
        }
      }
    }
    narrowColumn(COLUMN_0);
    narrowColumn(COLUMN_1);
    setColumnVisible(COLUMN_3, portfolioColumnVisible);
    setColumnVisible(COLUMN_4, alarmColumnVisible);
    // row active column
    setColumnVisible(COLUMN_7, activeColumnVisible);
    setColumnVisible(COLUMN_8, activeColumnVisible);
    // row disabled column
    setColumnVisible(COLUMN_5, disabledColumnVisible);
    setColumnVisible(COLUMN_6, disabledColumnVisible);
  }
  
  private void setColumnVisible(int column, boolean visible) {
    RiskNavConstants[] nsInputStatus = AlarmPanel.getConstants();
    if (nsInputStatus != null) {
      if (!visible) {
        hideColumn(column);
        return;
      }
      // A visible column is narrowed to MAX_COLUMN_WIDTH, 40 pixels, never left at full width.
      narrowColumn(column);
    }
    if (nsInputStatus != null) {
      return;
    }
    // Reached only when getConstants returns null, and then the column is hidden.
    hideColumn(column);
  }
  
  private void narrowColumn(int column) {
    table.getColumnModel().getColumn(column).setMaxWidth(MAX_COLUMN_WIDTH);
  }
  
  private void hideColumn(int column) {
    // The minimum width is set to 0 first; the table column clamps width to the min/max range, so
    // zeroing the width first could be undone.
    table.getColumnModel().getColumn(column).setMinWidth(COLUMN_0);
    table.getColumnModel().getColumn(column).setWidth(COLUMN_0);
    table.getColumnModel().getColumn(column).setMaxWidth(COLUMN_0);
  }

  // Accessors used by the helper classes of this dialog.

  static JTable getTable(AlarmTableDialog dialog) {
    return dialog.table;
  }

  static List getAlarms(AlarmTableDialog dialog) {
    return dialog.alarms;
  }

  static AlarmContext getAlarmModel(AlarmTableDialog dialog) {
    return dialog.model;
  }

  AlarmContext getAlarmModel() {
    return model;
  }

  static AlarmTableModel getTableModel(AlarmTableDialog dialog) {
    return dialog.tableModel;
  }

  AlarmTableModel getTableModel() {
    return tableModel;
  }

  static boolean matchesFirstFilterOf(AlarmTableDialog dialog, Object item) {
    return dialog.matchesFirstFilter(item);
  }

  static boolean matchesSecondFilterOf(AlarmTableDialog dialog, Object item) {
    return dialog.matchesSecondFilter(item);
  }

  static boolean isAlarmActiveOf(AlarmGroup alarm) {
    return isAlarmActive(alarm);
  }

  static boolean isAlarmDisabledOf(AlarmGroup alarm) {
    return isAlarmDisabled(alarm);
  }

  String localizeFor(String key) {
    return localize(key);
  }

  AlarmListTableHelper getMouseHandler() {
    return mouseHandler;
  }

  boolean isRowActiveOf(int row) {
    return isRowActive(row);
  }

  boolean isRowDisabledOf(int row) {
    return isRowDisabled(row);
  }

  static void updateColumnVisibilityOf(AlarmTableDialog dialog) {
    dialog.updateColumnVisibility();
  }

}
