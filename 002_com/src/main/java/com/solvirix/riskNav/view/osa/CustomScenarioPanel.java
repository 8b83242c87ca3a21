/*
 * Builds the Swing panel for editing a custom scenario on one tab category of a portfolio. It has
 * a button bar (Apply, Reset, Close and an expand arrow) above a scrollable stack of sub-panels
 * for underlying filter, model date, underlying price, volatility and final settlement price. The
 * constructor registers the panel as a listener on the portfolio and on the category's OSA model.
 * After that, onOsaChange drives button enablement, date highlighting, expansion and the status
 * bar, while logOsaChange queues tracking names that Apply flushes and Close discards. Sub-panels
 * are built lazily by their getters, and updateFonts dereferences them, so it must run after
 * getDetailsPanel, as the constructor does.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaChangeCallback;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.CalendarFactory;
import com.solvirix.riskNav.util.CalendarCallback;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.ComboDialogContent;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

import riskenv.ia.gui.ToggleButtonBuilder;

/**
 * The sub-panel and button fields stay null until their getters build them, so code reached before
 * that point has to tolerate null, as setButtonEnabled and setToggleSelected do for customToggle.
 */
public class CustomScenarioPanel extends FontTypePanel implements ActionListener, OsaChangeCallback {

    /**
     * Source of the tab models, status bar and name suffix used throughout; every model lookup
     * goes through portfolio.getTabs() with this panel's category.
     */
    private Portfolio portfolio = null;
    private JPanel detailsPanel = null;
    private PositionFilterPanel underlyingPanel = null;
    private JPanel datePanel = null;
    private UnderlyingPriceModel underlyingPricePanel = null;
    private UnderlyingDateModel settlementPricePanel = null;
    private ExpiryVolatilityModel volatilityPanel = null;
    private JButton applyButton = null;
    private JButton resetButton = null;
    private JPanel buttonBar = null;
    private JButton closeButton = null;
    private JToggleButton customToggle = null;
    private JButton expandButton = null;
    private JTextField dateField = null;
    /**
     * Foreground of the date field captured when it is built, restored by updateDateColor once the
     * highlight is cleared.
     */
    private Color defaultColor = null;
    /**
     * True after a ModelDate change until a Subscribed, Unsubscribed or Reseted event clears it;
     * while true the date field is drawn in dark red.
     */
    private boolean highlighted = false;
    /**
     * Built on the first Edit click and kept afterwards; disposeCalendar does not null it, so
     * later clicks reuse the same dialog object.
     */
    private BasicDialog<ComboDialogContent> calendarDialog = null;
    /**
     * Gate for onCalendarSelected; showCalendar clears it while seeding the selector so that
     * seeding cannot be taken as a user pick.
     */
    private boolean listeningToDate = true;

    private final TabCategory category;
    private OsaPanel expandablePanel = null;
    /**
     * Collects tracking names from logOsaChange; Apply flushes them and Close clears them without
     * flushing.
     */
    private final PendingNameSet tracker = new PendingNameSet();
    private final Long tabId;
    /**
     * Cached size derived from the button bar only, so the panel's preferred size follows the bar
     * and not the taller details stack.
     */
    private Dimension preferredSize;
    /**
     * Every border made by createTitledBorder, kept so updateFonts can reset their title fonts.
     */
    private List<TitledBorder> titledBorders = new ArrayList<>();

    /**
     * The portfolio listener is registered before the sub-panels exist. If the category has no
     * volatility tab, only a warning is logged and this panel never receives onOsaChange calls
     * from that model.
     */
    public CustomScenarioPanel(Portfolio p, TabCategory category, OsaPanel expandablePanel, Long tabId) {
        super(MenuItemFactory.panelFont, new BorderLayout());
        this.category = category;
        this.portfolio = p;
        this.tabId = tabId;
        this.expandablePanel = expandablePanel;
        p.addListener(createPortfolioListener());
        OsaPortfolio currentSet = p.getTabs().findVolatilityTab(category);
        if (currentSet == null) {
            LogWriter.Warn(this, "Missing Product Portfolio: " + category);
        } else {
            currentSet.getOsaModel().addListener(this);
        }
        // The button bar is built before the details panel; getDetailsPanel creates every
        // sub-panel that updateFonts dereferences at the end.
        add(getButtonBar(), BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(getDetailsPanel());
        add(scrollPane, BorderLayout.CENTER);

        JoltGuiTools.setTransparent(this, scrollPane);
        updateFonts();
    }

    /**
     * Reapplies fonts through the whole component tree and to all recorded titled borders, then
     * asks each sub-panel to recompute its layout so the new fonts do not clip. Throws if called
     * before the sub-panels are built.
     */
    public void updateFonts() {
        updateFontsDeeply();
        Messages.applyFonts((Component) this);
        for (TitledBorder border : titledBorders) {
            border.setTitleFont(MenuItemFactory.titleFont.getFont());
        }
        underlyingPanel.updateListHeight();
        JoltGuiTools.resetPreferredSize(datePanel);
        underlyingPricePanel.refreshLayout();
        volatilityPanel.refreshLayout();
        settlementPricePanel.refreshLayout();
        // Replaces the cached preferred size so that getPreferredSize reflects the new font
        // metrics.
        preferredSize = JoltGuiTools.resetPreferredSize(buttonBar, 10);
    }

    public int getPreferredWidth() {
        return getPreferredSize().width;
    }

    /**
     * Computes the cached size from the button bar if a layout asks before updateFonts has set it;
     * later calls return the cache unchanged.
     */
    @Override
    public Dimension getPreferredSize() {
        if (preferredSize == null) {
            preferredSize = JoltGuiTools.resetPreferredSize(getButtonBar(), 10);
        }
        return preferredSize;
    }

    /**
     * Stacks the sub-panels top to bottom in a fixed order; the empty BorderLayout panel at the
     * end only takes up leftover space.
     */
    private JPanel getDetailsPanel() {
        if (detailsPanel == null) {
            detailsPanel = new JPanel();
            detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));
            detailsPanel.add(getUnderlyingPanel());
            detailsPanel.add(getDatePanel());
            detailsPanel.add(getUnderlyingPricePanel());
            detailsPanel.add(getVolatilityPanel());
            detailsPanel.add(getSettlementPricePanel());
            JPanel spreadPanel = new JPanel(new BorderLayout());
            detailsPanel.add(spreadPanel);
            JoltGuiTools.setTransparent(detailsPanel, spreadPanel);
        }
        return detailsPanel;
    }

    /**
     * Draws only a top rule, in the foreground colour current when the border is created, and
     * records the border so its title font can follow later font changes.
     */
    private TitledBorder createTitledBorder(String title) {
        TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, getForeground()), title);
        titledBorders.add(tb);
        return tb;

    }

    /**
     * Only showing the panel triggers updateEnablement; hiding it refreshes nothing.
     */
    private void setExpanded(boolean b) {
        expandablePanel.setVisible(b);
        if (!b) return;
        updateEnablement();
    }

    /**
     * A single event set can carry both kinds. RESOLVED refreshes the settlement and volatility
     * panels, and UPDATED_DIRECT_UNDERLYING_LIST refreshes the underlying price panel.
     */
    protected void onPortfolioEvents(Set<PoEvent> events) {
        if (events.contains(PoEvent.RESOLVED)) {
            settlementPricePanel.refresh(false);
            volatilityPanel.refresh(false);
        }
        if (events.contains(PoEvent.UPDATED_DIRECT_UNDERLYING_LIST)) {
            underlyingPricePanel.refresh(false);
        }
    }

    /**
     * Runs whenever the panel is expanded. It marks the category's model as having the custom
     * scenario open when OSA is enabled, then refreshes the three value panels; only the
     * volatility panel is refreshed with true.
     */
    protected void updateEnablement() {
        if (expandablePanel.isOsaEnabled()) {
            // findVolatilityTab may return null, as the constructor's check shows; here it is
            // dereferenced without a check, so an enabled OSA view with no contract set for the
            // category throws.
            OsaPortfolio contractSet = portfolio.getTabs().findVolatilityTab(category);
            contractSet.getOsaModel().setCustomScenarioOpen(true);
        }
        underlyingPricePanel.refresh(false);
        settlementPricePanel.refresh(false);
        volatilityPanel.refresh(true);
    }

    /**
     * Reads the category model's current model date as YYYYMMDD; used both for the date field text
     * and for the no-change check in onCalendarSelected.
     */
    private String getFormattedDate() {
        OsaSubscriptionModel osaModel = portfolio.getTabs().getPanel(category);
        return osaModel.getModelDate().toYYYYMMDD();
    }

    /**
     * The field is read-only, so the model date changes only through Edit and the calendar. An
     * OsaDateLabelListener is also registered on the category model.
     */
    private JPanel getDatePanel() {
        if (datePanel == null) {
            datePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 1));
            datePanel.setBorder(createTitledBorder(Messages.get("Date")));
            dateField = new JTextField(8);
            defaultColor = dateField.getForeground();
            datePanel.add(dateField);
            dateField.setEditable(false);
            JButton editButton = DialogFactory.button("Edit").build();
            datePanel.add(editButton);
            editButton.addActionListener(this::showCalendar);

            portfolio.getTabs().getPanel(category).addListener(new OsaDateLabelListener(this));

            dateField.setText(getFormattedDate());
            datePanel.setOpaque(false);
        }
        return datePanel;
    }

    /**
     * The dialog is anchored to the date field; picking a date calls onCalendarSelected and
     * closing calls disposeCalendar.
     */
    private BasicDialog<ComboDialogContent> getCalendarDialog() {
        if (calendarDialog == null) {
            CalendarCallback listener = this::onCalendarSelected;
            calendarDialog = CalendarFactory.createCalendarDialog(dateField,
                                CalendarFactory.createCalendar(listener, this::disposeCalendar));
        }
        return calendarDialog;
    }

    private PositionFilterPanel getUnderlyingPanel() {
        if (underlyingPanel == null) {
            underlyingPanel = new PositionFilterPanel(portfolio, category, tabId);
            underlyingPanel.setBorder(createTitledBorder(Messages.get("Underlying")));
        } 
        return underlyingPanel;
    }

    private UnderlyingPriceModel getUnderlyingPricePanel() {
        if (underlyingPricePanel == null) {
            underlyingPricePanel = new UnderlyingPriceModel(portfolio, this, category);
            underlyingPricePanel.setBorder(createTitledBorder(Messages.get("UnderlyingPrice")));
        }
        return underlyingPricePanel;

    }

    private UnderlyingDateModel getSettlementPricePanel() {
        if (settlementPricePanel == null) {
            settlementPricePanel = new UnderlyingDateModel(portfolio, this, category);
            settlementPricePanel.setBorder(createTitledBorder(Messages.get("FinalSettlementPrice")));
        }
        return settlementPricePanel;

    }
    
    private ExpiryVolatilityModel getVolatilityPanel() {
        if (volatilityPanel == null) {
            volatilityPanel = new ExpiryVolatilityModel(portfolio, this, category);
            volatilityPanel.setBorder(createTitledBorder(Messages.get("Volatility")));
        }
        return volatilityPanel;
    }
    
    /**
     * Apply, Reset and Close all route to actionPerformed, which tells them apart by event source,
     * while the arrow button has its own toggleExpanded handler.
     */
    private JPanel getButtonBar() {
        if (buttonBar == null) {
            buttonBar = new JPanel(new BorderLayout());
            JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 1));
            applyButton = createButton(p, "Apply");
            resetButton = createButton(p, "Reset");
            closeButton = createButton(p, "Close");
            buttonBar.add(p, BorderLayout.WEST);
            
            JPanel spreadPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            
            expandButton = DialogFactory.iconButton().iconOnly().build();
            expandButton.setIcon(getArrowIcon());
            expandButton.addActionListener(this::toggleExpanded);
            spreadPanel.add(expandButton);
            
            buttonBar.add(spreadPanel, BorderLayout.CENTER);
            JoltGuiTools.setTransparent(this, buttonBar, p, spreadPanel);
        }
        return buttonBar;
    }
    
    /**
     * Registers this panel as the button's action so that actionPerformed receives its clicks.
     */
    private JButton createButton(JPanel p, String text) {
        JButton b = DialogFactory.button(text).action(this).build();
        p.add(b);
        return b;
    }


    /**
     * Re-reads expandablePanel.isActive so the arrow matches the current expanded state.
     */
    protected void updateToggleIcon() {
        expandButton.setIcon(getArrowIcon());
    }
    
    /**
     * Down arrow while the expandable panel is active, up arrow otherwise.
     */
    private ImageIcon getArrowIcon() {
        return IconRegistry.getIcon(expandablePanel.isActive() ? 
            "com/solvirix/riskNav/icons/osa_down.gif" : "com/solvirix/riskNav/icons/osa_up.gif");
    }
    
    /**
     * Apply flushes pending names before applying the subscription. Reset restores the model and
     * then re-applies. Close discards pending names and clears the open flag on every subscription
     * model, not just this category's. Any other source is acted on only if it is customToggle.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == applyButton) {
            tracker.flush();
            portfolio.getTabs().getPanel(category).applySubscription(true);
        } else if (evt.getSource() == resetButton) {
            portfolio.getTabs().getPanel(category).reset();
            portfolio.getTabs().getPanel(category).applySubscription(true);
        } else if (evt.getSource() == closeButton) {
            tracker.clear();
            for (OsaSubscriptionModel osaModel : portfolio.getTabs().getPanels()) {
                osaModel.setCustomScenarioOpen(false);
            }
        } else {
            Object clicked = evt.getSource();
            if (clicked == customToggle) {
                if (customToggle.isSelected()) {
                    // Selecting the toggle builds the OSA portfolio name from the regular
                    // portfolio name plus this portfolio's suffix and enables that portfolio. A
                    // null result or UserMessageException is only logged, and nothing is done when
                    // the base name is null.
                    String baseName = portfolio.getTabs().findVolatilityTab(category).getPortfolioName(OsaType.Regular);
                    if (baseName != null) {
                        try {
                            Portfolio osaPf = Messages.getPortfolios().getOrLoad(baseName + portfolio.getSuffix(), false);
                            if (osaPf != null) {
                                osaPf.setEnabled(true);
                            } else {
                                LogWriter.Warn(this, "Missing OSA pf!");
                            }
                        } catch (UserMessageException ex) {
                            LogWriter.Warn(this, "Missing OSA pf!");
                        }
                    }
                } else {
                    // Deselecting clears the custom scenario on this category's model only.
                    portfolio.getTabs().getPanel(category).clearCustom();
                }
                // The toggle is disabled after every click, whichever branch ran; it comes back on
                // through onOsaChange events such as Subscribed, Reseted, Resubscribed or Resolved.
                customToggle.setEnabled(false);
                this.revalidate();
                this.repaint();
            }
        }
    }

    /**
     * Created on demand and left disabled until a Subscribed, Reseted, Resubscribed or Resolved
     * event enables it.
     */
    public JToggleButton getCustomToggle() {
        if (customToggle == null) {
            customToggle = createToggleButton("Custom", this);
            customToggle.setEnabled(false);
        }
        return customToggle;
    }

    /**
     * Create JToggleButton with styling for OSA mode.
     */
    public static JToggleButton createToggleButton(String title, ActionListener listener) {
        ToggleButtonBuilder builder = DialogFactory.toggle(title).action(listener).selectedBg(DialogFactory.colorSelected);
        // In legacy mode the background goes through the builder; otherwise it is set on the built
        // button, overriding whatever the builder applied.
        if (OsaColumnModel.legacyBackground) {
            builder.background(DialogFactory.colorBackground);
            return builder.build();
        } else {
            JToggleButton toggleButton = builder.build();
            toggleButton.setBackground(DialogFactory.colorBackground);
            return toggleButton;
        }
    }

    /**
     * Dark red while highlighted, otherwise the colour the field had when created.
     */
    private void updateDateColor() {
        dateField.setForeground(highlighted ? RiskNavConstants.colorDarkRed : defaultColor);
        dateField.revalidate();
        dateField.repaint();
    }

    /**
     * Each event updates buttons, highlight and layout first, and then logOsaChange runs for every
     * event, including those the switch ignores. For example, ModelDate turns on the highlight and
     * enables Apply, and a later Subscribed disables Apply and turns it off.
     */
    @Override
    public void onOsaChange(OsaSubscriptionModel osaModel, OsaChangeEvent e) {
        switch (e) {
            case Subscribed:
                setButtonEnabled(customToggle, true);
                setToggleSelected(false);
                setButtonEnabled(applyButton, false);
                highlighted = false;
                updateDateColor();
                revalidate();
                repaint();
                break;
            case Unsubscribed:
                setButtonEnabled(customToggle, false);
                setButtonEnabled(applyButton, true);
                highlighted = false;
                updateDateColor();
                revalidate();
                repaint();
                break;
            case ModelDate:
                highlighted = true;
                updateDateColor();
                setButtonEnabled(applyButton, true);
                break;
            case PfEditorRestriction:
            case UnderlyingPrice:
            case ExercisePrice:
            case OptionVolatility:
                setButtonEnabled(applyButton, true);
                revalidate();
                repaint();
                break;
            // Reseted is the only case here that rewrites the date field text, reading the model
            // date fresh after the reset.
            case Reseted:
                highlighted = false;
                dateField.setText(getFormattedDate());
                setButtonEnabled(customToggle, true);
                updateDateColor();
                revalidate();
                repaint();
                break;
            case Resubscribed:
                setToggleSelected(false);
                setButtonEnabled(customToggle, true);
                revalidate();
                repaint();
                break;
            // Opening and closing set the expandable panel's visibility and the portfolio status
            // bar; closing clears the status to null.
            case CustomScenarioOpened:
                setExpanded(true);
                portfolio.getStatusBar().setStatus(RiskNavConstants.customScenarioStatus);
                break;
            case CustomScenarioClosed:
                setExpanded(false);
                portfolio.getStatusBar().setStatus(null);
                break;
            case Resolved:
                setButtonEnabled(customToggle, true);
                break;
            default:
                break;
        }
        logOsaChange(e);
    }
    
    /**
     * Tolerates null because customToggle exists only after getCustomToggle has been called.
     */
    private void setButtonEnabled(AbstractButton button, boolean enabled) {
        if (button == null) {
            return;
        }
        button.setEnabled(enabled);
    }
    
    /**
     * The five edit events queue a name in the tracker, to be recorded when Apply flushes it.
     * Opening the scenario is recorded at once through Messages.recordEvent.
     */
    private void logOsaChange(OsaChangeEvent e) {
        switch (e) {
            case ModelDate:
                tracker.add("RN.CustomScenario.ModelDate");
                break;
            case PfEditorRestriction:
                tracker.add("RN.CustomScenario.Underlying.Restrict");
                break;
            case UnderlyingPrice:
                tracker.add("RN.CustomScenario.Underlying.PriceChange");
                break;
            case ExercisePrice:
                tracker.add("RN.CustomScenario.ExercisePriceChange");
                break;
            case OptionVolatility:
                tracker.add("RN.CustomScenario.VolatilityChange");
                break;
            case CustomScenarioOpened:
                Messages.recordEvent("RN.CustomScenario.Open");
                break;
            default:
                break;
        }
    }
    
    /**
     * Selected shows dark red and unselected dark green; this does nothing if the toggle has not
     * been created yet.
     */
    private void setToggleSelected(boolean b) {
        if (customToggle != null) {
            customToggle.setSelected(b);
            if (b) {
                customToggle.setBackground(RiskNavConstants.colorDarkRed);
            } else {
                customToggle.setBackground(RiskNavConstants.colorDarkGreen);
            }
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Package-level static accessors let other classes in this package reach the toggle, date
     * field and date text without public instance methods.
     */
    static JToggleButton getCustomToggleOf(CustomScenarioPanel panel) {
        return panel.customToggle;
    }

    static void setCustomToggleState(CustomScenarioPanel panel, boolean selected) {
        panel.setToggleSelected(selected);
    }

    static JTextField getDateField(CustomScenarioPanel panel) {
        return panel.dateField;
    }

    static String getDateText(CustomScenarioPanel panel) {
        return panel.getFormattedDate();
    }

    /**
     * The returned OsaSuspendListener receives this panel, giving the portfolio's events a way
     * back into it.
     */
    private PortfolioListenerIf createPortfolioListener() {
        return new OsaSuspendListener(this);
    }
    
    /**
     * Flips OSA based on isActive rather than isOsaEnabled, so the arrow icon and the toggle agree
     * on the same state.
     */
    private void toggleExpanded(ActionEvent evt) {
        expandablePanel.setOsaEnabled(!expandablePanel.isActive());
    }

    /**
     * Disposes the dialog but keeps the reference, so getCalendarDialog hands the same instance to
     * the next Edit click.
     */
    private void disposeCalendar() {
        calendarDialog.dispose();
    }

    /**
     * Called when the user picks a date in the calendar dialog.
     */
    private void onCalendarSelected(GregorianCalendar gc) {
        // Ignored while showCalendar is seeding the selector. Choosing the day already shown makes
        // no setModelDate call, so no ModelDate event fires and the date is not highlighted.
        if (listeningToDate) {
            Expiry expiry = new Expiry(gc);
            if (!expiry.toYYYYMMDD().equals(getFormattedDate())) {
                portfolio.getTabs().getPanel(category).setModelDate(expiry);
            }
        }
    }

    /**
     * The flag is cleared around seeding the selector with the model date and showing the dialog,
     * and the finally block restores it even if either call throws.
     */
    private void showCalendar(ActionEvent evt) {
        try {
            listeningToDate = false;
            BasicDialog<ComboDialogContent> calendarDialog = getCalendarDialog();
            calendarDialog.getContentPanel().getSelector().setDate(portfolio.getTabs().getPanel(category).getModelDate().cal().getTime());
            calendarDialog.setVisible(true);
        } finally {
            listeningToDate = true;
        }
    }
    
}
