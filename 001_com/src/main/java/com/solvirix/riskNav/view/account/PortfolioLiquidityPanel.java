package com.solvirix.riskNav.view.account;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.model.PfStockStatisticsBean.Type;
import com.solvirix.riskNav.model.StockStatistics2;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.analysis.BorderedCellRenderer;
import com.solvirix.riskNav.view.analysis.ReadOnlyTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Displays the portfolio's liquidity as reported by {@link StockStatistics2}.
 */

public class PortfolioLiquidityPanel extends JPanel {
    /**
     * Column headers are padded with runs of these spaces to widen their columns. The same "?"
     * marks a value that is not yet known or is NaN.
     */
    private static final String
      paddingSpaces = "      ",
      emptyText = "",
      unknownText = "?",
      amountPattern = "###,###,##0.00",
      percentPattern = "##0.0#%" ;
    private static final int
      typeLong = 1,
      typeShort = 2,
      typeLiquidation = 3 ;
    
    private final JTable table ;
    /**
     * Both formats come from the shared Messages formats, so each panel holds its own NumberFormat
     * instance for this table.
     */
    private final NumberFormat percentFormat = Messages.formats().getNumberFormat(percentPattern),
      amountFormat = Messages.formats().getNumberFormat(amountPattern) ;
    private final TitledBorder titledBorder ;
    private final JTableHeader tableHeader ;

    /**
     * Constructs an instance for the given account.
     *
     * @param   accountId - ID of account for which to show data
     */
    public PortfolioLiquidityPanel(String accountId) {
        // construct a read-only table with default stock data
        String
          title = Messages.format(Messages.get("SomePortfolio"), new String[]{accountId}) ;
        // Column 0 holds the row labels and has an empty header. The extra leading spaces widen
        // the Contracts and Value columns.
        String[]
          columnNames = {
            emptyText, 
            paddingSpaces + Messages.get("Contracts") ,
            paddingSpaces + paddingSpaces + Messages.get("Value"),
            Messages.get("MedianLiqDays") } ;
        String
          liquidateInText = Messages.get("LiquidateInSomeDays") ;
        // Row order matters: populate writes the type rows first, then the liquidation rows, with
        // one running row index. The last three rows have no median-days value, so column 3 stays
        // empty there.
        String[][]
          data = {
            { Messages.get("LongPositions"), unknownText, unknownText, unknownText },
            { Messages.get("ShortPositions"), unknownText, unknownText, unknownText },
            { Messages.format(liquidateInText, new String[]{"3"}), unknownText, unknownText, emptyText },
            { Messages.format(liquidateInText, new String[]{"5"}), unknownText, unknownText, emptyText },
            { Messages.format(liquidateInText, new String[]{"10"}), unknownText, unknownText, emptyText } } ;
        // The model is read-only for editing, but populate still writes cells through setValueAt.
        table = new JTable(new ReadOnlyTableModel(this, data, columnNames)) ;
        table.setRowSelectionAllowed(false) ;
        table.setCellSelectionEnabled(false) ;
        // One renderer for Object.class covers every column, since all cells hold strings or plain
        // objects.
        table.setDefaultRenderer(Object.class, new BorderedCellRenderer()) ;
        tableHeader = Messages.styledHeader(table, false) ;
        table.setTableHeader(tableHeader) ;
        // construct the display
        setLayout(new BorderLayout()) ;
        // The table is not in a scroll pane, so its header must be added separately or it would
        // not be shown.
        add(table.getTableHeader(), BorderLayout.NORTH) ;
        add(table, BorderLayout.CENTER) ;
        titledBorder = BorderFactory.createTitledBorder(title) ;
        setBorder(titledBorder) ;
        // Called last so that the fonts and preferred size reflect the finished table and border.
        refreshFonts() ;
    }

    /** Updates the display after a change in fonts. */
    public void refreshFonts() {
        // The header and body use different font sizes, so the row heights that tableSize measures
        // depend on this order of calls.
        FontApplier.apply(FontType.BASE, new Component[]{tableHeader}) ;
        FontApplier.apply(FontType.BASE_MINUS_1, new Component[]{table}) ;
        titledBorder.setTitleFont(FontType.BASE.getFont()) ;
        updateSize() ;
    }
    
    /** Updates the panel size. */
    private void updateSize() {
        // The panel is sized to fit the whole table, plus a 10-pixel margin and room for the bold
        // border title.
        Dimension
          size = Messages.tableSize(table) ;
        setPreferredSize(
          new Dimension(
            size.width + 10,
            size.height + FontType.BASE_BOLD.getHeight() + 10)) ;
    }
    
    /**
     * Changes the statistical data displayed for the portfolio.
     *
     * @param   stats - object containing the updated values
     */
    public void populate(StockStatistics2 stats) {
        // The row index is shared by both loops below, so the liquidation rows start right after
        // the last type row.
        int row = 0 ;
        // A null argument leaves the previous values, or the "?" placeholders, on screen.
        if (stats == null)
            return ;
        TableModel
          model = table.getModel() ;
        // update the long and short position rows
        for (Type type: StockStatistics2.STAT_TYPES) {
            // Each type fills one row: count in column 1, formatted amount in column 2, rank in
            // column 3.
            model.setValueAt(stats.getCount(type), row, 1) ;
            model.setValueAt(formatAmount(stats.getValue(type)), row, 2) ;
            model.setValueAt(stats.getLength(type), row++, 3) ;
        }
        // update the liquidation rows
        for (Integer nbDays : StockStatistics2.PERIODS) {
            // For each period, columns 1 and 2 both show percentages. Column 3 of these rows is
            // never written.
            model.setValueAt(formatPercent(stats.getPrice(nbDays)), row, 1) ;
            model.setValueAt(formatPercent(stats.getRate(nbDays)), row++, 2) ;
        }
        // Changed cell text can alter the column widths, so the panel is resized after every
        // update.
        updateSize() ;
    }

    /**
     * Returns a string representation of the given dollar value.
     *
     * @param   value - Double value to convert
     * @return  desired string
     */
    private String formatAmount(Double value) {
        // Null and NaN both show "?" instead of a number.
        if ((value == null) || value.isNaN())
            return unknownText ;
        return amountFormat.format(value) ;
    }

    /**
     * Returns a string representation of the given percentage.
     *
     * @param   value - value to convert to a string
     * @return  desired string
     */
    private String formatPercent(Double value) {
        if ((value == null) || value.isNaN())
            return unknownText ;
        // The percent pattern multiplies by 100, so 0.125 is shown as "12.5%".
        return percentFormat.format(value) ;
    }
}
