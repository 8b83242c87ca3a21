package com.solvirix.riskNav.view.main.dashboard;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.icons.ImageIconButton;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.data.Tuple3;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.util.RiskNavTooltips;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Color;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Abstract class for the panels on the Dashboard.
 *
 */
abstract class AbstractDashboardPanel extends BaseDashboardPanel {
  /**
   * The source of the brief margin report used as the source of the data displayed on the Dashboard
   */
  protected BriefMarginSource rowStyle;

  /**
   * @see com.solvirix.riskNav.view.main.dashboard.BaseDashboardPanel#BaseDashboardPanel(java.awt.Color, java.util.function.Supplier,
   *      int, DashBoardCurrencyCell...)
   *
   * @param rowStyle    the source of the data for the updateValues() call
   * @param borderColor the border color
   * @param currencySupplier
   * @param stripeIndex the zero-based index of the table row using this panel
   * @see BaseDashboardPanel#getStripeIndex()
   * @param panelRows   the rows of the panel.
   */
  public AbstractDashboardPanel(final BriefMarginSource rowStyle, //NOSONAR - too many params
                                final Color borderColor,
                                final Supplier<Currency> currencySupplier,
                                final int stripeIndex,
                                final DashBoardCurrencyCell... panelRows) {

    super(borderColor, currencySupplier, stripeIndex, panelRows);
    this.rowStyle = rowStyle;
  }

  /**
   * Populate data into the panel.
   *
   * @param measureFormatter the formatter for measures
   * @param portfolio        the portfolio containing the data to display
   * @param marginNotes      the margin notes to display on the Dashboard
   */
  public abstract void updateValues(MeasureFormatSettings measureFormatter, Portfolio portfolio, BriefMarginReport marginNotes);

  /**
   * Applies the given text as the title of the panel.
   *
   * @param closureTime the text to apply.
   */
  public abstract void applyTitle(String closureTime);
  /**
   * Populates the data items into the panel, cleaning out the values from the previous paint.
   *
   * @param label the text to display
   */
  public void setHeader(final String label) {
    // The same tuple fills both rows, so the header text appears twice with no currency and no
    // tooltip text.
    Tuple3<String, Currency, String> tLabel = new Tuple3<>(label, null, null);

    // For the header, show the label in both rows and hide the icons, the row components and the extra components.
    setLabels(tLabel, tLabel);
    applyToRows(false, null, null);
    setRowsVisible(false);

    // Index 2 is an optional extra component; both rows must have one before either is hidden.
    if(items.get(0).components.length > 2 && items.get(1).components.length > 2) {
      JComponent c1 = items.get(0).components[2];
      JComponent c2 = items.get(1).components[2];

      if(c1 != null) {
        c1.setVisible(false);
      }
      if(c2 != null) {
        c2.setVisible(false);
      }
    }
  }

  /**
   * Makes the rows in this panel visible or not.
   *
   * @param visible the visibility flag to set
   *
   * @return {@code true} if any row component was updated.
   */
  public boolean setRowsVisible(final boolean visible) {
    boolean changed = false;

    for(DashBoardCurrencyCell row: items) {
      // Component 1 is treated as the row's body; rows without it are skipped and do not count as
      // a change.
      if(row.components.length > 1 && row.components[1] != null) {
        row.components[1].setVisible(visible);
        changed = true;
      }
    }

    // Tooltips are re-wrapped after a visibility change so they pick up the current HTML font
    // size.
    refreshTooltips();

    return changed;
  }

  /**
   * Gets the second row of the panel.
   *
   * @return the row item.
   */

  protected DashBoardCurrencyCell secondRow() {
    return items.get(1);
  }

  /**
   * Gets the first row of the panel.
   *
   * @return the row item.
   */

  protected DashBoardCurrencyCell firstRow() {
    return items.get(0);
  }

  /**
   * Populates the data items into the panel.
   *
   * @param rowLabel1 the second row text (label, value, currency)
   * @param rowLabel2 the first row text (label, value, currency)
   */
  public void setLabels(final Tuple3<String, Currency, String> rowLabel1, final Tuple3<String, Currency, String> rowLabel2) {
    // The parameters are crossed: rowLabel2 fills the first row at index 0 and rowLabel1 the
    // second at index 1.
    fillRow(rowLabel2, items.get(0));
    fillRow(rowLabel1, items.get(1));

  }

  /**
   * Applies dynamic changes to the controls on the panel.
   */
  @Override
  public void applyFontChanges() {
    super.applyFontChanges();

    // An empty section tooltip with showDefaultText set re-applies each icon component's own
    // current tooltip at the new font size.
    applyToRowsTooltip(true, "", true);
    refreshTooltips();
  }

  /**
   * Refresh the tooltips text for the panel.
   */
  protected void refreshTooltips() {
    for(DashBoardCurrencyCell m: items) {
      if(m.components.length > 1 && m.components[1] != null) {
        JComponent component = m.components[1];
        List<JButton> buttons = JoltGuiTools.findAllComponentsByType(component, JButton.class);

        if(!buttons.isEmpty()) {
          String text = buttons.get(0).getToolTipText();
          if(text != null) {
            // Only non-null text is wrapped, so a button without a tooltip keeps a null tooltip.
            text = MenuItemFactory.getHtmlFormatter().wrapWithHtmlFontSize(text);
          }
          buttons.get(0).setToolTipText(text);
        }
      }
    }
  }

  /**
   * Sets the text of a row in the panel.
   *
   * @param rowItem the row item to display (label, value, currency)
   * @param row     the row in the panel
   */
  protected static void fillRow(final Tuple3<String, Currency, String> rowItem,
                                final DashBoardCurrencyCell row) {
    if(rowItem == null || row == null) {
      return;
    }
    row.getValueLabel().setText(rowItem.a());
    row.updateCurrency(rowItem.b(), false);


    // The tooltip text is wrapped even when the tuple's third element is null, as in the header
    // tuple.
    String text = MenuItemFactory.getHtmlFormatter().wrapWithHtmlFontSize(rowItem.c());
    setItemTooltip(row, text, false);
  }

  /**
   * Makes the tooltips visible.
   *
   * @param visible         the visibility flag
   * @param rowTooltips     the tooltips to display
   * @param showDefaultText the flag to use the component's current tooltip text
   */
  protected void applyToRowsTooltip(final boolean visible,
                                    final String rowTooltips,
                                    final boolean showDefaultText) {
    items.forEach(x -> applyRowTooltip(visible, rowTooltips, showDefaultText, x));
  }

  /**
   * Applies tooltip information to a row.
   *
   * @param visible         {@code true} if the icon should be visible
   * @param sectionTooltip  the header tooltips, if needed
   * @param showDefaultText the flag showing the default text for the tooltip
   * @param row             the row to update
   */
  private void applyRowTooltip(final boolean visible,
                               final String sectionTooltip,
                               final boolean showDefaultText,
                               final DashBoardCurrencyCell row) {
    if(row.components.length > 0 && row.components[0] != null) {
      applyTooltip(row.components[0], visible, sectionTooltip, showDefaultText);
    }
  }

  /**
   * Applies tooltip information to the row.
   *
   * @param component       the component to update
   * @param visible         {@code true} if the icon should be visible
   * @param tooltipText     the header tooltips, if needed
   * @param showDefaultText the flag showing the default text for the tooltip
   */
  private void applyTooltip(final JComponent component, final boolean visible, final String tooltipText, final boolean showDefaultText) { //NOSONAR
    if(component == null) {
      return;
    }

    // the section name wins over the component's own tooltip, which wins over the given text
    String tooltip = sectionName != null ? sectionName
                                         : showDefaultText ? component.getToolTipText() : tooltipText;
    if(tooltip != null) {
      tooltip = MenuItemFactory.getHtmlFormatter().wrapWithHtmlFontSize(tooltip);
    }

    if(visible) {
      ImageIconButton iconButton = findIconButton(component);
      if(iconButton != null) {
        // With no section name, the icon button's tooltips are reset through applyTooltips with no
        // icons and no ids.
        if(sectionName != null) {
          iconButton.setToolTipText(tooltip);
        }
        else {
          RiskNavTooltips.applyTooltips(iconButton, null, null);
        }
      }
      component.setVisible(true);
    }
    else {
      component.setVisible(false);
    }
    // The tooltip is set on the component whether or not it is visible.
    component.setToolTipText(tooltip);
  }

  /**
   * Applies the icons and tooltips to each of the rows.
   *
   * @param visible    {@code true} if the icons should be visible
   * @param icons      the icons to display
   * @param tooltipsId the tooltips for the icons
   */
  protected void applyToRows(final boolean visible,
                             final List<String> icons,
                             final String tooltipsId) {
    items.forEach(x -> applyRowList(visible, icons, tooltipsId, x));
  }

  /**
   * Populates the header for the panel in the corresponding row.
   *
   * @param visible    {@code true} if the icon should be visible
   * @param icons      the icons to display
   * @param tooltipsId the tooltips list for the icon button
   * @param row        the row in the panel
   */
  private static void applyRowList(final boolean visible,
                                   final List<String> icons,
                                   final String tooltipsId,
                                   final DashBoardCurrencyCell row) {
    if(row.components.length > 0 && row.components[0] != null) {
      applyComponent(row.components[0], visible, icons, tooltipsId);
    }
  }

  /**
   * Applies the panel row icon and tooltips for the component.
   *
   * @param comp       the component in the row
   * @param visible    {@code true} if the icon should be visible
   * @param icons      the icons to display
   * @param tooltipsId the tooltips list for the icon button
   */
  private static void applyComponent(final JComponent comp,
                                     final boolean visible,
                                     final List<String> icons,
                                     final String tooltipsId) {
    if(comp == null) {
      return;
    }

    // Visibility is applied before the early return, so hidden components keep their previous
    // icons and tooltips.
    comp.setVisible(visible);

    if(!visible) {
      return;
    }

    ImageIconButton iconButton = findIconButton(comp);
    RiskNavTooltips.applyTooltips(iconButton, icons, tooltipsId);
  }
}
