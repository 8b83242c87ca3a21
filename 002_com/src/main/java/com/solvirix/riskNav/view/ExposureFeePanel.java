package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.util.log.LogWriter;
import com.ib.odm.exposurefee.ExposureFeeReport;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.Refreshable;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.ia.PortfolioIf;

/**
 * Panel showing the results of an exposure fee calculation request.
 */
public class ExposureFeePanel extends JPanel implements ConfigurableFontsIf, Refreshable {

    /**
     * Prefix of the time stamp label; setTimeStamp appends the bold date or the not-available text
     * after it.
     */
    private static final String timeStampLabel = Messages.getText("ExposureFeeTimeStamp");

    private static final Color backgroundColor = ExposureFeePanel2.background;
    private static final int borderMargin = 10;

    private final JLabel timeStampText = new JLabel();
    private final ImageIconLabel hintIcon = ComponentFactory.createHintIcon(false
                        , DialogFactory.getHintText("HintPfChangedExposureFeeReport"));

    // NOTE: the refresh button is disabled when the request goes out and enabled
    // again after the response arrives
    private final RefreshButtonController refresher;
    /** contains the button to select the exposure fee mode */
    private final JPanel buttonPanel = new JPanel( new FlowLayout(FlowLayout.LEFT, 2, 0) );
    private final ExposureFeePanel2 positionsPane = new ExposureFeePanel2(ExposureFeePanel::getLabelFont);

    private final Portfolio session;
    private final PortfolioIf portfolio;

    private AtomicReference<List<JCheckBoxMenuItem>> checkBoxItems = new AtomicReference<>();
    private AtomicInteger requestCounter = new AtomicInteger(0);
    private final long sessionId;

    private ConfigurableFontsIf.FontUpdater fontUpdater;

    public ExposureFeePanel(Portfolio session) {
          super(new BorderLayout());

          setBorder( new EmptyBorder(borderMargin, borderMargin, 0, 0) );
          setBackground(backgroundColor);
          this.session = session;

          sessionId = Directory.getInstance().getSessionIdWeakLocking();
          portfolio = session.getContext().getPortfolioAnalysis().getPortfolio();

          // The controller must exist before the mode menu is built, because the menu updater
          // below receives it and drives the same refresh button.
          refresher = new RefreshButtonController(new DeferredRefresh(this), sessionId);
          refresher.getButton().setName("RN-MarginSens-Refresh");
          buttonPanel.setBackground(getBackground());

          // optional exposure fee mode selection
          if (FeatureFlags.exposureFeeModes) {
              // Mode selection fills buttonPanel and shares checkBoxItems and requestCounter with
              // the menu code, so later requests can carry the selected mode's id.
              LogWriter.Info(this, new Object[]{"Check exposure fee modes..."});
              try {
                fontUpdater = ExposureFeeMenus.createModeMenuUpdater( refresher, buttonPanel
                                                                    , checkBoxItems, requestCounter
                                                                    , this::onPositionsChanged
                                                                    , sessionId);
              } catch (Throwable e) {
                  // Any failure, including errors, only drops the mode selection; fontUpdater
                  // stays null and the panel is still built without mode buttons.
                  LogWriter.Error(this, new Object[]{e});
              }
          }

          add( createTopPanel() , BorderLayout.NORTH);
          add(positionsPane, BorderLayout.CENTER);
          // Fonts are applied after the top panel and positions pane are added, so every child
          // gets the configured fonts.
          updateFonts();

          // Shows the not-available text, enables the refresh button and hides the hint icon, so a
          // new panel starts ready for its first request.
          setTimeStamp(null);
    }

    /**
     * Update visible components.
     */
    @Override
    public void updateFonts() {
        // The panel font is applied first; the later calls then override it for the time stamp,
        // icons, positions pane and first button.
        MenuItemFactory.getPanelFontType().updateFontOnComponents( this );
        FontTools.updateFont(MenuItemFactory.timeStampFontType, timeStampText);
        refresher.updateIcon();
        hintIcon.updateIconSize(MenuItemFactory.iconSize);

        // fontUpdater may be null when modes are off or menu creation failed; the positions pane
        // is still passed in.
        ConfigurableFontsIf.update(fontUpdater, positionsPane);

        updateFirstButtonFonts();
    }

    /** on fonts update method used to adjust the height of the combo button */
    private void updateFirstButtonFonts() {
        JPanel panel = buttonPanel;
        // The first component of buttonPanel is the mode button when one was created; an empty
        // panel means there is nothing to adjust.
        Component component = panel.getComponentCount() > 0 ? buttonPanel.getComponent( 0) : null;
        if (component == null) {
            return;
        }
        if (component instanceof MenuButton) {
            MenuButton button = (MenuButton) component;
            button.updateFonts();
            // both fonts have been updated; make sure they have the same height
            JoltGuiTools.harmonizeComponentsHeights(true, false, Arrays.asList(refresher.getButton(), button));
        } else {
            FontTools.updateFontOnComponents( buttonPanel, MenuItemFactory.buttonFontType.getFont(), null, null);
        }

        // A font change alters preferred sizes, so the layout must be recomputed and repainted.
        revalidate();
        repaint();
    }

    /**
     * Request an Exposure Fee Report and handle the response.
     */
    public void requestRefresh() {
        // ignore more than one request if there is one outstanding
        if (!refresher.getButton().isEnabled()) {
            // A disabled button means a request is still outstanding, so repeated clicks or
            // position changes send no second request.
            return;
        }
        // Session data is handed to the positions pane before the request, so the report is shown
        // against the current session.
        positionsPane.setSessionData(session.getSessionData());
        fetchExposureFee();
    }

    /** required by Refreshable */
    @Override
    public void refresh() {
        // A refresh only shows the hint icon that the portfolio changed; no report is requested
        // until the user asks for one.
        refreshAsync(true);
    }

    private void refreshAsync(boolean makeIconVisible) {
        // May be called off the Swing thread, so the visibility change is always passed to the UI
        // thread.
        Messages.runInUiThread(() -> setIconVisible(makeIconVisible) );
    }

    private JPanel createTopPanel() {
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setOpaque(false);
        JPanel tsPane = new JPanel();
        tsPane.setOpaque(false);
        tsPane.setLayout(new BoxLayout(tsPane, BoxLayout.X_AXIS));

        tsPane.add(this.timeStampText);
        this.timeStampText.setForeground(Messages.isDarkTheme()
                                         ? Color.lightGray
                                         : Color.darkGray);

        // The same value is used as the gap after the time stamp and as the bottom margin of the
        // top panel.
        int p = 10;
        tsPane.add( Box.createHorizontalStrut(p) );

        tsPane.add(refresher.getButton());
        tsPane.add(buttonPanel);
        tsPane.add(hintIcon.wrapWithPanel(5));
        // Per the existing note, this zero-size panel lets the label start at the left edge.
        tsPane.add(JoltGuiTools.createDummyPanel()); // 0,0 dummy for lable to start immediately
        topPanel.add(tsPane, BorderLayout.WEST);

        topPanel.setBorder( new EmptyBorder(new Insets(0, 0, p, 0)) );

        return topPanel;
    }

    private void setTimeStamp(Date date) {
        // The format is the same for the initial not-available state and every later report time.
        DateFormat formatter = Messages.getDateFormats().getDateFormat("MM/dd/yy HH:mm:ss");
        String ds = date == null ? RiskNavConstants.notAvailableText : formatter.format(date);
        this.timeStampText.setText( "<html>" + timeStampLabel + "<b>&nbsp;" + ds );
        // Also re-enables the refresh button, so every call, including the one in the constructor,
        // leaves the panel ready for a new request.
        this.refresher.getButton().setEnabled(true);
        refreshAsync(false); // must be shown in UI thread
    }

    // requests the exposure fee report for the current portfolio; the response arrives asynchronously
    private void fetchExposureFee() {
        // Disabling the button first is what makes requestRefresh ignore further requests until a
        // result or failure arrives.
        refresher.getButton().setEnabled(false);
        // Hiding the mode buttons stops the mode from being changed while a request for the
        // current mode is pending.
        buttonPanel.setVisible(false);

        try {
           IaAdapterIf ia = Directory.getInstance().getIaAdapter();
           // The id is read, not incremented; the mode menu owns the counter. Id 0 is treated as a
           // request without a mode in applyReport.
           int requestId = requestCounter.get();
           // use callback to receive the report and further handle it together with
           // the request id
           ia.getOnDemandExposureFee(portfolio, requestId, true, report -> onReportReady(requestId, (ExposureFeeReport) report));
        } catch (Exception e) {
           // if we cannot/do not get a final result we need to reset GUI
           LogWriter.Warn(this, new Object[]{e.getMessage()});
           // Without this reset, the button would stay disabled and no request could ever be sent
           // again.
           refresher.getButton().setEnabled(true);
           buttonPanel.setVisible(true);
           updateFirstButtonFonts();
        }
    }

    // to be called asynchronously when the report is available
    private void showReport(ExposureFeeReport report, int requestId) {
        // The report arrives on a callback thread; it is applied on the UI thread of this panel's
        // session only.
        Messages.runInUiThreadForSession(() -> applyReport(report, requestId), sessionId);
    }

    // must be run in Swing thread
    private void applyReport(ExposureFeeReport report, int requestId) {
        // Button and mode panel are restored even for a null report, so a missing result never
        // blocks later requests.
        refresher.getButton().setEnabled(true);
        buttonPanel.setVisible(true);
        if (report != null) {
            // update time stamp only if data is added
            setTimeStamp(new Date());
            // for a request with a mode, the mode name for the report is obtained asynchronously
            if (FeatureFlags.exposureFeeModes && requestId != 0) {
                // we show a placeholder text as long as we wait for the async response
                positionsPane.setReport(report, "...");
                // The report is shown at once with the placeholder, then shown again with the mode
                // name when it arrives.
                ExposureFeeMenus.fetchModeName(requestId, modeName -> showReportWithText(report, requestId, modeName));
            } else {
                // everything else is synchronous
                positionsPane.setReport(report, null);
            }
        } else {
            // A null report removes any earlier report instead of leaving stale figures on screen.
            positionsPane.clearReport();
        }

        updateFirstButtonFonts();
    }

    // shows the given report and the corresponding mode in the Swing thread
    private void showReportWithText(ExposureFeeReport report, int requestId, String modeName) {
        Messages.runInUiThreadForSession(() -> applyReportText(report, modeName, requestId), sessionId);
    }

    /**
     * Must be called in Swing thread.<br>
     * Shows the report with its mode text.
     * @param report
     *        {@link ExposureFeeReport} to be shown.
     * @param optModeText
     *        optional mode text
     * @param requestId
     *        request id, shown if no mode text is given and the id is not 0
     */
    private void applyReportText(ExposureFeeReport report, String optModeText, int requestId) {
        // A null mode text with request id 3 shows "3"; with id 0 the text stays null, so no mode
        // is shown.
        String modeText = optModeText != null || requestId == 0 ? optModeText : Integer.toString( requestId);
        positionsPane.setReport(report, modeText);
    }

    // to be called asynchronously when the ExposureFeeReport is available
    private void onReportReady(int requestId, ExposureFeeReport report) {
        // make sure result is handled in SWING thread
        showReport(report, requestId);
    }

    private void setIconVisible(boolean makeIconVisible) {
        this.hintIcon.setVisible(makeIconVisible);
    }

    private void onPositionsChanged() {
        requestRefresh();
    }

    private static Font getLabelFont() {
        return LayoutConstants.labelFontType.getFont();
    }

    /**
     * Package-level access to the session id without exposing the field.
     */
    static long sessionIdOf(ExposureFeePanel panel) {
        return panel.sessionId;
    }

}
