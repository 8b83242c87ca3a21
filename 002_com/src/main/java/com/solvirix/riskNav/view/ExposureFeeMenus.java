package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf.FontUpdater;
import com.ib.jolt.util.log.LogWriter;
import com.ib.odm.exposurefee.ExposureFeeModes;
import com.ib.odm.exposurefee.ExposureFeeModes.ExposureFeeMode;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import riskenv.Directory;
import riskenv.ia.gui.LookAndFeelKeys.LFSize;

/** Helpers for GUI stuff. */
public class ExposureFeeMenus
{
  private ExposureFeeMenus()
  {
  }

  /**
   * Requests the exposure fee modes and, once they are received, adds a
   * calculation method menu with one item per mode to the top panel.
   * 
   * @param refresh
   *          controller of the refresh button
   * @param panelTop
   *          panel the menu button is added to
   * @param modesRef
   *          receives the menu items of the modes
   * @param selectedModeRef
   *          receives the value of the selected mode
   * @param onChange
   *          action to execute after mode change
   * @param sessionId
   *          id for the deferred action
   * @return font updater the menu button is added to
   */
  static FontUpdater createModeMenuUpdater(RefreshButtonController refresh, JPanel panelTop,
      AtomicReference<List<JCheckBoxMenuItem>> modesRef, AtomicInteger selectedModeRef, Runnable onChange,
      long sessionId)
  {
    // The updater is returned at once, before the menu button is added to it; the modes arrive
    // asynchronously.
    FontUpdater fontUpdater = new FontUpdater(3);

    Consumer<ExposureFeeModes> listener =
        (ExposureFeeModes m) -> populateModes(modesRef, selectedModeRef, onChange, fontUpdater,
            refresh, panelTop, sessionId, m);
    Directory.getInstance().getIaAdapter().getExposureFeeModes(listener);

    return fontUpdater;
  }

  static void fetchModeName(int id, Consumer<String> callback)
  {
    Consumer<ExposureFeeModes> listener = (ExposureFeeModes m) -> deliverModeName(id, callback, m);
    Directory.getInstance().getIaAdapter().getExposureFeeModes(listener);
  }

  /**
   * Mode 0 yields null, so callers can tell the default mode from a named one.
   */
  private static void deliverModeName(int id, Consumer<String> callback, ExposureFeeModes m)
  {
    ExposureFeeMode mode = m.valueOf(id);
    String name = mode.getValue() == 0 ? null : mode.getName(); // no name for mode 0
    callback.accept(name);
  }

  private static void populateModes(AtomicReference<List<JCheckBoxMenuItem>> modesRef,
      AtomicInteger selectedModeRef, Runnable onChange, FontUpdater fontUpdater, RefreshButtonController refresh,
      JPanel panelTop, long sessionId, ExposureFeeModes m)
  {
    // On error or an empty mode list no menu is added, and modesRef is left unchanged.
    if (m.isError())
    {
      LogWriter.Warn(ExposureFeeMenus.class, new Object[] {"Can't support multiple modes", m.getRejectReason()});
      return;
    }
    if (m.getModes().isEmpty())
      return;

    List<JCheckBoxMenuItem> modesList =
        m.getModes().stream().map((ExposureFeeMode mode) -> createModeItem(selectedModeRef, modesRef, onChange, mode))
            .collect(Collectors.toList());
    // modesRef is set before the deferred Swing task runs, so addModeMenu and the item listeners
    // always see the full list.
    modesRef.set(modesList);
    // Swing components are added later under the session id, not from the callback thread.
    Messages.runLater(() -> addModeMenu(modesRef, fontUpdater, refresh, panelTop), sessionId);
  }

  private static void addModeMenu(AtomicReference<List<JCheckBoxMenuItem>> modesRef, FontUpdater fontUpdater,
      RefreshButtonController refresh, JPanel panelTop)
  {
    JMenuItem[] cbmItems =
        modesRef.get().toArray(new JCheckBoxMenuItem[0]);
    MenuButton btn = MenuButton.create(MenuItemFactory.FACTORY, LFSize.DEFAULT, cbmItems);
    btn.getMenuItem().setText(Messages.get("CalculationMethod"));
    fontUpdater.add(btn);
    // Keeps the new menu button the same height as the refresh button next to it.
    JoltGuiTools.harmonizeComponentsHeights(true, false,
        Arrays.asList(new JComponent[] {refresh.getButton(), btn}));
    panelTop.add(btn);
  }

  private static JCheckBoxMenuItem createModeItem(AtomicInteger selectedModeRef,
      AtomicReference<List<JCheckBoxMenuItem>> modesRef, Runnable onChange, ExposureFeeMode mode)
  {
    JCheckBoxMenuItem mi = new JCheckBoxMenuItem(mode.getName());
    // The default selection covers only the check mark; selectedModeRef is not changed here.
    if (mode.getValue() == 0)
      mi.setSelected(true); // mode 0 is selected by default
    mi.addActionListener(
        (ActionEvent e) -> onModeSelected(selectedModeRef, mode, modesRef, mi, onChange, e));
    mi.setToolTipText(mode.getDescription());
    return mi;
  }

  /**
   * Makes the items act like radio buttons: the mode value is recorded, the other items are
   * cleared, then onChange runs.
   */
  private static void onModeSelected(AtomicInteger selectedModeRef, ExposureFeeMode mode,
      AtomicReference<List<JCheckBoxMenuItem>> modesRef, JCheckBoxMenuItem mi, Runnable onChange, ActionEvent e)
  {
    selectedModeRef.set(mode.getValue());
    modesRef.get().forEach((JCheckBoxMenuItem i) -> deselectOthers(mi, i));
    onChange.run();
  }

  private static void deselectOthers(JCheckBoxMenuItem selected, JCheckBoxMenuItem i)
  {
    if (i == selected)
      return;
    i.setSelected(false);
  }
}
