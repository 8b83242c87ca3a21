/*
 * Sizes a component around a table. The height follows the table plus its header, capped by a
 * limit taken from DbUtils.computeColumnWidth, while the width is set to the stored rowHeight
 * value. Each adjust method writes into the Dimension it is given and returns it.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class TableHeightSizer implements DimensionAdjuster {

    private JTable table;
    private int columnWidth;
    private int rowHeight;

    public TableHeightSizer(JTable table, int column, int rowHeight) {
       this.columnWidth = DbUtils.computeColumnWidth(table, column);
       this.rowHeight = rowHeight;
       this.table = table;
    }

    protected int getColumnWidth() {
       return this.columnWidth;
    }

    protected int getRowHeight() {
       return this.rowHeight;
    }

    protected int computeTableHeight() {
       JTableHeader header = this.table.getTableHeader();
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       int tableHeight = this.table.getPreferredSize().height;
       int headerHeight;
       // A table without a header contributes 0 for it.
       if(constants != null && header == null) {
          headerHeight = 0;
       } else {
          headerHeight = header.getPreferredSize().height;
       }

       // One extra unit is added on top, so a table of 200 with a header of 20 gives 221.
       return tableHeight + headerHeight + 1;
    }

    @Override
    public Dimension adjustWidth(Dimension size) {
       size.width = this.getRowHeight();
       return size;
    }

    @Override
    public Dimension adjustSize(Dimension size) {
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       int limit = this.getColumnWidth();
       int tableHeight = this.computeTableHeight();
       int left = tableHeight;
       int right = limit;
       // With a non-null sentinel and a limit of 300: a table height of 221 becomes the new
       // height; a table height of 400 with a current height of 500 is capped to 300; with a
       // current height of 250 the height stays 250.
       if(constants != null) {
          if(left < right) {
             size.height = tableHeight;
             if(constants != null) {
                size.width = this.getRowHeight();
                return size;
             }
          }

          left = limit;
          right = size.height;
       }

       if(left < right) {
          size.height = limit;
       }

       size.width = this.getRowHeight();
       return size;
    }

    @Override
    public Dimension copyHeight(Dimension target, Dimension source) {
       target.height = source.height;
       return target;
    }
 }
