/*
 * Binds keyboard shortcuts on Swing root panes so that copy, paste, remove, a focus action and a
 * save-snapshot action fire while focus is anywhere inside the pane. Installing adds the pane to a
 * shared static list, puts keystroke-to-name entries in the pane's input map and name-to-action
 * entries in its action map. Refreshing and unregistering both hand panes to
 * DebugShortcuts.removeAll with the same condition and action names. The actions reach the
 * portfolio only through a weak reference.
 */
package com.solvirix.riskNav.util;

import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.db.Portfolio;

public class PositionShortcuts
  {
    private static final String copyPositionAction = "COPY_POSITION";
    private static final String pastePositionAction = "PASTE_POSITION";
    private static final String removePositionAction = "REMOVE_POSITION";
    private static final String focusNanTooltipAction = "FOCUS_NAN_TOOLTIP";
    private static final String saveMarginSnapshotAction = "SAVE_MARGIN_SNAPSHOT";
    /**
     * Equal to JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so bindings fire when the focused
     * component is anywhere under the root pane, not only when the pane itself has focus.
     */
    private static final int whenAncestorOfFocused = 1;
    /**
     * Every action-map key this class can install, including remove-position, which is bound only
     * for writable portfolios; removal always passes the full list.
     */
    private static final List<String> actionNames = Collections.unmodifiableList(
      Arrays.asList(copyPositionAction, pastePositionAction, removePositionAction, focusNanTooltipAction, saveMarginSnapshotAction));

    /**
     * Panes that have received bindings; the contains checks in both install methods keep each
     * pane listed once even when it is set up again.
     */
    private static final List<JRootPane> registeredPanes = new ArrayList<>();

    /**
     * Strips the bindings from every listed pane but leaves the panes in the list; only
     * unregisterPane takes a pane out.
     */
    public static synchronized void refreshAll()
      {
        DebugShortcuts.removeAll(registeredPanes,
                                           whenAncestorOfFocused,
                                           actionNames);
      }

    public static void unregisterPane(JRootPane pane)
      {
        // removeAll takes a list of panes, so the single pane is wrapped in a one-element list.
        List<JRootPane> panes = new ArrayList<>(1);
        panes.add(pane);
        DebugShortcuts.removeAll(panes,
                                           whenAncestorOfFocused,
                                           actionNames);
        // Dropped from the list after its bindings are stripped, so later refreshAll calls no
        // longer touch it.
        registeredPanes.remove(pane);
      }

    public static void installSaveSnapshotKey(Portfolio portfolio)
      {
        // Each step null-checks the one before, so a null portfolio, no frame or no enclosing
        // JFrame leaves pane null and nothing is installed; the cast expects the portfolio's
        // context to be a RiskNavFrame.
        RiskNavFrame session = portfolio == null ? null : (RiskNavFrame)portfolio.getContext();
        JFrame marginFrame = session == null ? null : (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, session.getRootComponent());
        JRootPane pane = marginFrame == null ? null : marginFrame.getRootPane();
        if (pane != null)
          {
            boolean refresh = registeredPanes.contains(pane);
            if (!refresh)
              registeredPanes.add(pane);
            // Ctrl+S, bound on the root pane of the JFrame that encloses the session's root
            // component.
            KeyStroke saveSnapshotKey = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
            InputMap inputMap = pane.getInputMap(whenAncestorOfFocused);
            inputMap.put(saveSnapshotKey, saveMarginSnapshotAction);
            pane.setInputMap(whenAncestorOfFocused, inputMap);

            ActionMap actionMap = pane.getActionMap();
            actionMap.put(saveMarginSnapshotAction,
                          new SaveAsPortfolioAction(session));
            pane.setActionMap(actionMap);
          }
      }

    public static void installPositionShortcuts(JRootPane pane, Portfolio portfolio)
      {
        // A null portfolio is not accepted here: isReadOnly is called on it without a check.
        boolean refresh = registeredPanes.contains(pane);
        if (!refresh)
          registeredPanes.add(pane);

        //Note: use WeakReference so we're not keeping portfolio around.
        WeakReference<Portfolio> weakPortfolio = new WeakReference<>(portfolio);
        // Only a portfolio that is neither read-only nor locked gets the Delete binding; an entry
        // left from an earlier install on the same pane is not removed here.
        boolean allowRemove = !portfolio.isReadOnly() && !portfolio.isLocked();

        InputMap inputMap = pane.getInputMap(whenAncestorOfFocused);
        // Ctrl+C copies and Ctrl+V pastes; both keys and F3 are bound whatever the portfolio's
        // state.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                            KeyEvent.CTRL_DOWN_MASK),
                     copyPositionAction);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V,
                                            KeyEvent.CTRL_DOWN_MASK),
                     pastePositionAction);
        if (allowRemove)
        {
           inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
                                   0),
                        removePositionAction);
        }
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3,
                                            0),
                     focusNanTooltipAction);
        pane.setInputMap(whenAncestorOfFocused, inputMap);

        ActionMap actionMap = pane.getActionMap();
        actionMap.put(copyPositionAction,
                      new CopyContractsAction(copyPositionAction, weakPortfolio));
        actionMap.put(pastePositionAction,
                      new RefreshAction(pastePositionAction, weakPortfolio));
        if (allowRemove)
          actionMap.put(removePositionAction,
                        new ApplySortAction(removePositionAction, weakPortfolio));
        // The pane is held weakly as well, like the portfolio, for the focus action.
        WeakReference<JRootPane> weakPane = new WeakReference<>(pane);
        actionMap.put(focusNanTooltipAction,
                      new DrillThroughAction(focusNanTooltipAction, weakPortfolio, weakPane));
        pane.setActionMap(actionMap);

        // When snapshots are enabled, Ctrl+S goes on the enclosing JFrame's root pane, which may
        // differ from the pane passed in and is then listed separately.
        if (Messages.isMarginSnapshotEnabled(portfolio))
          installSaveSnapshotKey(portfolio);
      }
  }
