/*
 * Swing view that shows margin tables in a content panel, with a scenario drill-down list below
 * it. When the positions checkbox is on, a caller-supplied panel sits to the left of the content
 * inside a horizontal split pane. The checkbox only writes to MarginModel, and the model's events
 * update the text and highlighting of an optional XML pane that can be toggled under the content.
 * The divider position is stored in the model as a fraction of the width. It is saved when the
 * divider moves or the split is removed, and reapplied to the container width when the split is
 * shown or refreshed.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.gui.components.PanelBuilder;
import com.ib.jolt.util.Strings;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PositionInsertPanel;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.main.PivotListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/** pane presenting margins, pane listing scenarios below */
public class MarginView implements PivotListener {

  private final JPanel mainPanel = PanelBuilder.border().transparent().build();
  private final JPanel contentPanel = PanelBuilder.border().transparent().build();
  private final DrillPanel scenarioList;
  private final JCheckBox positionsBox;

  private final JPanel container;
  private final JSplitPane splitPane;
  private final MarginModel model;
  /**
   * Non-null exactly while the XML pane is shown, so the update and highlight methods use it as
   * the on/off flag.
   */
  private transient JTextArea xmlArea = null;

  JCheckBox getPositionsBox() {
    return positionsBox;
  }

  JSplitPane getSplitPane() {
    return splitPane;
  }

  public MarginView(JPanel container, MarginModel model, Portfolio portfolio) {
    this.model = model;
    this.container = container;
    // The checkbox starts from the model's state, and its listener only calls model.setPositions;
    // the layout itself is rearranged in showPanel.
    positionsBox = DialogFactory.components().onOfFlatBox(Messages.get("Positions"), DialogFactory.FLAT_STYLE).build();
    positionsBox.setFocusable(false);
    positionsBox.setSelected(model.isPositions());
    positionsBox.addActionListener(this::onPositionsToggled);

    contentPanel.setPreferredSize(new Dimension(300, 200));
    // A zero minimum size lets the split pane shrink the margin side completely.
    contentPanel.setMinimumSize(new Dimension(0, 0));

    scenarioList = new DrillPanel(portfolio.getContext().getOlapModel(), this);
    mainPanel.add(scenarioList, BorderLayout.SOUTH);
    mainPanel.add(contentPanel, BorderLayout.CENTER);

    splitPane = DialogFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
    splitPane.setRightComponent(mainPanel);
    splitPane.setContinuousLayout(true);
    splitPane.setOneTouchExpandable(true);
    // Gives about 62% of any extra width to the left component when the split pane is resized.
    splitPane.setResizeWeight(0.618f);
    model.addListener(this::onModelEvent);
  }

  /**
   * Until this is called, moving the divider does not store a ratio in the model.
   */
  void listenDividerLocation() { splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this::onDividerMoved); }

  public void refresh() {
    scenarioList.refresh();
    // With positions off the split pane is not shown, so no divider location is applied.
    if (!model.isPositions()) {
      return;
    }
    applyDividerLocation();
  }

  public void updateFont() { positionsBox.setFont(LayoutConstants.DEFAULT.getFont()); }

  private void applyDividerLocation() {
    double ratio = model.getDivider();
    int w = container.getWidth();
    // Writing !(ratio > 0) also rejects NaN, not just zero and negative ratios. Example: a width
    // of 1000 and a ratio of 0.4 give location 400, and a result that rounds to 0 is raised to 1.
    if (!(ratio > 0) || w <= 0) {
      return;
    }
    int location = (int) Math.round(w * ratio);
    splitPane.setDividerLocation(location > 0 ? location : 1);
  }

  private void saveDividerRatio() {
    if (splitPane.getParent() == null || !splitPane.isVisible()) {
      return;
    }
    int w = splitPane.getWidth();
    int l = splitPane.getDividerLocation();
    // A location of 1 or less counts as a collapsed divider and is not saved. Example: location
    // 250 in width 1000 stores 0.25.
    if (w <= 0 || l <= 1 || w <= 0) {
      return;
    }
    double ratio = (double) l / w;
    model.setDivider(ratio);
  }

  void toggleXmlView() {
    // The first call wraps the content in a vertical split with the read-only XML text below it.
    // The next call reverses this and puts contentPanel back in the center.
    if (xmlArea == null) {
      xmlArea = new JTextArea();
      xmlArea.setEditable(false);
      xmlArea.setFont(MenuItemFactory.TEXT.getFont());
      JSplitPane split = DialogFactory.createSplitPane(JSplitPane.VERTICAL_SPLIT, false);
      split.setTopComponent(contentPanel);
      split.setBottomComponent(new JScrollPane(xmlArea));
      split.setContinuousLayout(true);
      split.setOneTouchExpandable(true);
      split.setResizeWeight(0.618f);
      mainPanel.add(split, BorderLayout.CENTER);
      updateXmlText();
      highlightClassGroup();
    } else {
      // The content panel's parent is the vertical split. removeAll detaches the content panel and
      // the scroll pane before the split itself leaves mainPanel.
      Container c = contentPanel.getParent();
      if (c != null) {
        c.removeAll();
      }
      mainPanel.remove(c);
      mainPanel.add(contentPanel, BorderLayout.CENTER);
      xmlArea = null;
    }
    mainPanel.revalidate();
    mainPanel.repaint();
  }

  private void updateXmlText() {
    if (xmlArea == null) {
      return;
    }
    GroupContext branchFlags = model.getLayout();
    // With no layout or no report, the previous XML text is left as it is.
    BriefMarginReport report = branchFlags == null ? null : branchFlags.getReport();
    if (report != null) {
      xmlArea.setText(report.getXML());
    }
  }

  private void highlightClassGroup() {
    if (xmlArea == null) {
      return;
    }
    xmlArea.grabFocus();
    String text = Strings.notNull(xmlArea.getText());
    ClassGroup classGroup = model.getClassGroup();
    if (classGroup == null) {
      return;
    }
    // Pattern.quote makes the name and exchange match literally. DOTALL lets the gap between the
    // two attributes span line breaks.
    String pattern = "<ClassGroup name=\"" + Pattern.quote(String.valueOf(classGroup.getName())) + "\".*exchange=\""
        + Pattern.quote(String.valueOf(classGroup.getExchange())) + "\"";
    Matcher m = Pattern.compile(pattern, Pattern.DOTALL).matcher(text);
    boolean found = m.find();
    if (!found) {
      return;
    }
    int start = m.start();
    // The selection stops just before the closing tag. If there is no closing tag, only the caret
    // and selection start are set.
    int end = text.indexOf("</ClassGroup>", start);
    xmlArea.setCaretPosition(start);
    xmlArea.setSelectionStart(start);
    if (end > -1) {
      xmlArea.setSelectionEnd(end);
    }
  }

  /**
   * Only data-source and class-group selection events affect this view, and both are no-ops while
   * the XML pane is hidden.
   */
  private void onModelEvent(Model.Event rc) {
    if (rc == Model.Event.DataSource) {
      updateXmlText();
    }
    if (rc == Model.Event.SelectedClassGroup) {
      highlightClassGroup();
    }
  }

  /**
   * Defers showPanel through Messages.runLater by the given delay.
   */
  void showPanelLater(JPanel panel, long delay) { Messages.runLater((Runnable) () -> showPanel(panel), delay); }

  @Override
  public void onPivotUpdated(PivotTable table) {
    contentPanel.add(table, BorderLayout.CENTER);
  }

  @Override
  public void onDataUpdated(PositionInsertPanel dataTable) {
    contentPanel.add(dataTable, BorderLayout.CENTER);
  }

  static JPanel createCheckPanel(JCheckBox positions) {
    JPanel panel = PanelBuilder.border().transparent().build();
    panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
    panel.add(positions, BorderLayout.NORTH);
    return panel;
  }

  private void showPanel(JPanel panel) {
    // Positions on: the panel moves from the container into the split's left side and the saved
    // ratio is reapplied. Positions off: the ratio is saved before the split is removed, and the
    // panel goes straight into the container.
    if (model.isPositions()) {
      container.remove(panel);
      splitPane.setLeftComponent(panel);
      container.add(splitPane, BorderLayout.CENTER);
      applyDividerLocation();
    } else {
      // Both checks match the ones saveDividerRatio makes, so the ratio is only saved from a split
      // that is attached and visible.
      if (splitPane.getParent() != null) {
        if (splitPane.isVisible()) {
          saveDividerRatio();
          container.remove(splitPane);
        }
      }
      container.add(panel, BorderLayout.CENTER);
    }
    container.revalidate();
    container.repaint();
  }

  private void onDividerMoved(PropertyChangeEvent ev) { saveDividerRatio(); }

  private void onPositionsToggled(ActionEvent ev) { model.setPositions(positionsBox.isSelected()); }
}
