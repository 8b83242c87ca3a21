/*
 * Panel where a symbol is typed to add a position: header on top, table in the centre and a hint
 * label below. The constructor wires the editor field, model, cell renderer, table UI, selection
 * listener and header mouse handler, each given this panel. Those helpers read the panel's state
 * back through the package-level static accessors at the end. refresh reapplies fonts, row height
 * and the symbol column width, then updates the model. dispose clears most references.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.model.PivotTableListener;
import com.solvirix.pivot.util.CellFormatter;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.pivot.view.HeaderMouseListener;
import com.solvirix.pivot.view.HeaderRenderer;
import com.solvirix.pivot.view.Refreshable;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.ColumnMenuActions;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import ji18n.RiskNavLanguage;

public class PositionInsertPanel extends JPanel implements Refreshable
{
   /**
    * Drives the editor placeholder font and the header height. It starts as PIVOT_ROW_HEIGHT and
    * changes only through setFontType.
    */
   private FontMgr.FontType                  fontType               = FontMgr.FontType.PIVOT_ROW_HEIGHT;
   private transient CellFormatter           cellFormatter;
   private JTableHeader                      header;
   private JTextField                        editorField;
   private JTable                            table;
   private transient PositionInsertModel     model;
   private transient RiskNavContext          context;
   private transient PivotTableListener      pivotModel;
   private transient HeaderMouseListener     pivotView;
   private HeaderRenderer                    headerRenderer;
   private JLabel                            emptyLabel;
   /**
    * Localized symbol column name; refresh looks the column up by this value.
    */
   private final static String               symbolText             = RiskNavLanguage.getInstance().getString("Pivot.symbol");

   /**
    * Localized text that PositionInsertTableUI paints into the last visible column of row 0.
    */
   private final static String               newText                = RiskNavLanguage.getInstance().getString(
                                                                          "Pivot.NEW");


   @Override
   public void refresh()
   {
      // Throwaway label, used only to measure text width in the BASE font.
      JLabel  temp = new JLabel(symbolText);
      FontApplier.apply(FontMgr.FontType.BASE, 
    		  
    		  new Component[] { table, headerRenderer, editorField, temp });
      
      FontApplier.apply(FontMgr.FontType.BASE_PLUS_4, 
        		  
    		  new Component[] { emptyLabel } );
      
      headerRenderer.refresh();
      table.setRowHeight(FontMgr.FontType.PIVOT_ROW_HEIGHT.getHeight());
      // Width is the text's preferred width plus 10 pixels, with a floor of 40; for example a
      // 25-pixel text gives 35, which is raised to 40.
      int  symbolTextWidth = temp.getPreferredSize().width + 10;
      symbolTextWidth = symbolTextWidth < 40 ? 40 : symbolTextWidth;

      
      // If no column matches symbolText, getColumn throws IllegalArgumentException, the width step
      // is skipped and the model still updates.
      try
      {
         // set the header width, if known
         table.getColumn(symbolText);
         temp.setText(table.getColumn(symbolText).getHeaderValue().toString());
         // The header's own value is measured too, and the wider of the two widths wins.
         symbolTextWidth = temp.getPreferredSize().width + 10 > symbolTextWidth ? temp.getPreferredSize().width + 10
               : symbolTextWidth;
         table.getColumn(symbolText).setPreferredWidth(symbolTextWidth);
      }
      catch (Exception ignore)
      {}

      PositionInsertModel.update(model);
   }


   /**
    * The Portfolio supplies the context, cell formatter, view model and column actions.
    */
   public PositionInsertPanel(Portfolio pf)
   {
      super(new BorderLayout());
      setName("RN-PositionInsertPanel");
      context = pf.getContext();
      pivotModel = new ColumnMenuActions(pf);

      table = new JTable();
      table.setName("RN-PositionInsertTable");
      cellFormatter = pf.getCellFormatter();

      editorField = new JTextField();
      // The placeholder UI and the default editor share one editorField, so the placeholder
      // reflects the text being edited.
      editorField.setUI(new PositionInsertFieldUI(this));
      table.setDefaultEditor(Object.class, new DefaultCellEditor(editorField));

      model = new PositionInsertModel(this, null);
      table.setModel(model);
      // Registered for Object, so this renderer and the editor above apply to every column that
      // reports Object or a type with no other default.
      table.setDefaultRenderer(Object.class, new HighlightCellRenderer(this));

      // At most one row can be selected; SelectionFocusListener receives this panel.
      table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.getSelectionModel().addListSelectionListener(new SelectionFocusListener(this));

      header = table.getTableHeader();
      header.setBackground(RiskNavConstants.lightGrayColor);
      table.addMouseListener(new PositionInsertMouseListener(this));
      Color  back = UIManager.getColor("Panel.background");
      setBackground(back);
      table.setBackground(back);
      table.setGridColor(RiskNavConstants.darkGrayColor);
      table.setShowGrid(true);
      table.setShowVerticalLines(true);
      // Column order is fixed.
      header.setReorderingAllowed(false);

      headerRenderer = new HeaderRenderer(pf.getViewModel(), null);
      header.setDefaultRenderer(headerRenderer);
      table.setUI(new PositionInsertTableUI(this));

      emptyLabel = new JLabel(RiskNavConstants.addNewPositionHintText);
      emptyLabel.setName("RN-PositionInsert-Empty");
      emptyLabel.setHorizontalAlignment(SwingConstants.LEFT);
      emptyLabel.setVerticalAlignment(SwingConstants.TOP);
      emptyLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
      emptyLabel.setForeground(RiskNavConstants.tabDisabledForegroundColor);

      // The table is not in a scroll pane, so its header is shown only because it is added here as
      // a child of its own.
      add(header, BorderLayout.NORTH);
      add(table, BorderLayout.CENTER);
      add(emptyLabel, BorderLayout.SOUTH);
      
      // One handler serves as the renderer's header listener and as the header's mouse and motion
      // listener.
      pivotView = ColumnHeaderMouseHandler.create(this, header);
      headerRenderer.setHeaderMouseListener(pivotView);
      header.addMouseMotionListener(pivotView);
      header.addMouseListener(pivotView);
      // Runs last, because refresh uses headerRenderer, emptyLabel and the table, which must all
      // exist first.
      refresh();
   }


   /**
    * Keeps the header's preferred width and takes its height from the current fontType.
    */
   private void updateHeaderHeight()
   {
      Dimension  size = header.getPreferredSize();

      size.height = fontType.getHeight();
      header.setPreferredSize(size);
   }


   /**
    * Clears references and disposes the header renderer; header and emptyLabel are kept. Later
    * calls that use table, model or context see null.
    */
   public void dispose()
   {
      cellFormatter = null;
      editorField = null;
      table = null;
      model = null;
      context = null;
      pivotModel = null;
      pivotView = null;

      if (headerRenderer != null)
      {
         headerRenderer.dispose();
      }

      headerRenderer = null;
   }


   /**
    * Listeners added to the panel are also added to the table, so clicks on cells reach them too.
    */
   @Override
   public synchronized void addMouseListener(MouseListener l)
   {
      super.addMouseListener(l);
      table.addMouseListener(l);
   }


   public void refreshModel()
   {
      PositionInsertModel.update(model);
   }


   public PivotTableListener getPivotModel()
   {
      return pivotModel;
   }


   /**
    * Negates the model's isSelectable for the given index, returning true when the model reports
    * it not selectable.
    */
   public boolean isRowSelectable(int row)
   {
      boolean  selectable;

      selectable = model.isSelectable(row);

      return !selectable;
   }


   public RiskMeasure getMeasure(int col)
   {
      // After dispose, model is null and this returns null.
      return model == null ? null : model.getMeasure(col);
   }


   public String getRowLabel(int row)
   {
      // After dispose, model is null and this returns an empty string.
      return model == null ? "" : model.getRowLabel(row);
   }


   public boolean isPivotEnabled()
   {
      // Reads the preference again on each call, through the context.
      return context.getQuickDatabase().getPreferences().isPivotEnabled();
   }


   static JTextField getEditorField(PositionInsertPanel panel)
   {
      return panel.editorField;
   }


   static FontMgr.FontType getFontType(PositionInsertPanel panel)
   {
      return panel.fontType;
   }


   static String getSymbolText()
   {
      return symbolText;
   }


   static PositionInsertModel getModel(PositionInsertPanel panel)
   {
      return panel.model;
   }


   static JTable getTable(PositionInsertPanel panel)
   {
      return panel.table;
   }

   /** The row the symbol is typed in, over which the contract selector opens. */
   public JComponent getComponent()
   {
      return table;
   }


   static String getNewText()
   {
      return newText;
   }


   static CellFormatter getCellFormatter(PositionInsertPanel panel)
   {
      return panel.cellFormatter;
   }


   static RiskNavContext getContext(PositionInsertPanel panel)
   {
      return panel.context;
   }


   /**
    * Stores the type and returns it, so the caller can assign and use it in one expression. The
    * header height is not changed here; updateHeaderHeightOf does that.
    */
   static FontMgr.FontType setFontType(PositionInsertPanel panel, FontMgr.FontType type)
   {
      panel.fontType = type;
      return type;
   }


   static void updateHeaderHeightOf(PositionInsertPanel panel)
   {
      panel.updateHeaderHeight();
   }
}
