package com.solvirix.riskNav.margin;

import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.RequestTracker;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.ib.risknav.odm.briefmargin.Scenario;
import com.ib.risknav.odm.briefmargin.ScenarioGroup;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.ondemand.MarginRequestHandle;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.main.PivotListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The margin notes view: the chart of the selected class group's scenarios (beside the positions
 * when they are on), the class group list and the snapshot/restore buttons that request the brief
 * margin report.
 */
public class MarginView2 extends FontTypePanel {
  private final OlapModel context;
  private final Portfolio portfolio;
  private final long ownerId;
  private final MarginModel model;
  private final MarginView marginView;
  private final MarginChartPanel chartPanel;
  private final JComboBox<ClassGroup> groupBox = new JComboBox<>();
  private final BriefMarginCallback callback;

  public MarginView2(OlapModel context, Portfolio portfolio, long ownerId) {
    super(LayoutConstants.DEFAULT_FONT_TYPE, new BorderLayout());
    this.context = context;
    this.portfolio = portfolio;
    this.ownerId = ownerId;
    this.model = new MarginModel(portfolio, ownerId);
    JPanel content = new JPanel(new BorderLayout());
    marginView = new MarginView(content, model, portfolio);
    chartPanel = new MarginChartPanel(new RequestTracker<>(), Destroyables.newCollector(), this, model);
    JButton snapshot = new JButton("Snapshot");
    JButton restore = new JButton("Restore");
    // The callback gets both buttons, and every request from either button reports to it.
    callback = new BriefMarginCallback(this, snapshot, restore);
    // Snapshot and Restore send the same request.
    snapshot.addActionListener(e -> request());
    restore.addActionListener(e -> request());
    groupBox.setRenderer(new ClassGroupRenderer(this));
    // Choosing an entry in the box becomes the model's class group.
    groupBox.addActionListener(e -> model.setClassGroup((ClassGroup) groupBox.getSelectedItem()));

    JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    bar.add(groupBox);
    bar.add(snapshot);
    bar.add(restore);
    bar.add(MarginView.createCheckPanel(marginView.getPositionsBox()));
    add(bar, BorderLayout.NORTH);
    add(content, BorderLayout.CENTER);
    // The chart goes in slot 0, and it is put there again on each PositionsDisplay event so it
    // stays beside the positions when they are switched.
    marginView.showPanelLater(chartPanel, 0);
    marginView.listenDividerLocation();
    // No other event is handled here.
    model.addListener(e -> { if (e == Model.Event.PositionsDisplay) marginView.showPanelLater(chartPanel, 0); });
  }

  /** The positions pane beside the chart, which shows the window's grid on the Margin Notes tab. */
  public PivotListener getPositionsView() {
    return marginView;
  }

  /** Sends the brief margin request of the portfolio; its results come to the callback. */
  private void request() {
    MarginRequestHandle.create(ownerId, callback, portfolio);
  }

  static void setBusy(MarginView2 view, boolean busy) {
    view.model.setLoading(busy);
  }

  static long getOwner(MarginView2 view) {
    return view.ownerId;
  }

  static OlapModel getContext(MarginView2 view) {
    return view.context;
  }

  static MarginChartPanel getChart(MarginView2 view) {
    return view.chartPanel;
  }

  static MarginModel getModel(MarginView2 view) {
    return view.model;
  }

  /** Appends "label: down / up" of a scenario group's range, in percent. */
  static void appendRange(StringBuilder sb, String label, MarginModel model, double down, double up) {
    // down and up are fractions: 0.0125 shows as 1.25%. label is a message key, not display text.
    sb.append(Messages.get(label)).append(String.format(" <b>%.2f%% / %.2f%%</b><br>", down * 100, up * 100));
  }

  void setButtonEnabled(JButton button, boolean enabled) {
    button.setEnabled(enabled);
  }

  /** Shows the report: its class groups in the list, the first one selected. */
  void applyReport(JButton restore, BriefMarginReport report) {
    // A new context is built for each report and becomes the model's data source before the list
    // is filled.
    GroupContext layout = new GroupContext(report, portfolio, model);
    model.setDataSource(layout);
    groupBox.setModel(new DefaultComboBoxModel<>(layout.getClassGroups().toArray(new ClassGroup[0])));
    // An empty report leaves the list empty and keeps the class group the model had.
    if (groupBox.getItemCount() > 0)
      model.setClassGroup(groupBox.getItemAt(0));
    // Restore is enabled only once a report has arrived.
    restore.setEnabled(true);
  }

  void showButtonError(JButton button, String message) {
    JOptionPane.showMessageDialog(button, message, Messages.get("Error"), JOptionPane.ERROR_MESSAGE);
  }

  /** The scenarios of the selected class group, group by group. */
  public List<ScenarioItem> getItems() {
    // Empty when no class group is selected. Otherwise items follow group order, then scenario
    // order within each group.
    List<ScenarioItem> items = new ArrayList<>();
    ClassGroup classGroup = model.getClassGroup();
    if (classGroup == null)
      return items;
    for (ScenarioGroup group : classGroup.getGroups())
      for (Scenario scenario : group.getScenarios())
        items.add(new ScenarioItem(this, group, scenario));
    return items;
  }

  public boolean isReversed() {
    return model.isReversed();
  }

  /** Shows or hides the report's XML below the margins. */
  public void showSensitivityReport() {
    marginView.toggleXmlView();
  }
}
