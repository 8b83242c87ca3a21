/*
 * Binds a set of named debugging actions to Ctrl+Shift key strokes on Swing root panes, and dumps
 * per-category TPS data to the log. bindPanel installs the bindings at once when the panel already
 * sits in a root pane. Otherwise it parks the panel in debugPanels with a listener that installs
 * them later, once an ancestor gives the panel a root pane. installDebugBindings writes each key
 * stroke into the root pane's input map under an action name, puts the matching action into its
 * action map, and records the pane in debugRootPanes. resetDebugBindings and unbindRootPane undo
 * this by detaching pending listeners and removing every stroke or action whose name is in
 * DEBUG_ACTION_NAMES; the synchronized entry points guard the two static lists they share.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.Booleans;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.MoneyMarketTab;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorListener;

import riskenv.Directory;

/**
 * Installs and removes the keyboard shortcuts of the debugging tools.
 */
public class DebugShortcuts
{
	/**
	 * Action names: each string is the key shared by an input-map entry and its action-map entry,
	 * so a key stroke reaches its action only when both maps use the same name.
	 */
	private final static String OLAP_VIEW_KEY = "OLAP VIEW";
	private final static String DBMANAGER_KEY = "DBMANAGER";
	private final static String PO_ON_THE_FLY_RESULTS_KEY = "PO_ON_THE_FLY_RESULTS";

	private final static String CONTRACT_STORE_DEBUG_KEY = "CONTRACT_STORE_DEBUG";
	private final static String DEBUG_CONTRACT_STORE_MISSINGTPS_KEY = "DEBUG_CONTRACT_STORE_MISSINGTPS";
	private final static String CONTRACT_STORE_DEBUG_WITH_CONTRACT_ID_KEY = "CONTRACT_STORE_DEBUG_WITH_CONTRACT_ID";
	private final static String DEBUG_TPSAGG_DUMP_KEY = "DEBUG_TPSAGG_DUMP";
	private final static String DEBUG_CONVERSION_DUMP_KEY = "DEBUG_CONVERSION_DUMP";
	private final static String DEBUG_RISKFEED_Q_KEY = "DEBUG_RISKFEED_Q";
	private final static String DEBUG_RISKFEED_W_KEY = "DEBUG_RISKFEED_W";
	private final static String DEBUG_RISKFEED_E_KEY = "DEBUG_RISKFEED_E";
	private final static String DEBUG_RISKFEED_R_KEY = "DEBUG_RISKFEED_R";
	private final static String DEBUG_RISKFEED_T_KEY = "DEBUG_RISKFEED_T";
	private final static String DEBUG_UNRESOLV_COPY_KEY = "DEBUG_UNRESOLV_COPY";
	private final static String BIG_PLOT_DUMP_KEY = "BIG_PLOT_DUMP";
	private final static String DEBUG_DUMP_ALARMS_KEY = "DEBUG_DUMP_ALARMS";
	private final static String DEBUG_POSITION_STORE_KEY = "DEBUG_POSITION_STORE";

	private final static String ADD_CONID_POSITION_KEY = "ADD_CONID_POSITION";

	private final static String DEBUG_MARGIN_REPORT_KEY = "DEBUG_MARGIN_REPORT";
	private final static String DBGMRGNSENS_KEY = "DBGMRGNSENS";

	/**
	 * Bound only when the GUI tools report a nightly build.
	 */
	private final static String STRESS_TEST_KEY = "STRESS_TEST";

	/**
	 * Bindings under this condition fire while focus is anywhere inside the root pane, not only on
	 * the root pane itself.
	 */
	private final static int ROOT_PANE_INPUT_CONDITION = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

	/**
	 * Removal looks only for the names in this list, so a name bound in installDebugBindings but
	 * missing here would survive resetDebugBindings and unbindRootPane.
	 */
	private static final List<String> DEBUG_ACTION_NAMES = Collections.unmodifiableList( Arrays.asList(
		OLAP_VIEW_KEY, DBMANAGER_KEY, PO_ON_THE_FLY_RESULTS_KEY, CONTRACT_STORE_DEBUG_KEY, DEBUG_CONTRACT_STORE_MISSINGTPS_KEY,
		CONTRACT_STORE_DEBUG_WITH_CONTRACT_ID_KEY, CONTRACT_STORE_DEBUG_WITH_CONTRACT_ID_KEY, DEBUG_TPSAGG_DUMP_KEY,
		DEBUG_CONVERSION_DUMP_KEY, DEBUG_RISKFEED_Q_KEY, DEBUG_RISKFEED_W_KEY, DEBUG_RISKFEED_E_KEY, DEBUG_RISKFEED_R_KEY,
		DEBUG_RISKFEED_T_KEY, DEBUG_UNRESOLV_COPY_KEY, BIG_PLOT_DUMP_KEY, DEBUG_DUMP_ALARMS_KEY,
		DEBUG_POSITION_STORE_KEY, ADD_CONID_POSITION_KEY, DEBUG_MARGIN_REPORT_KEY, DBGMRGNSENS_KEY,
		STRESS_TEST_KEY));
	/**
	 * Root panes that received bindings; resetDebugBindings empties it after stripping them.
	 */
	private static final List<JRootPane> debugRootPanes = new ArrayList<>();
	/**
	 * Panels still waiting for a root pane, each carrying a RootPaneBindingListener;
	 * resetDebugBindings detaches those listeners so no later install happens.
	 */
	private static final List<JPanel> debugPanels = new ArrayList<>();


	  /**
	   * Main method to remove the action bindings from the frame and from the table panel so that the
	   * entire application does not have the bindings to the debugging tools.
	   */
	  public static synchronized void resetDebugBindings()
	  {
		  // Detaching pending listeners stops panels without a root pane yet from installing
		  // bindings after the reset.
		  removeAncestorListeners();
		  removeDebugBindings( debugRootPanes, ROOT_PANE_INPUT_CONDITION, DEBUG_ACTION_NAMES );
	  }


	  /**
	   * Remove any ancestor listeners that we added.
	   */
	  private static void removeAncestorListeners()
	  {
		  for( JPanel p : debugPanels )
		  {
			  PanelAncestorListenerBase l = findAncestorListener( p );
			  // A listener that already removed itself after installing yields null here and is
			  // skipped.
			  if( l != null )
				  p.removeAncestorListener( l );
		  }
		  // Clearing drops the references the list held to the panels.
		  debugPanels.clear();
	  }

	  /**
	   * Find the first listener that is a PanelAncestorListenerBase.
	   *
	   * @param p the panel
	   * @return an instance if found
	   */
	  private static PanelAncestorListenerBase findAncestorListener( JPanel p )
	  {
		  for( AncestorListener l : p.getAncestorListeners() )
		  {
			  // Returns at the first match, so removeAncestorListeners detaches one such listener
			  // per list entry.
			  if( l instanceof PanelAncestorListenerBase )
				  return (PanelAncestorListenerBase) l;
		  }

		  return null;
	  }

	  /**
	   * Remove traces of debugging options from the given root panes and clear the list.
	   *
	   * @param roots the root panes
	   * @param inputCondition the input map condition
	   * @param actionNames the debug action names
	   */
	  public static void removeDebugBindings( List<JRootPane> roots, int inputCondition, List<String> actionNames )
	  {
		  for( JRootPane rp : roots )
		  {
			  removeDebugKeyStrokes( rp, inputCondition, actionNames );
			  removeDebugActions( rp, actionNames );
		  }
		  // The caller's list is emptied, so callers that must keep theirs pass a copy, as
		  // unbindRootPane does with its one-element list.
		  roots.clear();
	  }


	  //-----------

	  private static void removeDebugActions( JRootPane rp, List<String> actionNames )
	  {
		  // On a JRootPane getRootPane returns the pane itself, so this edits rp's own action map
		  // and setActionMap writes back the same map.
		  final ActionMap am = rp.getRootPane().getActionMap();

		  for( String n : actionNames )
			  am.remove( n );

		  rp.getRootPane().setActionMap( am );
	  }

	  //-----------

	  private static void removeDebugKeyStrokes( JRootPane rp, int inputCondition, List<String> actionNames )
	  {
		  final InputMap im = rp.getInputMap( inputCondition );

		  // Find KeyStrokes of debugging actions.
		  final List<KeyStroke> removeThese = new ArrayList<>( actionNames.size() );
		  // Strokes are matched by the action name they map to, not by the stroke, so a debug name
		  // bound to any key is found; allKeys also lists parent-map strokes, but remove only
		  // affects this map.
		  for( KeyStroke k : im.allKeys() )
		  {
			  if( actionNames.contains( im.get( k ) ) )
				  removeThese.add( k );
		  }

		  // Removal happens in a second pass over the collected strokes rather than inside the
		  // scan of the map.
		  for( KeyStroke s : removeThese )
			  im.remove( s );

		  rp.setInputMap( inputCondition, im );
	  }

	  /**
	   * Installs the debug bindings on the panel's root pane. If the panel has no root pane yet,
	   * an ancestor listener is registered that installs them once it has one.
	   *
	   * @param panel the panel
	   */
	  public synchronized static void bindPanel( final JPanel panel, Portfolio session, Portfolio otherSession )
	  {
		  JRootPane rp = panel.getRootPane();
		  // A panel not yet added to a window has no root pane, so installing is deferred until an
		  // ancestor change gives it one.
		  if( rp == null )
		  {
			  // Weak references keep the pending listener from holding the portfolios reachable;
			  // if the session is collected first, the listener installs nothing.
			  final WeakReference<Portfolio> sRef = new WeakReference<>( session );
			  final WeakReference<Portfolio> sOtherRef = new WeakReference<>( otherSession );

			  // Recorded so resetDebugBindings can detach the listener if the panel never gets a
			  // root pane.
			  debugPanels.add( panel );
			  panel.addAncestorListener( new RootPaneBindingListener( panel, sRef, sOtherRef ) );
		  }
		  else
		  {
			  installDebugBindings( rp, session, otherSession );
		  }
	  }

	  /**
	   * Remove the debug bindings from the given root pane.
	   *
	   * @param root the root pane
	   */
	  public static synchronized void unbindRootPane( JRootPane root )
	  {
		  // A throwaway list is passed because removeDebugBindings clears the list it is given,
		  // and that must not be debugRootPanes here.
		  List<JRootPane> l = new ArrayList<>( 1 );
		  l.add( root );
		  removeDebugBindings( l, ROOT_PANE_INPUT_CONDITION, DEBUG_ACTION_NAMES );
		  // List.remove drops one occurrence; a pane installed twice appears twice in
		  // debugRootPanes.
		  debugRootPanes.remove( root );
	  }


	  /**
	   * Install debug bindings
	   *
	   * @param root the root pane
	   */
	  public static synchronized void installDebugBindings( JRootPane root, Portfolio session, Portfolio otherSession )
	  {
		  // Actions get weak references, so a binding left in a root pane does not by itself keep
		  // the portfolios reachable.
		  final WeakReference<Portfolio> sessionRef = new WeakReference<>( session );
		  final WeakReference<Portfolio> otherSessionRef = new WeakReference<>( otherSession );

		  // Added even if already listed; a repeat call rebinds the same names and replaces the
		  // earlier entries in both maps.
		  debugRootPanes.add( root );

		  final InputMap im = root.getInputMap( ROOT_PANE_INPUT_CONDITION );

		  // Each stroke is Ctrl+Shift plus a key; adding the two masks equals OR-ing them because
		  // they share no bits. put replaces whatever the stroke was bound to before.
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), BIG_PLOT_DUMP_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), OLAP_VIEW_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_F3, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), DBMANAGER_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_F5, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), CONTRACT_STORE_DEBUG_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_F6, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ),
				  CONTRACT_STORE_DEBUG_WITH_CONTRACT_ID_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_F7, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), ADD_CONID_POSITION_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), DEBUG_TPSAGG_DUMP_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ),
				  DEBUG_CONTRACT_STORE_MISSINGTPS_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ),
				  DEBUG_CONVERSION_DUMP_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), DEBUG_RISKFEED_Q_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), DEBUG_RISKFEED_W_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), DEBUG_RISKFEED_E_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), DEBUG_RISKFEED_R_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), DEBUG_RISKFEED_T_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ),
				  DEBUG_UNRESOLV_COPY_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ),
				  DEBUG_POSITION_STORE_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), DEBUG_DUMP_ALARMS_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ),
				  DEBUG_MARGIN_REPORT_KEY );
		  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), DBGMRGNSENS_KEY );

		  // The stress-test stroke exists only on nightly builds; the flag is read again before
		  // the action map is filled, and the stroke reaches an action only if both reads agree.
		  boolean isNightlyBuild = Directory.getInstance().getIaAdapter().getGuiTools().isNightlyBuild();

		  if( isNightlyBuild )
			  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK ), STRESS_TEST_KEY );

		  // The risknav.advanced.debug flag gates the unmodified F4 binding and also enables
		  // AdvancedDebug.
		  if( Booleans.getBoolean( "risknav.advanced.debug" ) )
		  {
			  im.put( KeyStroke.getKeyStroke( KeyEvent.VK_F4, 0 ), PO_ON_THE_FLY_RESULTS_KEY );

			  AdvancedDebug.enable();
		  }

		  // Until the action map below has an entry for a name, a stroke mapped to that name does
		  // nothing.
		  root.setInputMap( ROOT_PANE_INPUT_CONDITION, im );

		  // getRootPane on a JRootPane returns the pane itself, so this is root's own action map.
		  ActionMap am = root.getRootPane().getActionMap();

		  isNightlyBuild = Directory.getInstance().getIaAdapter().getGuiTools().isNightlyBuild();

		  if( isNightlyBuild )
			  am.put( STRESS_TEST_KEY, new StressTestAction( sessionRef ) );
		  am.put( BIG_PLOT_DUMP_KEY, new DebugDumpAction( sessionRef, am ) );
		  am.put( OLAP_VIEW_KEY, new PivotDialogAction( OLAP_VIEW_KEY, sessionRef ) );
		  am.put( DBMANAGER_KEY, new DatabaseManagerAction( DBMANAGER_KEY ) );
		  am.put( CONTRACT_STORE_DEBUG_KEY, new DisableFeatureAction( CONTRACT_STORE_DEBUG_KEY ) );
		  am.put( DEBUG_CONTRACT_STORE_MISSINGTPS_KEY,
				  new ResetPositionsAction( DEBUG_CONTRACT_STORE_MISSINGTPS_KEY, sessionRef ) );
		  am.put( ADD_CONID_POSITION_KEY, new AddConidPositionsAction( ADD_CONID_POSITION_KEY, sessionRef ) );
		  am.put( DEBUG_POSITION_STORE_KEY, new PositionStoreDumpAction( DEBUG_POSITION_STORE_KEY, sessionRef ) );
		  am.put( CONTRACT_STORE_DEBUG_WITH_CONTRACT_ID_KEY, new DumpConidAction( CONTRACT_STORE_DEBUG_WITH_CONTRACT_ID_KEY ) );
		  am.put( DEBUG_MARGIN_REPORT_KEY, new MarginReportAction( sessionRef ) );
		  am.put( DBGMRGNSENS_KEY, new MarginSensitivityReportAction( sessionRef ) );
		  am.put( DEBUG_DUMP_ALARMS_KEY, new AlarmAction( sessionRef ) );
		  am.put( DEBUG_UNRESOLV_COPY_KEY, new UnresolvedContractsAction( sessionRef, otherSessionRef ) );
		  am.put( DEBUG_TPSAGG_DUMP_KEY, new ClearSessionAction( DEBUG_TPSAGG_DUMP_KEY, sessionRef, otherSessionRef ) );
		  am.put( DEBUG_CONVERSION_DUMP_KEY,
				  new CurrencyDumpAction( DEBUG_CONVERSION_DUMP_KEY, sessionRef, otherSessionRef ) );

		  // Each risk-feed name gets its own action carrying the key char of its stroke
		  // (Ctrl+Shift+Q maps to 'q', and so on), built from the plain portfolios rather than the
		  // references above.
		  putRiskFeedAction( am, DEBUG_RISKFEED_Q_KEY, 'q', session, otherSession );
		  putRiskFeedAction( am, DEBUG_RISKFEED_W_KEY, 'w', session, otherSession );
		  putRiskFeedAction( am, DEBUG_RISKFEED_E_KEY, 'e', session, otherSession );
		  putRiskFeedAction( am, DEBUG_RISKFEED_R_KEY, 'r', session, otherSession );
		  putRiskFeedAction( am, DEBUG_RISKFEED_T_KEY, 't', session, otherSession );

		  // Pairs with the F4 stroke added under the same flag above.
		  if( Booleans.getBoolean( "risknav.advanced.debug" ) )
		  {
			  am.put( PO_ON_THE_FLY_RESULTS_KEY, new PositionObserverToggleAction( PO_ON_THE_FLY_RESULTS_KEY ) );
		  }

		  root.setActionMap( am );
	  }

	  /**
	   * Add a risk feed debug action for the given key char.
	   *
	   * @param am the action map
	   * @param actionKey the action name
	   * @param keyChar the keychar
	   */
	  private static void putRiskFeedAction( ActionMap am, String actionKey, char keyChar, Portfolio session,
			  Portfolio otherSession )
	  {
		  // Fresh weak references for each action, pointing at the same portfolios as those
		  // installDebugBindings made.
		  final WeakReference<Portfolio> sessionRef = new WeakReference<>( session );
		  final WeakReference<Portfolio> otherSessionRef = new WeakReference<>( otherSession );
		  am.put( actionKey, new DebugFeedAction( actionKey, sessionRef, otherSessionRef, keyChar ) );
	  }


	/**
	 * Dumps all TPS data to the log.
	 */
	public static void dumpTpsData( Portfolio session )
	{
		// Any exception during the dump is logged as a warning instead of propagating to the
		// caller.
		try
		{
			// A category is dumped only if its tab exists, each preceded by a banner of three log
			// lines.
			if( session.getCategoryTabs().getEquityTab() != null )
			{
				LogWriter.Info( DebugShortcuts.class, "=========================================" );
				LogWriter.Info( DebugShortcuts.class, "--------------- EQUITY ------------------" );
				LogWriter.Info( DebugShortcuts.class, "=========================================" );
				session.getCategoryTabs().getEquityTab().getEquityModel().dumpTps();
				// OSA portfolios are dumped after the equity, forex, commodity and money market
				// sections, but not after bond.
				dumpOsaData( session );
			}

			if( session.getCategoryTabs().getBondTab() != null )
			{
				LogWriter.Info( DebugShortcuts.class, "=======================================" );
				LogWriter.Info( DebugShortcuts.class, "--------------- BOND ------------------" );
				LogWriter.Info( DebugShortcuts.class, "=======================================" );
				session.getCategoryTabs().getBondTab().getBondModel().dumpTps();
			}

			if( session.getCategoryTabs().getForexTab() != null )
			{
				LogWriter.Info( DebugShortcuts.class, "========================================" );
				LogWriter.Info( DebugShortcuts.class, "--------------- FOREX ------------------" );
				LogWriter.Info( DebugShortcuts.class, "========================================" );
				session.getCategoryTabs().getForexTab().getForexModel().dumpTps();
				dumpOsaData( session );
			}

			if( session.getCategoryTabs().getCommodityTab() != null )
			{
				LogWriter.Info( DebugShortcuts.class, "============================================" );
				LogWriter.Info( DebugShortcuts.class, "--------------- COMMODITY ------------------" );
				LogWriter.Info( DebugShortcuts.class, "============================================" );
				session.getCategoryTabs().getCommodityTab().getCommodityModel().dumpTps();
				dumpOsaData( session );
			}

			MoneyMarketTab mm = session.getCategoryTabs().getMoneyMarketTab();
			if( mm != null )
			{
				LogWriter.Info( DebugShortcuts.class, "===============================================" );
				LogWriter.Info( DebugShortcuts.class, "--------------- MONEY MARKET ------------------" );
				LogWriter.Info( DebugShortcuts.class, "===============================================" );
				mm = session.getCategoryTabs().getMoneyMarketTab();
				mm.getMoneyMarketModel().dumpTps();
				dumpOsaData( session );
			}
		} catch( Exception e )
		{
			LogWriter.Warn( DebugShortcuts.class, "Error in TPS dump", e );
		}
	}

	/**
	 * OSA portfolios are always looked up through the session's equity tab, whichever category led
	 * here, so this relies on that tab being present; otherwise the exception ends the dump in
	 * dumpTpsData's catch.
	 */
	private static void dumpOsaData( Portfolio session )
	{
		Portfolio osaSession = null;

		for( OsaType osaType : OsaType.VALUES )
		{
			osaSession = session.getCategoryTabs().getEquityTab().getOsaPortfolio( osaType );
			// A null result means that OSA type has no portfolio, and it is skipped.
			if( osaSession != null )
			{
				LogWriter.Info( DebugShortcuts.class, "--------------- OSA: " + osaType + " ------------------" );
				osaSession.getCategoryTabs().getEquityTab().getEquityModel().dumpTps();
			}
		}
	}
}
