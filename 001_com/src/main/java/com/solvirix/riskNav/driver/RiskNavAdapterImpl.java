/*
 * Serves as the host environment's entry point into the risk navigator: it builds its frames,
 * editor windows and content panes, and routes hedge errors, beta-calculation messages and
 * visibility changes to them. The constructor runs first and does all setup: it records which
 * optional features are on, prepares the what-if portfolio store directory, creates the shared
 * central observer and sets up language and the pivot adapter. Later calls share that lazily
 * created central observer (held in an AtomicReference) and the cached editor frames.
 * onVisibilityChanged pauses portfolio updates when hidden and restores exactly those portfolios
 * when shown again.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogModuleConfigurator;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.beta.CalculationMethod;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.RiskNavObserver;
import com.solvirix.riskNav.TpsContentPane;
import com.solvirix.riskNav.db.DefaultCentralPo;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.alarm.AlarmCallbackRetriever;
import com.solvirix.riskNav.util.ErrorDetailsException;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.FontManager;
import com.solvirix.riskNav.view.industry.IndustryPanel;
import com.solvirix.riskNav.view.manualbeta.BetaCalculationRequest;
import com.solvirix.riskNav.view.manualbeta.BetaScenarioPanel;
import com.solvirix.riskNav.view.manualbeta.ManualBetaEditorPanel;
import com.solvirix.riskNav.view.manualbeta.RequestListener;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ji18n.PivotLanguage;
import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.IaTraderIf;
import riskenv.RiskNavAdapterIf;
import riskenv.ia.LanguageIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.risknav.AlarmCallbackException;
import riskenv.risknav.AlarmCallbackIf;
import riskenv.risknav.AlarmCallbackRetrieverITF;
import riskenv.risknav.FrameDefinition;
import riskenv.risknav.OptionPortfolioAlarmKeyIf;
import riskenv.risknav.PortfolioAnalysisFrameIf;

import riskfeed.api.RiskPositionObserverITF;

public class RiskNavAdapterImpl
      implements
         RiskNavAdapterIf
{

   /**
    * Builds the feature set from FeatureFlags, one flag read per step. Each step is guarded by a
    * null check on the contract-source constants, and the normal setup runs only while they are
    * null. Only some flags chain into one another: "mergeVolProds" is added only when vol prods
    * are on and separate vol prods are off. The custom-beta flag is read only after that branch
    * settles.
    */
   public  RiskNavAdapterImpl()
   {
      RiskNavConstants[] rnc = PriceScanContractSource.getConstants();

      LogModuleConfigurator.configureFromXML( "com/solvirix/pivot");
      LogModuleConfigurator.configureFromXML( "com/solvirix/riskNav");

      String storeDir;

      {
         boolean enabled = FeatureFlags.isBetaEnabled();

         if( rnc == null)
         {
            if( enabled)
            {
               features.add( "beta");
            }

            enabled = FeatureFlags.isVolProdEnabled();
         }

         volProds:
         {
            // When vol prods are enabled, "volprod" is added at once. The separate-vol-prods flag
            // then picks between skipping "mergeVolProds" (separate) and adding it (merged).
            // Either way the label exits with the custom-beta flag loaded into enabled.
            if( rnc == null)
            {
               if( enabled)
               {
                  features.add( "volprod");
                  enabled = FeatureFlags.isSeparateVolProds();

                  if( rnc != null)
                  {
                     break volProds;
                  }

                  if( enabled)
                  {
                     enabled = FeatureFlags.isCustomBetaEnabled();
                     break volProds;
                  }

                  features.add( "mergeVolProds");

                  if( rnc == null)
                  {
                     enabled = FeatureFlags.isCustomBetaEnabled();
                     break volProds;
                  }

                  RiskNavConstants.setSharedIntArray( new int[2]);
               }

               // Reached only when vol prods are disabled. The separate-vol-prods flag alone can
               // then still add "volprod" below.
               enabled = FeatureFlags.isSeparateVolProds();
            }

            if( rnc == null)
            {
               if( enabled)
               {
                  features.add( "volprod");
               }

               enabled = FeatureFlags.isCustomBetaEnabled();
            }
         }

         if( rnc == null)
         {
            if( enabled)
            {
               features.add( "custombeta");
            }

            enabled = FeatureFlags.debugClosing;
         }

         if( rnc == null)
         {
            if( enabled)
            {
               features.add( "debug_closing");
            }

            enabled = FeatureFlags.riskNavFont;
         }

         if( rnc == null)
         {
            if( enabled)
            {
               features.add( "riskNavFont");
            }

            enabled = FeatureFlags.isComboWhatifEnabled();
         }

         pfStore:
         {
            if( rnc == null)
            {
               if( enabled)
               {
                  features.add( "comboWhatif");
               }

               // Both id sets are created here, before the store check, so onVisibilityChanged can
               // use them whether or not the store is enabled.
               suspendedIds = new HashSet<String>();

               if( rnc != null)
               {
                  storeDir = null;
                  break pfStore;
               }

               pendingIds = new HashSet<String>();

               enabled = DbUtils.isPfStoreEnabled();
            }

            if( enabled)
            {
               // The store path is the trimmed environment directory plus "rnpfs", with a
               // separator added only if missing. For example, "/opt/env" and "/opt/env/" both
               // give "/opt/env/rnpfs".
               final StringBuilder sb = new StringBuilder();

               sb.append( Directory.getInstance().getIaAdapter().getEnvironmentDirectory().trim());

               if( rnc == null)
               {
                  if( !sb.toString().endsWith( File.separator))
                  {
                     sb.append( File.separator);
                  }

                  sb.append( "rnpfs");
               }

               storeDir = sb.toString();

               File theStoreDir = new File( storeDir);

               // An existing directory is only logged. Otherwise mkdir is tried, and its result
               // picks the info or the warning log. storeDir keeps the path either way.
               boolean blnDoLog = theStoreDir.exists();

               storeDirLog:
               {
                  if( rnc == null)
                  {
                     if( blnDoLog)
                     {
                        LogWriter.Info( this, new Object[]{ "What-if pf store dir exists", storeDir});

                        if( rnc == null)
                        {
                           break storeDirLog;
                        }
                     }

                     blnDoLog = theStoreDir.mkdir();
                  }

                  if( blnDoLog)
                  {
                     LogWriter.Info( this, new Object[]{ "Created What-if pf store dir", storeDir});

                     if( rnc != null)
                     {
                        LogWriter.Warn( this, new Object[]{ "Abortive trying to create What-if pf store dir", storeDir});
                     }
                  }

                  else

                  {
                     LogWriter.Warn( this, new Object[]{ "Abortive trying to create What-if pf store dir", storeDir});
                  }
               }

               if( rnc != null)
               {
                  storeDir = null;
               }
            }

            else

            {
               // With the store disabled, pfStoreDir ends up null, and getAppliedIbisPfDir returns
               // that null.
               storeDir = null;
            }
         }
      }

      pfStoreDir = storeDir;

      // Creates the central observer eagerly through getCentralPo and loads its settings, so later
      // readers such as isReadyForContractRiskChangedEvents find it already set.
      this.getCentralPo().getSettings();

      PivotLanguage.setDelegate( RiskNavLanguage.getInstance());

      final IaAdapterIf ia = Directory.getInstance().getIaAdapter();
      // The language code is upper-cased into a message key, so "de" becomes "RN.Lang.DE". When no
      // adapter or language is available, the key is left unchanged.
      LanguageIf lang = ( rnc == null && ia == null) ? null : ia.getLanguage();
      String language = ( rnc == null && lang == null) ? null : lang.getLanguage();
      if( rnc == null)
      {
         if( language != null)
         {
            Messages.setLanguageKey( "RN.Lang." + language.toUpperCase()); // e.g. "RN.Lang.DE"
         }
         com.solvirix.pivot.PivotEnvironment.setAdapter( new PivotAdapterBridge( this, ia));
         FontManager.getInstance();
      }
   }


   /**
    * Matches exactly, against the fixed set of labels the constructor added. Unknown or null
    * labels give false.
    */
   public boolean isFeatureSupported( String value)
   {
      return features.contains( value);
   }


   /**
    * Frame creation failures are logged with the portfolio name and turned into a null return, so
    * callers must handle null.
    */
   public PortfolioAnalysisFrameIf createPortfolioAnalysisFrame( PortfolioAnalysisIf analysis, Object helper, List<JMenu> menus)
   {
      PortfolioAnalysisFrameIf result = null;

      try
      {
         result = new RiskNavFrame( analysis, menus).getFrameAccess();
      }
      catch( Exception ex)
      {
         LogWriter.Error( this, new Object[]{ "Can't create frame!", analysis.getPortfolio().getName(), ex});
      }

      return result;
   }




   public JPanel createTpsContentPane(PortfolioAnalysisIf portfolioAnalysis, final PortfolioAnalysisIf basePortfolioAnalysis)
   {
      return new TpsContentPane( portfolioAnalysis, basePortfolioAnalysis);
   }


   /**
    * Creates the observer lazily without locking. If threads race, compareAndSet lets only one
    * DefaultCentralPo in and the other is dropped. Every caller then rereads the reference, so all
    * get the same instance, and only the winner logs.
    */
   public RiskNavObserver getCentralPo()
   {
      RiskNavConstants[] rnc = PriceScanContractSource.getConstants();

      RiskNavObserver result = centralPo.get();

      if( rnc == null)
      {
         if( result == null)
         {
            if( centralPo.compareAndSet( null, new DefaultCentralPo()))
            {
               LogWriter.Info( this, new Object[]{ "Set new CentralPO"});
            }

            result = centralPo.get();
         }
      }

      return result;
   }

   /**
    * Synchronized because it reads and rewrites the two id sets and the visible flag. Repeating
    * the current state does nothing; visible starts true, so an initial "shown" call is ignored.
    */
   public synchronized void onVisibilityChanged( boolean blnVisible)
   {
      RiskNavConstants[] rnc = PriceScanContractSource.getConstants();

      if( rnc == null)
      {
         if( blnVisible == visible)
         {
            return;
         }

         visible = blnVisible;
      }

      final RiskNavObserver obs = this.getCentralPo();

      if( rnc == null)
      {
         // On show, portfolios suspended at hide time are unsuspended. Ones deactivated then are
         // reactivated. Ids whose lookup throws, finds nothing or finds a closed portfolio are
         // skipped. Both sets are then emptied so a later show does not replay them.
         if( blnVisible)
         {
            for( String pfId : suspendedIds)
            {
               if( pfId == null)
               {
                  continue;
               }

               Portfolio pf = null;

               try
               {
                  pf = obs.findPosition( pfId, false);
               }
               catch( ErrorDetailsException ed)
               {
                  LogWriter.Error( this, new Object[]{ ed});
               }

               if( pf == null || pf.isClosed())
               {
                  LogWriter.Warn( this, new Object[]{ "Missing PO for pf that was suspended on close", pfId});
                  continue;
               }

               pf.getUpdater().setSuspended( false);
            }

            for( String pfId : pendingIds)
            {
               if( pfId == null)
               {
                  continue;
               }

               Portfolio pf = null;

               try
               {
                  pf = obs.findPosition( pfId, false);
               }
               catch( ErrorDetailsException ed)
               {
                  LogWriter.Error( this, new Object[]{ ed});
               }

               if( pf == null || pf.isClosed())
               {
                  continue;
               }

               pf.getUpdater().setActive( true, true);
            }

            pendingIds.clear();
            suspendedIds.clear();

            return;
         }

         // On hide, settings are saved first and both sets are cleared, so they afterwards hold
         // only what this hide changes.
         obs.getSettings().save();

         suspendedIds.clear();
         pendingIds.clear();
      }

      // while hidden, suspend idle portfolios and deactivate active ones; both are restored when shown again
      for( Portfolio pf : obs.getPositions())
      {
         // Busy portfolios are not suspended, and neither are those already suspended or exempt.
         // Busyness does not affect deactivation below, so a busy, active portfolio is still
         // deactivated and listed for reactivation.
         boolean blnState = pf.isBusy();

         if( rnc == null)
         {
            if( !blnState && !pf.getUpdater().isSuspended() && !pf.isSuspendExempt())
            {
               pf.getUpdater().setSuspended( true);
               suspendedIds.add( pf.getId());
            }
         }

         blnState = pf.isClosed();

         if( rnc == null)
         {
            if( blnState)
            {
               continue;
            }

            blnState = pf.getUpdater().isActive();

            if( !blnState)
            {
               continue;
            }

            pendingIds.add( pf.getId());
         }

         pf.getUpdater().setActive( false, true);

         if( rnc != null)
         {
            break ;
         }
      }
   }




   /**
    * Built on first request and cached afterwards, with no locking. The frame gets the panel's
    * edit menu as its only menu, plus a customizer bound to this adapter and the panel.
    */
   public FrameDefinition getIndustryEditor()
   {
      RiskNavConstants[] rnc = PriceScanContractSource.getConstants();

      if( rnc == null)
      {
         if( this.industryEditor == null)
         {
            final IndustryPanel panel = new IndustryPanel( this.getCentralPo());

            String title = RiskNavLanguage.getInstance().getString( "RiskNav.IndustryEditor");

            List<JMenu> menus = Collections.singletonList( panel.getEditMenu());

            IndustryFrameCustomizer customizer
               = new IndustryFrameCustomizer( this, panel);

            FrameDefinition.HotkeyInstaller hotkeys
               = FrameDefinition.HotkeyInstaller.NULL;

            this.industryEditor
               = new FrameDefinition(
                        title, panel, menus, customizer, hotkeys);
         }
      }

      return this.industryEditor;
   }




   /**
    * Created once through createCustomBetaEditor and then reused for every later call.
    */
   public FrameDefinition getCustomBetaEditor()
   {
      RiskNavConstants[] rnc = PriceScanContractSource.getConstants();

      if( rnc == null)
      {
         if( this.customBetaEditor == null)
         {
            this.customBetaEditor = this.createCustomBetaEditor();
         }
      }

      return this.customBetaEditor;
   }


   /**
    * The manual beta editor has no menus and uses the null hotkey installer.
    */
   private FrameDefinition createCustomBetaEditor()
   {
      final String title =
         RiskNavLanguage.getInstance().getString( "RiskNav.ManualBetaEditor");

      final ManualBetaEditorPanel panel = new ManualBetaEditorPanel();

      final List<JMenu> menus = Collections.emptyList();

      final ManualBetaFrameCustomizer customizer =
         new ManualBetaFrameCustomizer( this, panel);

      final FrameDefinition.HotkeyInstaller hotkeys = FrameDefinition.HotkeyInstaller.NULL;

      return new FrameDefinition(
              title, panel, menus, customizer, hotkeys);
   }




   /**
    * Lazily creates and caches the scenario editor. The cached field is re-read after creation so
    * the new frame is returned.
    */
   public FrameDefinition getBetaScenarioEditor()
   {
      RiskNavConstants[] rnc = PriceScanContractSource.getConstants();

      FrameDefinition result = betaScenarioEditor;

      if( rnc == null)
      {
         if( betaScenarioEditor == null)
         {
            this.betaScenarioEditor = this.createBetaScenarioEditor();
         }

         result = betaScenarioEditor;
      }

      return result;
   }


   /**
    * The panel starts from the last calculation-method message received (null if none has
    * arrived). Its change listener is stored so that later messages are forwarded to this panel.
    */
   private FrameDefinition createBetaScenarioEditor()
   {
      final String title = Messages.getText( "BetaCalculationMethod");

      final BetaScenarioPanel panel = new BetaScenarioPanel(calcMethodMessage);

      this.betaEditorListener = panel.getChangeListener();

      final List<JMenu> menus = Collections.emptyList();

      final ManualBetaPanelFrameCustomizer customizer = new ManualBetaPanelFrameCustomizer(this, panel);

      final FrameDefinition.HotkeyInstaller hotkeys = FrameDefinition.HotkeyInstaller.NULL;

      return new FrameDefinition(title, panel, menus, customizer, hotkeys);
   }


   /**
    * The labels sort error codes into three outcomes. The four internal, instrument, API and
    * routing codes are only logged as warnings. HRC_INVALID_ACC shows the select-account dialog
    * and returns. Every other code falls through to the general dialog, whose text has the error
    * message appended and whose title has the code name appended.
    */
   public void reportHedgeOrderCreationError(
      ContractID underlyingId, IaTraderIf.HedgeOrderErrorCode errorCode,
      String errorType, String errorMessage)
   {
      RiskNavConstants[] rnc = PriceScanContractSource.getConstants();

      generalError:
      {
         invalidAccount:
         {
            if( rnc == null)
            {
               switch( errorCode)
               {
                  case HRC_INTERNAL:
                  case HRC_INVALID_INSTRUMENT:
                  case HRC_INTERNAL_API_ERROR:
                  case HRC_ROUTING:
                  {
                     LogWriter.Warn( this, new Object[]{"BasketHedgeError", errorCode, errorMessage, underlyingId});
                     break;
                  }

                  case HRC_INVALID_ACC:
                  {
                     break invalidAccount;
                  }

                  default:
                  {
                     break generalError;
                  }
               }
            }

            if( rnc == null)
            {
               return;
            }
         }

         {
            final IaAdapterIf ia = Directory.getInstance().getIaAdapter();

            JOptionPane.showMessageDialog(
               ia.getTopmostWindow(),
               RiskNavLanguage.getInstance().getString( "RiskNav.PleaseSelectAccountThenHedge"),
               RiskNavLanguage.getInstance().getString( "RiskNav.InvalidAccountWarning"),
               JOptionPane.WARNING_MESSAGE);

            if( rnc == null)
            {
               return;
            }
         }
      }

      {
         final IaAdapterIf ia = Directory.getInstance().getIaAdapter();

         JOptionPane.showMessageDialog(
            ia.getTopmostWindow(),
            RiskNavLanguage.getInstance().getString( "RiskNav.HedgeOrderGeneralError")
               + " " + errorMessage,
            RiskNavLanguage.getInstance().getString( "Pivot.Warning")
               + " " + errorCode.name(),
            JOptionPane.WARNING_MESSAGE);
      }
   }


   /**
    * Does not create the observer: before it exists this returns false, and afterwards it defers
    * to the observer's isReady.
    */
   public boolean isReadyForContractRiskChangedEvents()
   {
      final RiskNavObserver centralPo = this.centralPo.get();

      RiskNavObserver observer = null;

      observer = centralPo;

      RiskNavConstants[] rnc = PriceScanContractSource.getConstants();

      if( rnc == null)
      {
         if( observer == null)
         {
            return false;
         }

         observer = centralPo;
      }

      return observer.isReady();
   }




   /**
    * Delegates to the retriever created with this adapter; AlarmCallbackException propagates
    * unchanged.
    */
   public AlarmCallbackIf retrieveSubmitterAlarmCallback(final OptionPortfolioAlarmKeyIf alarmKey)
      throws AlarmCallbackException
   {
      return this.alarmCallbackRetriever.retrieveSubmitterAlarmCallback(alarmKey);
   }


   @Override
	public String getAppliedIbisPfDir()
   {
      return pfStoreDir;
   }

   /**
    * Saves the settings held by the Messages singleton, separate from the observer settings saved
    * on hide.
    */
   public void scrapeGlobalSettings()
   {
      Messages.getInstance().getSettings().save();
   }

   /**
    * The request is stored before forwarding, so a scenario editor opened later starts from it.
    * When no editor listener exists yet, nothing else happens.
    */
   public void onCalculationMethodMsgArrived( CalculationMethod calcMethod, List<String> priorityList)
   {
      final BetaCalculationRequest msg = new BetaCalculationRequest( calcMethod, priorityList);

      RiskNavConstants[] rnc = PriceScanContractSource.getConstants();

      calcMethodMessage = msg;

      RequestListener listener = betaEditorListener;

      if( rnc == null)
      {
         if( listener == null)
         {
            return;
         }

         listener = betaEditorListener;
      }

      listener.onRequest( msg);
   }


   /**
    * Exposes the central observer, creating it on demand like getCentralPo.
    */
   @Override
	public RiskPositionObserverITF getRiskPositionObserver()
   {
      return this.getCentralPo();
   }


   /**
    * Set once in the constructor: the store path, or null when the store is disabled.
    */
   private final String pfStoreDir;


   /**
    * Filled only in the constructor and afterwards only read by isFeatureSupported.
    */
   private final Set<String> features = new HashSet<String>();

   /**
    * Last applied visibility, used to ignore repeated notifications.
    */
   private boolean visible = true;

   /**
    * Ids of portfolios suspended by the last hide that were not already suspended or exempt.
    */
   private Set<String> suspendedIds = null;


   /**
    * Ids of portfolios deactivated by the last hide, reactivated on the next show.
    */
   private Set<String> pendingIds = null;


   private FrameDefinition industryEditor = null;

   private FrameDefinition  customBetaEditor = null;

   private FrameDefinition betaScenarioEditor = null;

   private final AlarmCallbackRetrieverITF alarmCallbackRetriever =
      new AlarmCallbackRetriever();


   /**
    * Holds the single shared observer; null until getCentralPo first runs.
    */
   private AtomicReference<RiskNavObserver> centralPo =
      new AtomicReference<RiskNavObserver>();


   /**
    * Volatile because messages and editor creation may arrive on different threads. The pair links
    * the latest request to the scenario panel's listener.
    */
   private volatile BetaCalculationRequest calcMethodMessage;
   private volatile RequestListener betaEditorListener;
}
