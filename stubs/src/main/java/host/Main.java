/*
 * Stand-in for the host's part of the start: the host program that loads this plug-in is not part of
 * this project. This launcher does what the host does and no more: it puts the host's stand-ins into
 * riskenv.Directory, creates the plug-in's adapter, hands the feed's positions to the observer the
 * adapter returns and opens the window the command-line word names.
 */
package host;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import com.solvirix.riskNav.driver.RiskNavAdapterImpl;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskenv.impl.HostPortfolio;
import riskenv.risknav.FrameDefinition;
import riskenv.risknav.PortfolioAnalysisFrameIf;
import riskenv.risknav.TitleMarkerIf;
import riskfeed.refimpl.FileRiskFeed;

public final class Main {

   /** The sample input, read when no file is named. */
   public static final String SAMPLE = "stubs/data/sample-positions.csv";

   /** The portfolio window last opened, as the host keeps it for its window commands. */
   public static volatile PortfolioAnalysisFrameIf frame;

   private Main() {
   }

   /**
    * Usage: Main [portfolio|industry|custombeta|betascenario|tps] [input file] [portfolio name].
    */
   public static void main(String[] args) throws Exception {
      String window = args.length > 0 ? args[0] : "portfolio";
      Path input = Paths.get(args.length > 1 ? args[1] : SAMPLE);
      String portfolio = args.length > 2 ? args[2] : "Real";
      start(window, input, portfolio);
   }

   /** Starts the plug-in as the host does and opens the named window; returns the adapter. */
   public static RiskNavAdapterImpl start(String window, Path input, String portfolio) throws Exception {
      FileRiskFeed feed = new FileRiskFeed(input);
      HostAdapter host = new HostAdapter(feed);
      Directory.getInstance().setIaAdapter(host);
      RiskNavAdapterImpl nav = new RiskNavAdapterImpl();
      Directory.getInstance().setRiskNavAdapter(nav);
      feed.start();
      while (!nav.isReadyForContractRiskChangedEvents()) {
         Thread.sleep(50); // the host feeds the plug-in once it is ready
      }
      feed.addRiskPositionObserver(nav.getRiskPositionObserver());
      HostPortfolio analysis = host.getPortfolio(portfolio);
      host.setWindowOpener(p -> open("portfolio", nav, host, p));
      SwingUtilities.invokeAndWait(() -> open(window, nav, host, analysis));
      return nav;
   }

   /** Opens the named window on the portfolio, as the host does (also for a new what-if portfolio). */
   public static void open(String window, RiskNavAdapterImpl nav, HostAdapter host, HostPortfolio analysis) {
      switch (window) {
         case "industry":
            show(nav.getIndustryEditor());
            break;
         case "custombeta":
            show(nav.getCustomBetaEditor());
            break;
         case "betascenario":
            show(nav.getBetaScenarioEditor());
            break;
         case "tps": {
            JFrame frame = new JFrame("Price scan");
            frame.setContentPane(nav.createTpsContentPane(analysis, analysis));
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
            host.showOrder(frame, analysis);
            break;
         }
         default:
            frame = nav.createPortfolioAnalysisFrame(analysis, host.getTopmostWindow(), new ArrayList<JMenu>());
            frame.setInnerTitle(analysis.getPortfolio().getName());
            PortfolioAnalysisFrameIf opened = frame;
            JFrame shown = show(frame.getFrameDefinition());
            shown.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            shown.addWindowListener(new java.awt.event.WindowAdapter() {
               @Override
               public void windowClosing(java.awt.event.WindowEvent e) {
                  if (!analysis.isReal() && !opened.isWhatifCloseable()) return; // a what-if window may ask to save first
                  opened.scrapeSettings(); // the host keeps the window's settings as it closes it
                  shown.dispose();
               }
            });
            frame.setTitleMarkerCallback(new TitleMarker(shown, analysis));
            frame.applySettings();
      }
   }

   /** The host's mark on the frame's title: the portfolio's name (a what-if one's file after Save As), starred while it has unsaved edits. */
   private static final class TitleMarker implements TitleMarkerIf {
      private final JFrame frame;
      private final HostPortfolio analysis;
      private volatile boolean edited;

      TitleMarker(JFrame frame, HostPortfolio analysis) {
         this.frame = frame;
         this.analysis = analysis;
      }

      @Override
      public boolean isPortfolioEdited() {
         return edited;
      }

      @Override
      public void markPositionEdited() {
         edited = true;
         SwingUtilities.invokeLater(() -> frame.setTitle(analysis.getPortfolio().getName() + " *"));
      }

      @Override
      public void clearPositionEdited() {
         edited = false;
         SwingUtilities.invokeLater(() -> frame.setTitle(analysis.getPortfolio().getName()));
      }
   }

   /** Puts a frame definition in a frame, as the host does; answers the frame. */
   private static JFrame show(FrameDefinition definition) {
      JFrame frame = new JFrame(definition.getTitle());
      JMenuBar bar = new JMenuBar();
      for (JComponent menu : definition.getMenus()) {
         bar.add(menu);
      }
      frame.setJMenuBar(bar);
      frame.getContentPane().add(definition.getContent());
      definition.getHotkeys().installHotkeys(frame.getRootPane());
      definition.getCustomizer().customizeFrame(frame);
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.pack();
      frame.setVisible(true);
      return frame;
   }
}
