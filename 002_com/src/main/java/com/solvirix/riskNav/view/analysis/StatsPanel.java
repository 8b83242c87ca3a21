/*
 * Base class for titled statistics panels that each show one JTable in a scroll pane. The
 * constructor asks the subclass for its table and cell renderer, installs a custom header and
 * table defaults, and wraps the table in a scroll pane. Sizing runs fitToTable, then applySize,
 * which calls computeSize and sizeScrollPane and then resets the preferred size. Subclasses can
 * replace fitToTable. A static guard array is shared by every panel and is consulted by many
 * subclass branches. It is created at class load and can be replaced with setGuard.
 */
package com.solvirix.riskNav.view.analysis;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.TableHelper;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.TitledLabelPanel;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public abstract class StatsPanel extends TitledLabelPanel {
    private final JTable table;
    private final JTableHeader header;
    private final JScrollPane scrollPane;
    private static String[] guard;

    public StatsPanel(String title) {
        this(title, true);
    }

    public StatsPanel(String title, boolean emphasized) {
        // The emphasized flag picks the title style for the label. Otherwise the body style is
        // used.
        super(!emphasized ? MenuItemFactory.bodyStyle : MenuItemFactory.titleStyle, title, false);
        // createTable is called from this constructor, before subclass field initializers run.
        // Subclasses must not rely on their own initialized fields inside it.
        this.table = this.createTable();
        this.header = JoltGuiTools.createIgnoreUITableHeader(this.table, false);
        this.table.setTableHeader(this.header);
        this.table.setCellSelectionEnabled(false);
        // The renderer comes from the overridable hook. Subclasses may still replace it after
        // construction.
        this.table.setDefaultRenderer(Object.class, this.createCellRenderer());
        DialogFactory.installTableDefaults(this.table);
        this.scrollPane = new JScrollPane(this.table);
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.setOpaque(false);
        jPanel.add(this.scrollPane, "Center");
        this.add(jPanel);
        JoltGuiTools.setTransparent(new JComponent[]{this.scrollPane});
        this.setBorder(BorderFactory.createEmptyBorder(0, 15, 25, 15));
    }

    abstract JTable createTable();

    public TableCellRenderer createCellRenderer() {
        return new BorderedCellRenderer();
    }

    public JTable getTable() {
        return this.table;
    }

    public JScrollPane getScrollPane() {
        return this.scrollPane;
    }

    public Font getBodyFont() {
        return MenuItemFactory.bodyStyle.getFont();
    }

    public Font getTitleFont() {
        return MenuItemFactory.headerStyle.getFont();
    }

    @Override
    public void updateFonts() {
        this.applyFonts(true);
    }

    /**
     * The header font is set only while the guard array is set. In that case, refit false skips
     * refitting the table.
     */
    public void applyFonts(boolean refit) {
        String[] current = StatsPanel.getGuard();
        super.updateFonts();
        this.table.setFont(this.getBodyFont());
        if (current != null) {
            this.header.setFont(this.getTitleFont());
            if (!refit) return;
        }
        this.fitToTable();
    }

    public void fitToTable() {
        Dimension dimension = JoltGuiTools.packTable(this.table);
        this.applySize(dimension);
    }

    public void applySize(Dimension dimension) {
        dimension = this.computeSize(dimension);
        this.sizeScrollPane(dimension);
        JoltGuiTools.resetPreferredSize(this, new int[0]);
    }

    public void sizeScrollPane(Dimension dimension) {
        // The scroll bar width counts as at least 14 px, plus 4 px. For example, a packed width of
        // 200 with a 17 px bar gives 221.
        int barWidth = Math.max(14, this.scrollPane.getVerticalScrollBar().getPreferredSize().width);
        dimension = new Dimension(dimension.width + 4 + barWidth, dimension.height);
        TableHelper.adjustScrollPaneSizeToTable(this.scrollPane, dimension);
    }

    /**
     * Forces the table and its header to the given preferred width. The returned height is header
     * plus table height.
     */
    public Dimension setColumnWidth(int width) {
        Dimension tableSize = this.getTable().getPreferredSize();
        this.getTable().setPreferredSize(new Dimension(width, tableSize.height));
        Dimension headerSize = this.getTable().getTableHeader().getPreferredSize();
        this.getTable().getTableHeader().setPreferredSize(new Dimension(width, headerSize.height));
        return new Dimension(width, headerSize.height + tableSize.height);
    }

    // widens the table to the label width when the label is wider than the table
    public Dimension computeSize(Dimension dimension) {
        // If the label width does not exceed the table, the packed size is kept. Otherwise the
        // result is rebuilt by setColumnWidth. For example, a 180 px label on a 150 px table gives
        // a width of 180.
        if (StatsPanel.getGuard() != null && this.getLabelWidth() <= dimension.getWidth()) {
            return dimension;
        }
        dimension = this.setColumnWidth(this.getLabelWidth());
        return dimension;
    }

    /**
     * Static, so the new array affects every panel from then on.
     */
    public static void setGuard(String[] value) {
        guard = value;
    }

    public static String[] getGuard() {
        return guard;
    }

    static {
        // Makes sure the shared array is non-null once the class loads.
        if (StatsPanel.getGuard() == null) {
            StatsPanel.setGuard(new String[1]);
        }
    }

}
