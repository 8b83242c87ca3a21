/*
 * Lists a session's positions that are not included, using a ResolvModel, with coloured legend
 * labels for plot, report and both underneath. For editable sessions it adds a popup menu and a
 * delete-key handler, and their selection actions end in removePositions, which removes the chosen
 * contracts from a virtual portfolio and reloads the model. The model gets a ListChangeListener
 * holding this pane, and refreshTitle is the package hook that runs updateTitle to show the entry
 * count or a busy marker. DialogFactory.useHeaderLabel decides whether the title sits in a header
 * label or in a titled border, and the constructor, applyFonts and updateTitle all follow that
 * same choice.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.ContractMissingStatus;
import com.solvirix.riskNav.model.ResolvModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

public class NotIncludedPositionsPane extends JPanel {

    /**
     * Base title for both header and border mode; updateTitle appends the count or the busy text
     * to this value and never to the current title, so suffixes do not pile up.
     */
    private static final String notIncludedTitle = Messages.getText("PositionsNotIncludedMaybeSingular");
    private final JLabel plotLabel = new JLabel(Messages.getText("plot"));
    private final JLabel reportLabel = new JLabel(Messages.getText("report"));
    private final JLabel bothLabel = new JLabel(Messages.getText("both"));
    private final TitledBorder titledBorder = BorderFactory.createTitledBorder(notIncludedTitle);
    private final JLabel headLabel = new JLabel(notIncludedTitle); // used instead of the titled border in header mode

    private JList<ContractMissingStatus> positionList = null;
    private ResolvModel positionModel = null;
    private NotIncludedPositionsMenu contextMenu = null;
    /**
     * True while the title shows the busy marker; this forces updateTitle to rewrite the title
     * even when the model size has not changed.
     */
    private boolean busy = false;
    /**
     * Model size at the last title rewrite; updateTitle compares against it to skip rewrites when
     * nothing has changed.
     */
    private int lastSize = 0;

    public NotIncludedPositionsPane(Portfolio session, Long standardSelectionId) {
        super();
        setName("RN-NotIncluded-Pane");
        this.positionList = new JList<>();
        this.positionList.setName("RN-NotIncluded-List");
        this.positionModel = new ResolvModel(session, null, standardSelectionId);
        this.positionList.setModel(this.positionModel);
        JScrollPane listScroller = new JScrollPane();
        listScroller.setViewportView(this.positionList);
        this.positionList.setCellRenderer(new ResolvListCellRenderer());
        // Sample and read-only sessions allow only one selected row; other sessions allow several
        // ranges, which removePositions receives as an index array.
        if (session.isSamplePortfolio() || session.isReadOnly()) {
            // these portfolios cannot be modified
            this.positionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        } else {
            this.positionList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        setLayout(new BorderLayout());
        // In header mode the title is a label above the list and the pane gets no titled border;
        // otherwise titledBorder carries the title.
        if (DialogFactory.useHeaderLabel()) {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            panel.setOpaque(false);
            headLabel.setOpaque(false);
            // a border across the panel for optic separation
            panel.setBorder(new SeparatorBorder(this));
            panel.add(headLabel);
            add(panel, BorderLayout.NORTH);
        } else {
            setBorder(titledBorder);

        }
        add(listScroller, BorderLayout.CENTER);

        JPanel labelPanel = new JPanel();
        ((FlowLayout) labelPanel.getLayout()).setVgap(0);
        labelPanel.add(plotLabel);
        labelPanel.add(reportLabel);
        labelPanel.add(bothLabel);
        bothLabel.setBackground(RiskNavConstants.colorPinkLight);
        plotLabel.setBackground(RiskNavConstants.colorYellowLight);
        reportLabel.setBackground(RiskNavConstants.colorOrangeLight);
        bothLabel.setForeground(RiskNavConstants.colorBlack);
        plotLabel.setForeground(RiskNavConstants.colorBlackAltTwo);
        reportLabel.setForeground(RiskNavConstants.colorBlackAlt);
        // JLabels are not opaque by default, so without these calls the legend background colours
        // would not be painted.
        bothLabel.setOpaque(true);
        plotLabel.setOpaque(true);
        reportLabel.setOpaque(true);
        add(labelPanel, BorderLayout.SOUTH);

        // Model changes reach this pane through the listener, which is how the title count can
        // follow reloads.
        positionModel.addListDataListener(new ListChangeListener(this));
        // Same condition as the single-selection case above; for these sessions contextMenu stays
        // null, which is why applyFonts checks it.
        boolean menuDisabled = session.isSamplePortfolio() || session.isReadOnly();
        if (!menuDisabled) {
            // editable portfolios get the context menu that allows
            // to remove excluded positions
            this.contextMenu = new NotIncludedPositionsMenu(createRemoveAllListener(session),
                            createRemoveUnresolvedListener(session),
                            createRemoveNotIncludedListener(session));
            PopupTriggerAdapter mouseListener = new PopupTriggerAdapter(this);
            this.positionList.addMouseListener(mouseListener);
            this.positionList.addKeyListener( new DeleteKeyAdapter(this, session));
        }
        this.positionList.setBackground(DialogFactory.panelBackground);

        JComponent[] jcomponentArray = new JComponent[3];
        jcomponentArray[0] = this;
        jcomponentArray[1] = listScroller;
        jcomponentArray[2] = labelPanel;
        JoltGuiTools.setTransparent( jcomponentArray);
        applyFonts();
    }

    /**
     * Each of the three factories below wraps this pane and the session in a SelectionAction that
     * is handed to the context menu.
     */
    private SelectionAction createRemoveNotIncludedListener(Portfolio session) {
        return new AllRowsSelection( this, session);
    }

    private SelectionAction createRemoveUnresolvedListener(Portfolio session) {
        return new BothRowsSelection( this, session);
    }

    private SelectionAction createRemoveAllListener(Portfolio session) {
        return new SelectedRowsSelection( this, session);
    }

    /**
     * A null or empty index array (no row selected) returns before any portfolio lookup.
     */
    private void removePositions(int[] indices, Portfolio session) {
        if ( indices == null || indices.length <= 0) {
                return; // no row selected
        }

        RiskNavContext context = session.getContext();
        // Each step of the lookup tolerates null: a missing context, analysis or portfolio leaves
        // portfolio null, and the instanceof test below then returns without removing anything.
        PortfolioAnalysisIf value = context == null
                                     ? null
                                     : context.getPortfolioAnalysis();
        PortfolioIf portfolio = value == null ? null : value.getPortfolio();
        if (!(portfolio instanceof VirtualPortfolioIf)) {
                // positions can only be removed from virtual portfolios
                return;
        }
        VirtualPortfolioIf vPortfolio = (VirtualPortfolioIf) portfolio;
        // collect the contract ids first, then remove them from the portfolio
        List<ContractID> ids = new ArrayList<>();
        // Every id is read before any removal, so all indices are resolved against the model
        // contents as they were when the rows were selected.
        for (int index : indices) {
            ContractMissingStatus ref = this.positionModel.getElementAt(index);
            LogWriter.Info( this, new Object[]{"Manually remove exlcuded position"
                                    , ref});
            ids.add(ref.getContractId());
        }

        // Each contract is removed both from the virtual portfolio through the portfolio manager
        // and from the session.
        for (ContractID id : ids) {
            Messages.getPortfolioManager().removeSelectedPosition(vPortfolio, id);
            session.removeContract(id);
        }

        // clear selection and rebuild the not included list
        this.positionList.clearSelection();
        this.positionModel.reload();
    }

    /**
     * List-style fonts go to the three legend labels and the list; the title font goes only to the
     * title holder that the header-mode choice made active.
     */
    public void applyFonts() {
        MenuItemFactory.listFontType.applyFont(this.plotLabel, this.reportLabel
                                    , this.bothLabel, this.positionList);
        if (DialogFactory.useHeaderLabel()) {
            headLabel.setFont(MenuItemFactory.titleFontType.getFont());
        } else {
            this.titledBorder.setTitleFont(MenuItemFactory.titleFontType.getFont());
        }

        if (this.contextMenu != null) {
            this.contextMenu.applyFonts(MenuItemFactory.listFontType);
        }
    }

    // if the size of the model changed or the busy state, update title
    private void updateTitle() {
        String newTitle = notIncludedTitle;
        int modelSize = this.positionModel.getSize();
        // Example: with lastSize 0 and three entries while the connection is available, the title
        // becomes the base title plus ": 3" and busy is cleared; an unchanged size with busy false
        // skips the whole block.
        if (modelSize != this.lastSize || isBusy()) {
            this.lastSize = modelSize;
            // An empty model resets the title to the plain base text, without a count.
            if (modelSize > 0) {
                if (Messages.getConnectionStatus().isAvailable()) {
                    newTitle = newTitle + ": " + Integer.toString(this.lastSize);
                    this.busy = false;
                } else {
                    // show the busy state
                    newTitle = newTitle + Messages.getText("busy");
                    this.busy = true;
                }
            }
            if (DialogFactory.useHeaderLabel()) {
                headLabel.setText(newTitle);
            } else {
                this.titledBorder.setTitle(newTitle);
            }
         }
    }

    public boolean isBusy() {
        return this.busy;
    }

    public ResolvModel getPositionModel() {
        return this.positionModel;
    }

    public JList<ContractMissingStatus> getPositionList() {
        return this.positionList;
    }

    /**
     * Removes every key and mouse listener registered on the list, including the delete-key and
     * popup adapters added in the constructor.
     */
    public void clearListeners() {
        for (KeyListener listener : this.positionList.getKeyListeners()) {
            this.positionList.removeKeyListener(listener);
        }

        for (MouseListener listener : this.positionList.getMouseListeners()) {
            this.positionList.removeMouseListener(listener);
        }
    }

    /**
     * Package-private static hooks give other classes in the same package access to this pane's
     * private title update, model, list, menu and removal logic.
     */
    static void refreshTitle(NotIncludedPositionsPane pane) {
        pane.updateTitle();
    }

    static ResolvModel modelOf(NotIncludedPositionsPane pane) {
        return pane.positionModel;
    }

    static JList listOf(NotIncludedPositionsPane pane) {
        return pane.positionList;
    }

    static NotIncludedPositionsMenu menuOf(NotIncludedPositionsPane pane) {
        return pane.contextMenu;
    }

    static void removeSelected(NotIncludedPositionsPane pane, int[] indices, Portfolio session) {
        pane.removePositions(indices, session);
    }
}
