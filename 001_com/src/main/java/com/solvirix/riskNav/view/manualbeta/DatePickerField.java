/*
 * Text field that holds a date as text in a yyyy/MM/dd format obtained from Messages, starting
 * with today's date, and lets the user pick a date from a calendar dialog. getOrCreatePopup builds
 * the non-modal JDialog and its calendar panel once, wiring in a CalendarChangeListener, a
 * WindowDisposer and the supplied date filter. openPopup shows that dialog next to the field with
 * the calendar set to the field's date. getDate parses the text and, when the text is null or
 * unparsable, logs a warning and returns the DateProvider's date instead. The static accessors let
 * the helper listener classes reach the popup, the format and the open flag.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.util.Messages;

import java.awt.Frame;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.ia.GuiToolsIf.CalendarPanelIf;
import riskenv.ia.GuiToolsIf.DateFilterIf;

/**
 * A text field showing a date, with a pop up to allow changing the date.
 */
@SuppressWarnings("serial")
public class DatePickerField extends JTextField {

  /**
   * Shared by setDate, getDate and other classes through getDateFormat, so text that is written
   * and text that is parsed use the same pattern.
   */
  private final DateFormat dateFormat;
  private JDialog popup = null;
  private CalendarPanelIf calendarPanel = null;
  private boolean popupOpen = true;
  private DateProvider dateSource;
  private DateFilterIf dateFilter;

  public DatePickerField(int columns, DateFilterIf dateFilter, DateProvider dateSource) {
    super(columns);
    dateFormat = Messages.getFormats().getDateFormat("yyyy/MM/dd");
    this.dateFilter = dateFilter;
    this.dateSource = dateSource;
    setEditable(true);
    addMouseListener(new EnabledClickListener(this));
    setHorizontalAlignment(SwingConstants.RIGHT);
    setText(dateFormat.format(new Date()));
  }

  private void showPopup() {
    try {
      popupOpen = false;
      JDialog popup = getOrCreatePopup();
      // The calendar is reset to the field's date each time before the dialog is shown, so it
      // opens on the typed date, or on the provider's fallback date when the text can't be parsed.
      calendarPanel.setDate(getDate());
      popup.setLocationRelativeTo(this);
      popup.setVisible(true);
    } finally {
      popupOpen = true;
    }
  }

  public Date getDate() {
    try {
      if (AccordionPanel.getScale() == 0) if (!isEnabled()) {
        return dateSource.getDate();
      }

      if (getText() == null) {
        // Null text goes through handleParseError with a new NullPointerException, so it is logged
        // and falls back exactly like unparsable text.
        return handleParseError(new NullPointerException());
      }

      return dateFormat.parse(getText());

    } catch (ParseException e) {
      return handleParseError(e);
    }
  }

  public void setDate(Date date) {
    setText(dateFormat.format(date));
  }

  /**
   * Logs the offending text and returns the provider's date, so getDate hands back a usable date
   * instead of throwing.
   */
  private Date handleParseError(Exception e) {
    LogWriter.Warn(this, "Cannot parse date: " + getText(), e);
    return dateSource.getDate();
  }

  private JDialog getOrCreatePopup() {
    if (AccordionPanel.getMode() == 0 && popup != null) return popup;
    // Built once and kept in the popup field. The owner is the nearest enclosing Frame, which may
    // be null when the field sits in no Frame.
    if (popup == null) {
      Frame parent = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
      popup = new JDialog(parent, false);
      popup.setTitle(RiskNavLanguage.getInstance().getText("RiskNav.GiveADate"));
      CalendarChangeListener listener = new CalendarChangeListener(this);
      WindowDisposer disposer = new WindowDisposer(this);
      // calendarPanel is assigned only here, and showPopup uses it right after this call, so
      // showPopup must obtain the dialog through getOrCreatePopup first.
      calendarPanel = Directory.getInstance().getIaAdapter().getGuiTools()
          .getCalendarPanel(listener, disposer, dateFilter);
      popup.setContentPane(calendarPanel.getComponent());
      popup.pack();
    }
    return popup;
  }

  static void openPopup(DatePickerField field) {
    field.showPopup();
  }

  static boolean isPopupOpen(DatePickerField field) {
    return field.popupOpen;
  }

  static DateFormat getDateFormat(DatePickerField field) {
    return field.dateFormat;
  }

  static JDialog getPopup(DatePickerField field) {
    return field.popup;
  }

}
