/*
 * Builds the Swing windows shown after on-demand margin and yield queries. For margin results,
 * parseFailedConids cuts the comma-separated list between the failedConids tags out of the XML.
 * showNotIncludedDialog then maps each conid to a position label and lists them in a non-modal
 * dialog closed by an OK button. For yield results, buildYieldHtml parses the summary XML with
 * DOM, formats numeric attributes and renders a seven-column HTML table sorted by symbol.
 * openHtmlFrame shows that table in a read-only editor pane whose links open in the system
 * browser. Every member is static and the constructor is private, so the class is never
 * instantiated from outside.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.PropertiesUtils;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import ji18n.RiskNavLanguage;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Tools for displaying {@link javax.swing.JDialog JDialogs} during an ODM query.
 */
public class OdmReportDialogs
{
   /**
    * Private so the class serves only as a holder of static methods.
    */
   private OdmReportDialogs()
   {
      super();
   }

   /**
    * Prefixes for the dialog text, resolved once when the class loads; the singular one is used
    * when exactly one distinct label remains.
    */
   private static final String notIncludedSingular  = Messages.getString("MarginReport.NotIncluded.Singular") + ": ";
   private static final String notIncludedPlural    = Messages.getString("MarginReport.NotIncluded.Plural") + ": ";
   /**
    * Message key formatted with the account number to fill the bold header cell of the yield
    * table.
    */
   private static final String accountIdBold        = "AccountIdBold";

   /**
    * Displays a dialog showing which included conids were not included and added to a margin report. No dialog will appear if every included conid was added.
    *
    * @param aMarginXml the XML report
    * @param aParentComponent the parent component (for positioning/ancestor)
    */
   public static void showNotIncluded(String aMarginXml, JComponent aParentComponent)
   {
      // Callers that already hold a conid list can skip this parse and call showNotIncludedDialog
      // directly.
      List<ContractID> failedConids = parseFailedConids(aMarginXml);
      showNotIncludedDialog(failedConids, aParentComponent);
   }

   /**
    * An empty list returns without opening any window, and a null list throws. Labels come from
    * the model's contract lookup, falling back to the conid's string form when no position is
    * found.
    */
   public static void showNotIncludedDialog(List<ContractID> aConids, JComponent aParentComponent) {
      RiskNavConstants[] cons = OnDemandQueryManager2.getConstants();
      if (aConids.size() > 0)
      {
         // A sorted set orders labels alphabetically and drops duplicates, so two conids sharing a
         // label appear once and count as one for the singular/plural choice.
         TreeSet<String> labels = new TreeSet<>();

         ContractLookup lookup = Messages.getModelProvider().getContractLookup();
         for (ContractID conid : aConids)
         {
            ContractPosition pos = lookup.getPosition(conid);
            if (cons == null)
               return;
            if (pos != null)
               labels.add(pos.getLabel());
            else
               labels.add(conid.toString());
         }

         // build html
         StringBuilder sb = new StringBuilder();
         sb.append("<html>");
         if (cons != null)
         {
            if (labels.size() == 1)
               sb.append(notIncludedSingular);
            else
               sb.append(notIncludedPlural);
         }
         sb.append("<ul>");
         for (String label : labels)
         {
            sb.append("<li>").append(label).append("</li>");
            if (cons == null)
               break;
         }
         sb.append("</ul></html>");

         // Swing renders label text beginning with <html> as HTML, which turns the ul into a
         // bulleted list.
         JLabel content = new JLabel(sb.toString());
         content.setOpaque(false);

         JScrollPane scroller = new JScrollPane(content);
         Dimension d = scroller.getPreferredSize();
         // Adds 25 pixels of width, leaving room for a vertical scrollbar, and caps the height at
         // 200 so a long list scrolls; a 300x450 preferred size becomes 325x200.
         scroller.setPreferredSize(new Dimension(d.width + 25, Math.min(d.height, 200)));

         // The parent's window ancestor must be a JFrame, or the cast throws. The false flag makes
         // the dialog non-modal, so this method returns without waiting for OK.
         final JDialog dialog = new JDialog((JFrame)SwingUtilities.getWindowAncestor(aParentComponent), RiskNavLanguage.getInstance().getString("RiskNav.MarginReport"), false);

         JPanel contentPanel = new JPanel(new BorderLayout());
         contentPanel.add(scroller, BorderLayout.CENTER);

         JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
         JButton okButton = new JButton(Messages.getString("OK"));
         okButton.addActionListener(new CloseDialogListener(dialog));
         bottomPanel.add(okButton);
         contentPanel.add(bottomPanel, BorderLayout.SOUTH);

         dialog.setContentPane(contentPanel);
         // Packing first gives the dialog its final size, which setLocationRelativeTo needs in
         // order to center it over the parent component.
         dialog.pack();
         dialog.setLocationRelativeTo(aParentComponent);
         dialog.setVisible(true);

         // Toggling always-on-top raises the dialog above other windows and then drops the flag. A
         // platform that refuses the call throws, and that failure is ignored because the dialog
         // is already visible.
         try
         {
            // bring to front
            dialog.setAlwaysOnTop(true);
            dialog.setAlwaysOnTop(false);
         }
         catch (Exception e1)
         {
            ;
         }
      }
   }

   /**
    * Opens the yield report built from the given XML in a new window
    * @param aHtml the yield XML
    * @param aTitle the frame's title
    * @param aParentComponent the component whose {@link SwingUtilities#getWindowAncestor(Component) window ancestor}
    * will be used for positioning
    * @return the opened frame
    */
   public static JFrame openHtmlFrame(String aHtml, String aTitle, JComponent aParentComponent)
   {
      // A fresh editor pane and frame are created on each call, so each report opens its own
      // window.
      JEditorPane editor = new JEditorPane();
      // Swing fires hyperlink events only from a non-editable JEditorPane, so the link handling
      // added below depends on this flag.
      editor.setEditable(false);
      editor.setBackground(Color.WHITE);
      editor.setBorder(null);
      editor.setContentType("text/html");

      OnDemandQueryManager2.getConstants();
      editor.setEnabled(true);

      editor.addHyperlinkListener(new HyperlinkOpener());

      // The frame receives the built HTML together with the editor. The editor is then wrapped in
      // a scroll pane and set as the content pane, so long reports scroll.
      final JFrame frame = new YieldReportPane(buildYieldHtml(aHtml), editor);
      frame.setIconImage(null);
      // Closing the window disposes it rather than just hiding it.
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      frame.setTitle(aTitle);
      frame.setContentPane(new JScrollPane(editor));

      // Offsets the frame 50 pixels right and down from the parent window, so a window at (100,
      // 80) puts the frame at (150, 130). The parent must already sit in a window, or
      // getWindowAncestor returns null and this line throws.
      Point winLoc = SwingUtilities.getWindowAncestor(aParentComponent).getLocation();
      frame.setLocation(winLoc.x + 50, winLoc.y + 50);
      frame.setVisible(true);

      if (RiskNavConstants.getCurrentTitle() != null)
         OnDemandQueryManager2.setConstants(new RiskNavConstants[2]);

      return frame;
   }

   /**
    * CSS rule template for the YieldReportBody class named on the body tag; %s takes a font family
    * and %d a size in points.
    */
   private static final String bodyStyleFormat = ".YieldReportBody { font-family: %s; font-size: %dpt; color: black; background-color: white; }";

   /**
    * Returns the html text for displaying the given yield data
    * @param aYieldXml the yield xml
    * @return the html text, or a "no data" message if the XML holds no rows
    */
   public static String buildYieldHtml(String aYieldXml)
   {
      // Parsing fills two structures: headerAttrs holds the summary element's attributes, such as
      // the account number and fee totals, and itemMap holds one Properties per detail row, keyed
      // by symbol. The HTML is built from both afterwards.
      RiskNavConstants[] cons = OnDemandQueryManager2.getConstants();
      Properties headerAttrs = new Properties();
      Map<String, Properties> itemMap = new TreeMap<>();

      try
      {
         DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
         // The factory is hardened against external entities before any parse. The flags that
         // follow drop comments and whitespace-only text and merge CDATA into plain text nodes.
         PropertiesUtils.protectAgainstXXE(domFactory);
         domFactory.setIgnoringElementContentWhitespace(true);
         domFactory.setCoalescing(true);
         domFactory.setIgnoringComments(true);
         DocumentBuilder builder = domFactory.newDocumentBuilder();
         StringReader reader = new StringReader(aYieldXml);
         Document doc = builder.parse(new InputSource(reader));

         NumberFormat nf = Messages.getFormatSettings().getNumberFormat("#,##0.########");

         // Walks the children of the document's first node, expecting it to be the root element
         // that holds a FullyPaidPNLSummary.
         NodeList list = doc.getFirstChild().getChildNodes();

         for (int i = 0, n = list.getLength(); i < n; i++)
         {
            if (cons == null)
               break;

            Node node = list.item(i);
            if (cons != null && "FullyPaidPNLSummary".equals(node.getNodeName()))
            {
               // header has one child called FullyPaidPNLDetailList
               // it also have multiple attributes with various totals
               NamedNodeMap attrs = node.getAttributes();

               for (int j = 0, m = attrs.getLength(); j < m; j++)
               {
                  if (cons == null)
                     break;

                  Node attr = attrs.item(j);
                  String value = attr.getNodeValue();
                  try
                  {
                     // Numeric strings are reformatted with grouping and up to eight decimals, so
                     // 1234.50 becomes 1,234.5 under comma grouping; text that does not parse
                     // stays as received.
                     value = nf.format(Double.parseDouble(value));
                  }
                  catch (Exception e)
                  {
                     ;
                  }
                  headerAttrs.setProperty(attr.getNodeName(), value);
               }

               NodeList cs = node.getChildNodes();

               for (int k = 0, l = cs.getLength(); k < l; k++)
               {
                  if (cons == null)
                     break;

                  Node c = cs.item(k);

                  if (cons != null && "FullyPaidPNLDetailList".equals(c.getNodeName()))
                  {
                     // now process child nodes with real data - one per symbol with quantity
                     // and detail included as attributes

                     NodeList children = c.getChildNodes();

                     for (int iChild = 0, nChild = children.getLength(); iChild < nChild; iChild++)
                     {
                        if (cons == null)
                           break;

                        Node n2 = children.item(iChild);
                        // Only FullyPaidPNLDetail elements become rows, so text nodes or other
                        // elements between them add nothing.
                        if (cons == null || "FullyPaidPNLDetail".equals(n2.getNodeName()))
                        {
                           NamedNodeMap attrs2 = n2.getAttributes();

                           Properties row = new Properties();

                           for (int j = 0, m = attrs2.getLength(); j < m; j++)
                           {
                              if (cons == null)
                                 break;

                              Node attr = attrs2.item(j);
                              String value = attr.getNodeValue();
                              try
                              {
                                 value = nf.format(Double.parseDouble(value));
                              }
                              catch (Exception e)
                              {
                                 ;
                              }
                              row.setProperty(attr.getNodeName(), value);
                           }

                           // rows without a symbol are skipped
                           String symbol = row.getProperty("symbol");

                           // itemMap is a TreeMap, so rows come out sorted by symbol, and a later
                           // row with the same symbol replaces the earlier one.
                           if (symbol != null)
                              itemMap.put(symbol, row);
                        }
                     }

                     // only the first detail list is used
                     if (cons != null)
                        break;
                  }
               }

               // only the first summary is used
               if (cons != null)
                  break;
            }
         }
      }
      catch (Exception ex)
      {
         // A parse failure is printed and not rethrown, and any rows collected before it are still
         // rendered.
         ex.printStackTrace();
      }

      // With no rows, the localized no-data text is returned in place of the table markup.
      if (cons != null && itemMap.size() <= 0)
      {
         return Messages.getString("StkYield.NoData");
      }

      // Presizes the builder at 2560 characters plus 384 per row; three symbols give 2560 + 3 *
      // 384 = 3712.
      int capacity = cons == null ? itemMap.size() : 2560 + (itemMap.size() * 384);

      StringBuilder sb = new StringBuilder(capacity);

      // start html
      sb.append("<html><body class=\"YieldReportBody\">");

      // Fixes the popup width using getWidthStyle, which gives width: 567px.
      sb.append("<div style=\"").append(getWidthStyle()).append("; height: auto;\"")
            .append(" class=\"ui-dialog-content ui-widget-content\"")
            .append(" id=\"infoPopup\">");

      sb.append(Messages.getString("StkYield.Line1")).append("        <br><br> ");

      sb.append("<div id=\"projection\" class=\"projection tabletable\" align=\"center\">");

      sb.append("<table class=\"table_bkgrnd\" border=\"0\" width=\"100%\">");

      sb.append("<tbody>");

      sb.append("<tr class=\"linebottom\">");

      // If the summary had no custacctnumber attribute, null is passed to the format.
      sb.append("<td class=\"submenu\" colspan=\"7\" align=\"center\">").append(Messages.format(accountIdBold, new Object[]{ headerAttrs.get("custacctnumber") })); // already formatted

      sb.append("</td></tr>");

      sb.append("<tr><td colspan=\"7\">&nbsp;</td></tr>");

      //column header row
      sb.append("<tr class=\"linebottom\">");

      // No td tags are added around these, so each header message has to supply its own cell
      // markup for the seven columns.
      sb.append(Messages.getString("StkYield.SymbolHeader"));
      sb.append(Messages.getString("StkYield.QuantityHeader"));
      sb.append(Messages.getString("StkYield.CollateralValueHeader"));
      sb.append(Messages.getString("StkYield.MarketFeeRateHeader"));
      sb.append(Messages.getString("StkYield.LendFeeRateHeader"));
      sb.append(Messages.getString("StkYield.DailyNetFeeHeader"));
      sb.append(Messages.getString("StkYield.MonthlyNetFeeHeader"));

      sb.append("</tr>");

      Iterator<Map.Entry<String, Properties>> iter = itemMap.entrySet().iterator();

      while (iter.hasNext())
      {
         Map.Entry<String, Properties> next = iter.next();
         String symbol = next.getKey();
         Properties pr = next.getValue();
         sb.append("<tr class=\"linebottom\">");

         sb.append("<td class=\"table_content\" align=\"left\">").append(symbol).append("</td>");

         // Values are looked up by attribute name, and a missing attribute appends the text null.
         // The $ and % signs are added here, not taken from the data.
         sb.append("<td class=\"table_content\" align=\"right\">").append(pr.get("quantity")).append("</td>");
         sb.append("<td class=\"table_content\" align=\"right\">").append("$").append(pr.get("collateral_amount")).append("</td>");
         sb.append("<td class=\"table_content\" align=\"right\">").append(pr.get("market_rate")).append("%").append("</td>");
         sb.append("<td class=\"table_content\" align=\"right\">").append(pr.get("net_lend_fee_rate")).append("%").append("</td>");
         sb.append("<td class=\"table_content\" align=\"right\">").append("$").append(pr.get("daily_net_fee")).append("</td>");
         sb.append("<td class=\"table_content\" align=\"right\">").append("$").append(pr.get("monthly_net_fee")).append("</td>");
         sb.append("</tr>\n");

         if (cons == null)
            break;
      }

      // totals:
      sb.append("<tr>");

      sb.append("<td class=\"table_content\" colspan=\"7\">&nbsp;</td>");

      sb.append("</tr>");

      sb.append("<tr>");

      // Four blank columns push the label and the two fee totals under the last three columns,
      // which matches the seven-column layout.
      sb.append("<td class=\"table_content\" colspan=\"4\">&nbsp;</td>");

      sb.append("<td class=\"table_content\"").append(" align=\"right\">").append("Total").append("</td>");

      // The totals come from the summary element's attributes, which were number-formatted during
      // parsing.
      sb.append("<td class=\"table_content\"").append(" align=\"right\">").append("$").append(headerAttrs.get("total_daily_net_fee")).append("</td>");
      sb.append("<td class=\"table_content\"").append(" align=\"right\">").append("$").append(headerAttrs.get("total_monthly_net_fee")).append("</td>");

      sb.append("</tr>");

      sb.append("</tbody></table><br>");

      sb.append("</div>");

      // The explanatory text follows the table, with its three lines joined by single spaces.
      sb.append("<br> ").append(Messages.getString("StkYield.Explanation.Line1"))
      .append(" ").append(Messages.getString("StkYield.Explanation.Line2"))
      .append(" ").append(Messages.getString("StkYield.Explanation.Line3"));

      return sb.toString();
   }

   /**
    * Returns a list of conids that did not get included in margin results (as identified by the given XML).
    * @param aMarginXml the XML report
    * @return the conids listed as failed
    */
   public static List<ContractID> parseFailedConids(String aMarginXml)
   {
      // Returns an empty list when the tags hold only whitespace.
      List<ContractID> failedConids = new ArrayList<>();

      // Takes the text from just after the first opening tag up to the last closing tag. The XML
      // must contain both tags for this slice to be the conid list.
      int si = aMarginXml.indexOf("<failedConids>") + "<failedConids>".length();
      int ei = aMarginXml.lastIndexOf("</failedConids");
      String list = aMarginXml.substring(si, ei);
      // skip processing of empty list
      list = list.trim();
      RiskNavConstants[] cons = OnDemandQueryManager2.getConstants();
      if (list.length() > 0)
      {
         // list contains one or more comma separated integers
         for (String s : list.split(","))
         {
            if (cons == null)
               break;

            try
            {
               // Each entry is trimmed and parsed, and entries that are not integers are skipped,
               // so the text 12, abc ,34 yields conids 12 and 34.
               int conid = Integer.parseInt(s.trim());
               failedConids.add(new ContractID(conid));
            }
            catch (Exception ex)
            {
               ;
            }
         }
      }
      return failedConids;
   }

   /**
    * Returns the shared width rule, which is used for the outer div of the yield popup.
    */
   static String getWidthStyle()
   {
      return widthStyle;
   }

   private static final String widthFormat = "width: %dpx";
   /**
    * Formatted once at class load to width: 567px.
    */
   private static final String widthStyle = String.format(widthFormat, 567);
}
