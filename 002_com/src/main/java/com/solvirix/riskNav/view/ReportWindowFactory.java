/*
 * Builds and runs the content of a modal report designer dialog: a split pane whose left side
 * holds a tree of reports in a scroll pane above two "hold" checkboxes, with glue on the right.
 * The tree and both checkboxes read and write the shared RiskMeasureMapper. Rebuilding the tree
 * through refreshTree pushes the checkbox state into the mapper and recreates the tree, then
 * restores expansion and selection by label. OK lets the tree commit and then copies global risk
 * measure visibility into the settings. Cancel first puts the checkboxes back to their opening
 * values, rebuilding the tree for each one that changed, and then lets the tree cancel. Static
 * accessors hand the internals to helper classes in the package.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportHolder;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.RiskMeasureMapper;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Content of the report designer dialog.
 */
public class ReportWindowFactory extends BasicDialogContent<ReportWindowFactory> {

    /**
     * Share of the split width given to the left side, used both for the divider and for the
     * scroll pane's preferred width; for example, 800 px of content gives 200 px.
     */
    private static final double DIVIDER_RATIO = .25;

    private final RiskMeasureMapper mapper;
    private final JScrollPane scrollPane = new JScrollPane();

    private final JSplitPane splitPane = DialogFactory.createSplitPane( JSplitPane.HORIZONTAL_SPLIT, true );
    /**
     * A single listener instance is attached to both hold checkboxes by configureCheckBox.
     */
    private ActionListener listener = new SourceToggleListener( this );
    /**
     * Replaced by every buildTree call, so the tree must be fetched fresh after a refresh rather
     * than cached.
     */
    private ReportTreeDesigner tree;
    /**
     * Moved from the old tree to the new one during refreshTree, so selection events come only
     * from the tree currently shown.
     */
    private final TreeSelectionListener treeListener = new TreeSelectionPanelListener( this );

    private final JCheckBox holdReportsBox = MenuItemFactory.createCheckBox( Messages.getMessage( "ReportDesigner.HoldReports" ) + " " );
    private final JCheckBox holdCategoriesBox = MenuItemFactory.createCheckBox( Messages.getMessage( "ReportDesigner.HoldCategories" ) + " " );
    // Remembered initial values of the hold checkboxes.
    private boolean riskByReports;
    /**
     * riskByReports and regularTabs are filled in createOptionsPanel from the mapper's shared
     * columns when the dialog opens; cancelAndClose compares the boxes against them.
     */
    private boolean regularTabs;

    /**
     * Creates the report designer dialog.
     */
    public static BasicDialog<ReportWindowFactory> createDialog( Window parent, RiskMeasureMapper mapper ) {
        // OK is routed to confirmAndClose and Cancel to cancelAndClose; the builder produces a
        // modal dialog owned by parent.
        var window = new ReportWindowFactory( parent, mapper );
        return DialogFactory.createDialog( window, "ReportDesigner", null, e -> window.confirmAndClose(),
                e -> window.cancelAndClose() )
                .windowClosedWithCancel()
                .onPackDoNothig()
                .setModal()
                .build( parent );
    }

    /**
     * mapper must be assigned before buildLayout, because both the tree and the options panel read
     * it. buildLayout must run before selectReport, because buildTree creates the tree.
     */
    private ReportWindowFactory( Window parent, RiskMeasureMapper mapper ) {
        super( MenuItemFactory.DIALOG_FONT_TYPE, new BorderLayout() );

        this.mapper = mapper;
        buildLayout();
        splitPane.setDividerLocation( DIVIDER_RATIO );
        tree.selectReport( this.mapper.getReport() );

        // The top inset is half the font size, for example 6 px for a 12 pt font.
        scrollPane.setBorder( new EmptyBorder( getFont().getSize() / 2, 0, 0, 0 ) );
    }

    @Override
    public void updateFonts() {
        // Fonts are pushed through the whole dialog, and the dialog is then sized to a scaled
        // 800x450. The scroll pane's preferred width is DIVIDER_RATIO of this content's current
        // width, with an unbounded preferred height.
        applyFontsDeeply( getDialog() );
        Dimension size = Messages.scaledDimension( 800, 450 );
        getDialog().setSize( size );
        scrollPane.setPreferredSize( new Dimension( (int) (getSize().width * DIVIDER_RATIO), Integer.MAX_VALUE ) );
    }

    private void applyFontsDeeply( Component c ) {
        // Children get the plain font as the first argument and a bold variant as the second.
        updateFontsDeeply( c, getFont(), getFont().deriveFont( Font.BOLD ) );
    }

    /**
     * Scans only the direct children of root. An exact label match returns at once. Otherwise,
     * when selectSafeChildren is set, the last child captioned regular products or risk-by is kept
     * as a fallback. For example, with children [X, regularProd, Y] and label "Z", it returns
     * regularProd; with label "Y", it returns Y. A null root or label yields null.
     */
    static ValueTreeNode<?> findNode( ValueTreeNode<?> root, String safetyLabel, boolean selectSafeChildren ) {
        ValueTreeNode<?> node = null;
        if (root != null && safetyLabel != null) {
            for (int i = 0; i < root.getChildCount(); i++) {
                TreeNode n = root.getChildAt( i );
                if (n != null) {
                    String label = n == null ? "" : n.toString();
                    if (safetyLabel.equals( label )) {
                        node = (ValueTreeNode<?>) n;
                        break;
                    }
                    // No break here, so a later exact match still overrides the fallback.
                    if (selectSafeChildren && (ReportTreeDesigner.regularProdCaption.equals( label )
                            || ReportTreeDesigner.riskByCaption.equals( label ))) {
                        node = (ValueTreeNode<?>) n;
                    }
                }
            }
        }
        return node;
    }

    private void buildTree() {
        // The old tree is dropped from the viewport but not unhooked here, so callers that rebuild
        // must remove treeListener first, as refreshTree does.
        tree = new OwnerReportTreeDesigner( this, mapper );
        scrollPane.setViewportView( tree );
        tree.addTreeSelectionListener( treeListener );
    }

    private void buildLayout() {
        buildTree();
        JPanel jp = new JPanel( new BorderLayout() );
        jp.add( createOptionsPanel(), BorderLayout.SOUTH );
        jp.add( scrollPane, BorderLayout.CENTER );
        splitPane.setLeftComponent( jp );
        // Glue keeps the right side empty until another component is placed there through the
        // split pane.
        splitPane.setRightComponent( Box.createGlue() );
        JPanel contentPanel = new JPanel( new BorderLayout() );
        contentPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        contentPanel.add( splitPane, BorderLayout.CENTER );
        add( contentPanel );
    }

    private JPanel createOptionsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
        JPanel optionsColumn1 = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 2 ) );
        panel.add( optionsColumn1 );
        // These are the opening values of the shared columns, which Cancel later restores.
        Set<ReportHolder.SharedColumns> set = mapper.getSharedColumns();
        riskByReports = set.contains( ReportHolder.SharedColumns.RiskByReports );
        panel.add( configureCheckBox( holdReportsBox, riskByReports ) );
        regularTabs = set.contains( ReportHolder.SharedColumns.RegularTabs );
        panel.add( configureCheckBox( holdCategoriesBox, regularTabs ) );
        return panel;
    }

    private JCheckBox configureCheckBox( JCheckBox checkBox, boolean on ) {
        checkBox.setOpaque( false );
        // The state is set before the listener is attached, and setSelected does not fire
        // ActionEvents, so configuring the box triggers no refresh.
        checkBox.setSelected( on );
        checkBox.addActionListener( listener );
        return checkBox;
    }

    //////////////////////////////////////// Action listeners stuff \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    /**
     * Process the OK button of this dialog.
     */
    private void confirmAndClose() {
        // The tree commits first so that refreshCategory reads the mapper's final report and
        // category; the dialog is disposed last.
        tree.onOK();
        refreshCategory();
        getDialog().dispose();
    }

    /**
     * Process the Cancel button of this dialog.
     */
    private void cancelAndClose() {
        // restore shared columns on this tab explicitly.
        if (holdCategoriesBox.isSelected() != regularTabs) {
            // setSelected fires no action event, so the rebuild is requested explicitly. Each
            // refresh reads both boxes, so the reports refresh below already sees the restored
            // category box.
            holdCategoriesBox.setSelected( regularTabs );
            refreshTree( true, false );
        }
        if (holdReportsBox.isSelected() != riskByReports) {
            holdReportsBox.setSelected( riskByReports );
            refreshTree( false, true );
        }
        // The tree is told to cancel only after the shared columns have been restored.
        tree.onCancel();
        getDialog().dispose();
    }

    /**
     * Get a tree path from root to the child at the given index.
     */
    private TreePath pathAt( int i ) {
        // Builds a two-element path, from root to the child at index i, which covers only
        // top-level nodes.
        TreeModel model = tree.getModel();
        Object cur = model.getRoot();
        Object child = model.getChild( cur, i );
        return new TreePath( new Object[] { cur, child } );
    }

    /**
     * Save expanded state of top-level tree nodes.
     */
    private Set<String> expandedPaths() {
        // Paths are stored by TreePath.toString(), which is built from node labels, so they still
        // match nodes in a rebuilt tree. Nodes with equal labels at the same place are
        // indistinguishable.
        Set<String> result = new HashSet<>();
        for (int i = 0, n = tree.getModel().getChildCount( tree.getModel().getRoot() ); i < n; i++) {
            TreePath column1Path = pathAt( i );
            if (tree.isExpanded( column1Path )) {
                result.add( column1Path.toString() );
            }
        }
        return result;
    }

    /**
     * Restore saved expanded state of top-level tree nodes.
     */
    private void restoreExpansion( Set<String> paths ) {
        for (int i = 0, n = tree.getModel().getChildCount( tree.getModel().getRoot() ); i < n; i++) {
            TreePath column1Path = pathAt( i );
            if (paths.contains( column1Path.toString() )) {
                tree.expandPath( column1Path );
            }
        }
    }

    /**
     * Replace report by a counterpart for another risk-by-report selection, try to keep tab category.
     */
    private Report resolveReport( Report report, boolean sourceReportFilter, boolean regular ) {
        // If the source filter flag is set and the report sits in a regular product tab, the
        // category becomes Equity when categories are held, or the mapper's current category
        // otherwise.
        TabCategory category = report.getTabCategory();
        if (sourceReportFilter && category.isRegularProductCategoryTab()) {
            category = holdCategoriesBox.isSelected() ? TabCategory.Equity : mapper.getReport().getTabCategory();
        }
        ReportId id = report.getReportId();
        // For a risk-by report when the regular flag is set, the mapper's current report id is
        // kept only if the category is unchanged and reports are not held; every other case takes
        // the category's default id. Example: same category with holdReports off keeps the current
        // id, while holdReports on gives the default.
        if (regular && id.isRiskByReport()) {
            boolean sameCategory = category == mapper.getReport().getTabCategory();
            boolean holdReports = holdReportsBox.isSelected();
            id = sameCategory
                    ? holdReports
                            ? category.getDefaultReportId()
                            : mapper.getReport().getReportId()
                    : holdReports
                            ? category.getDefaultReportId()
                            : category.getDefaultReportId();
        }
        return mapper.resolveReport( category, id );
    }

    /**
     * Recreate tree model with possibly added/removed product group columns.
     */
    private void refreshTree( boolean sourceReportFilter, boolean regular ) {
        // 1. Record selected report for further restoration
        Object selected = tree.getLastSelectedPathComponent();
        // The selection is captured before the tree is replaced; a selection that is not a
        // ReportNode means no selection is restored.
        Report selectedReport = selected instanceof ReportNode ? ((ReportNode) selected).findReport( mapper ) : null;
        // 2. Remember current expanded nodes
        Set<String> expanded = expandedPaths();
        // 3. Detach selection listener from the old tree
        tree.removeTreeSelectionListener( treeListener );
        // 4. Split shared columns into enabled and disabled subset.
        Set<ReportHolder.SharedColumns> enabled = EnumSet.noneOf( ReportHolder.SharedColumns.class );
        // Each of the two shared columns lands in exactly one of these sets, according to its
        // checkbox.
        Set<ReportHolder.SharedColumns> disabled = EnumSet.noneOf( ReportHolder.SharedColumns.class );
        (holdCategoriesBox.isSelected() ? enabled : disabled).add( ReportHolder.SharedColumns.RegularTabs );
        (holdReportsBox.isSelected() ? enabled : disabled).add( ReportHolder.SharedColumns.RiskByReports );
        // 5. Apply the shared column settings to the mapper.
        mapper.matchSharedColumns( enabled, disabled );
        // 6. Rebuild tree from fresh mapper.
        buildTree();
        // 7. Restore expanded nodes
        restoreExpansion( expanded );
        // 8. Restore selected path
        if (selectedReport != null) {
            final Report report = resolveReport( selectedReport, sourceReportFilter, regular );
            // 9. Find the same report node in new tree.
            ValueTreeNode<?> node = tree.findNodeByPath( Arrays.<Serializable> asList( report.getTabCategory(), report.getReportId().toString() ) );
            if (node != null) {
                // 10. Expand
                TreePath path = ((ValueTreeNode<?>) node.getParent()).getTreePath();
                tree.expandPath( path );
                // 11. Select node
                tree.selectNode( node );
            }
        }
        // The new tree is built after the last updateFonts, so it needs the dialog fonts applied
        // here.
        applyFontsDeeply( tree );
    }

    /**
     * Apply global risk measure visibility of the category's default report and the current report to the settings.
     */
    private void refreshCategory() {
        // The category is read from the mapper after the tree's commit.
        TabCategory category = mapper.getTabCategory();
        Collection<ReportId> reportIds = defaultReportIds( category );
        populateCategory( category, reportIds );
    }

    private Collection<ReportId> defaultReportIds( TabCategory category ) {
        // The linked set drops the duplicate when the current report is the default, and keeps the
        // default first, so the current report's visibility is written last and wins.
        Collection<ReportId> reportIds = new LinkedHashSet<>();
        reportIds.add( category.getDefaultReportId() );
        Report report = mapper.getReport();
        if (report != null) {
            reportIds.add( report.getReportId() );
        }
        return reportIds;
    }

    private void populateCategory( TabCategory category, Collection<ReportId> reportIds ) {
        RiskNavSettings settings = mapper.getSettings();
        for (ReportId reportId : reportIds) {
            // Reports absent from the tree or unresolved are skipped, and only global measures the
            // report allows are written to the settings.
            if (tree.containsReport( category, reportId )) {
                Report report = mapper.resolveReport( category, reportId );
                if (report != null) {
                    for (RiskMeasure global : RiskMeasure.GLOBALS) {
                        if (report.isMeasureAllowed( global )) {
                            settings.setRiskMeasureShown( global, report.isMeasureVisible( global ) );
                        }
                    }
                }
            }
        }
    }


    static ReportTreeDesigner getTree( ReportWindowFactory factory ) {
        return factory.tree;
    }

    /**
     * Entry point for a rebuild from outside this class; the flags pass straight to resolveReport.
     */
    static void setSourceToggle( ReportWindowFactory factory, boolean sourceReportFilter, boolean regular ) {
        factory.refreshTree( sourceReportFilter, regular );
    }

    /** The node's panel is built after the last font update, so it gets the dialog fonts here. */
    static void setCurrentPanel( ReportWindowFactory factory, JComponent panel ) {
        factory.applyFontsDeeply( panel );
    }

    static JSplitPane getSplitPane( ReportWindowFactory factory ) {
        return factory.splitPane;
    }

    static JCheckBox getCategoryOption( ReportWindowFactory factory ) {
        return factory.holdCategoriesBox;
    }

    static JCheckBox getReportOption( ReportWindowFactory factory ) {
        return factory.holdReportsBox;
    }

    /**
     * Returns the mapper shared by the tree and the options.
     */
    static RiskMeasureMapper getReportWindow( ReportWindowFactory factory ) {
        return factory.mapper;
    }
}
