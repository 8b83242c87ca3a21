/*
 * Header renderer and mouse listener for a ScenarioTable. install registers it in both roles on a
 * JTableHeader. Each header cell is drawn with its text, a border, the column tooltip and an icon
 * for its sort state. A left click asks the SortKeyCycler for the clicked column's next key,
 * stores it and repaints the header. The sort key is read from and written to the SortKeyCycler
 * built from the table. install must run before any rendering or click, because both use header,
 * which is null until then.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.solvirix.pivot.icons.IconLoader;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A table header renderer that shows the sort state of each column and, on a left click, asks its SortKeyCycler for
 * the next sort order of the clicked column.
 */
public class SortableHeaderRenderer extends DefaultTableCellRenderer implements TableCellRenderer, MouseListener {
   private BetaTableModel model;
   private JTableHeader header = null;
   private SortKeyCycler sortHandler;

   public SortableHeaderRenderer(ScenarioTable table, BetaTableModel model) {
      this.model = model;
      // 0 is SwingConstants.CENTER, which centres the header text.
      this.setHorizontalAlignment(0);
      this.sortHandler = new SortKeyCycler(table);
   }

   public void install(JTableHeader header) {
      this.header = header;
      this.setBackground(RiskNavConstants.lightGrayColor);
      header.addMouseListener(this);
      header.setDefaultRenderer(this);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      int mode = AccordionPanel.getMode();
      // Copies the header's font on every call, so a font change on the header shows at the next
      // repaint.
      this.setFont(this.header.getFont());
      Object text = value;
      if(mode != 0) {
         text = value;
         if(value == null) {
            text = "";
         }
      }

      this.setText(text.toString());
      // Draws the top, left and bottom lines in the table's grid color and leaves the right edge
      // open.
      this.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, this.header.getTable().getGridColor()));
      RowSorter.SortKey sortKey = this.sortHandler.getSortKey();
      int sortState = sortKey.getColumn();
      // When the mode is nonzero, a column other than the key's column gets the natural icon; the
      // key's column maps its order to 1, 2 or 3 for the switch below, so a key of (2, DESCENDING)
      // gives state 3 and the down arrow on column 2.
      if(mode != 0) {
         if(sortState != column) {
            this.setIcon(IconLoader.load("com/solvirix/pivot/icons/sort-natural.gif"));
            this.setToolTipText(this.model.getColumnTooltip(column));
            return this;
         }

         switch(sortKey.getSortOrder()) {
         case UNSORTED:
            sortState = 1;
            break;
         case ASCENDING:
            sortState = 2;
            break;
         case DESCENDING:
            sortState = 3;
            break;
         default:
            sortState = 0;
         }
      }

      noIcon: {
         descending: {
            switch(sortState) {
            case 1:
               this.setIcon(IconLoader.load("com/solvirix/pivot/icons/sort-natural.gif"));
               if(mode == 0) {
                  break;
               }

               this.setToolTipText(this.model.getColumnTooltip(column));
               return this;
            case 2:
               break;
            case 3:
               break descending;
            default:
               break noIcon;
            }

            this.setIcon(IconLoader.load("com/solvirix/pivot/icons/sort-current-up.gif"));
            if(mode != 0) {
               this.setToolTipText(this.model.getColumnTooltip(column));
               return this;
            }
         }

         this.setIcon(IconLoader.load("com/solvirix/pivot/icons/sort-current-down.gif"));
         if(mode != 0) {
            this.setToolTipText(this.model.getColumnTooltip(column));
            return this;
         }
      }

      // When the mode is nonzero, an order outside the three cases leaves the cell without an
      // icon.
      this.setIcon(null);
      if(mode == 0) {
         this.setIcon(IconLoader.load("com/solvirix/pivot/icons/sort-natural.gif"));
      }

      this.setToolTipText(this.model.getColumnTooltip(column));
      return this;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      int scale = AccordionPanel.getScale();
      int button = event.getButton();
      // When the scale is zero, only button 1, the left button, counts, and the column comes from
      // the click position on the header.
      if(scale == 0) {
         if(button != 1) {
            return;
         }

         button = this.header.columnAtPoint(event.getPoint());
      }

      int clickedColumn = button;
      RowSorter.SortKey currentKey = this.sortHandler.getSortKey();
      // orderForColumn gets the current key and the clicked column, and the key built from its
      // result replaces the current one through the cycler.
      RowSorter.SortKey newKey = new RowSorter.SortKey(clickedColumn, this.sortHandler.orderForColumn(currentKey, clickedColumn));
      this.sortHandler.setSortKey(newKey);
      // Revalidating and repainting makes every header cell render again, so the icons show the
      // new key.
      this.header.revalidate();
      this.header.repaint();
   }

   /**
    * The remaining listener methods are empty, because only clicks change the sort.
    */
   @Override
   public void mouseEntered(MouseEvent event) {
   }

   @Override
   public void mouseExited(MouseEvent event) {
   }

   @Override
   public void mousePressed(MouseEvent event) {
   }

   @Override
   public void mouseReleased(MouseEvent event) {
   }
}
