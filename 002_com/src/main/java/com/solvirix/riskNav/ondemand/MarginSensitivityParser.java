/*
 * Turns a margin-sensitivity server response into margin changes for each contract and each group.
 * parse2 (or its alias parse) wraps the request and response and copies the response's contract
 * ids. When XML is present, it runs parsePositions on an embedded portfolio comment and then
 * parseXml on the report. parseXml walks each Segment, takes that segment's stable margin (stored
 * under the invalid contract id) and adds it to the running totals. It then stores every
 * non-stable contract and group margin as a difference from that stable margin. The static mode is
 * shared by all instances and picks the branches that parsing and the getters take; class loading
 * sets it to 8.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.PropertiesUtils;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.MarginResponse;
import com.ib.risknav.var.ServerErrorException;
import com.solvirix.riskNav.ondemand.MarginSensitivityReport.PositionChangeDirection;
import com.solvirix.riskNav.util.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Instances come only from the static parse methods because the constructor is private, and each
 * one holds the results of a single response.
 */
public class MarginSensitivityParser
{
    private static final String REPORT_TAG = "MarginSensitivityReport";
    private static final String SEGMENT_MARGIN_TAG = "SegmentMargin";
    private static final String SEGMENT_TAG = "Segment";
    private static final String CONID_ATTR = "conid";
    private static final String INITIAL_ATTR = "initial";
    private static final String SIZE_CHANGE_ATTR = "sizeChange";
    private static final String GROUP_ID_ATTR = "groupid";
    private static final String MAINTENANCE_ATTR = "maintenance";
    private static final String SEGMENT_MARGIN_RATE_TAG = "SegmentMarginRate";
    private static final String IBSYM_ATTR = "ibsym";
    private static final String EXCH_ATTR = "exch";
    private static final String RATE_ATTR = "rate";

    /**
     * The request this response answers; getSourceTime reports its id.
     */
    private final MarginSensitivityRequest              source;
    private       String                                updateTime;
    /**
     * Stays null unless the response was valid and listed at least one contract id; when set, it
     * is an unmodifiable view of the response's set.
     */
    private       Set<ContractID>                       conIds                       = null;

    /**
     * Contract ids seen in any Segment, not counting the invalid id; created by parseXml only when
     * the document has exactly one report element.
     */
    private Set<ContractID>                                                                  segmentIds      = null;

    private Currency                                                                         currency;
    /**
     * Contract to direction to margin difference from the owning segment's stable margin; when a
     * contract appears in several segments, its differences are summed through addMargin.
     */
    private Map<ContractID, Map<PositionChangeDirection, ContractSensitivityChange>>         marginsByContract =
                                                                                                   new HashMap<ContractID, Map<PositionChangeDirection, ContractSensitivityChange>> ();
    /**
     * Group id to direction to difference, measured against the stable margin of the segment the
     * group appeared in.
     */
    private Map<String, Map<PositionChangeDirection, GroupSensitivityChange>>                marginsBySegment =
                                                                                                   new HashMap<String, Map<PositionChangeDirection, GroupSensitivityChange>> ();

    /**
     * Filled from the Position elements of the embedded portfolio comment, keyed by their conid
     * attribute.
     */
    private Map<ContractID, Double>                        positionSizes         = new HashMap<ContractID, Double> ();
    /**
     * Filled from SegmentMarginRate elements of every segment; a later rate for the same contract
     * replaces an earlier one.
     */
    private Map<ContractID, ContractMarginRate>            positionsByContract   = new HashMap<ContractID, ContractMarginRate> ();

    /**
     * Sums of every segment's stable maintenance and initial margins.
     */
    private double totalMaintenance;
    private double totalInitial;
    private final MarginResponse          response;
    private String                        errorMsg;

    /**
     * Static, so a setMode call changes the behaviour of every parser, including ones already
     * built.
     */
    private static int mode;

    private MarginSensitivityParser( MarginSensitivityRequest source, MarginResponse response )
    {
        this.source = source;
        this.response = response;
        // Starts as the response's error key; setErrorMsg may replace it later.
        setErrorMsg( response.getErrorMsgKey() );
    }

    public long getSourceTime()
    {
        return source.getId();
    }

    public boolean isValid()
    {
        return response.isValid();
    }

    public void setErrorMsg(String msg) {
        this.errorMsg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public MarginResponse getResponse()
    {
        return response;
    }

    public MarginSensitivityRequest getSource()
    {
        return source;
    }

    public String getUpdateTime()
    {
        return updateTime;
    }

    public Currency getCurrency()
    {
        return currency;
    }

    public Set<ContractID> getConIds()
    {
        return conIds;
    }

    public int getConIdCount()
    {
        // Under any nonzero mode (8 by default), a null conIds counts as 0.
        return getMode() != 0 ? conIds == null ? 0 : conIds.size() : conIds.size();
    }

    public Set<ContractID> getSegmentIds()
    {
        return segmentIds;
    }

    public int getSegmentIdCount()
    {
        // getThreshold is 0 for every nonzero mode, so by default a segmentIds left null counts as
        // 0.
        return getThreshold() == 0 ? segmentIds == null ? 0 : segmentIds.size() : segmentIds.size();
    }

    public Double getPositionSize( ContractID conId )
    {
        return positionSizes.get( conId );
    }

    public ContractMarginRate getPosition( ContractID conId )
    {
        // By default this returns the rate read from a SegmentMarginRate element, or null for a
        // null id or a contract without one.
        return getThreshold() == 0 ? conId == null ? null : positionsByContract.get( conId ) : (ContractMarginRate) (Object) conId;
    }

    public ContractSensitivityChange getMargin( PositionChangeDirection type, ContractID conId )
    {
        // By default this gives the difference for that direction, or null when the contract or
        // direction was never stored; Stable differences are never stored.
        int threshold = getThreshold();
        Map<PositionChangeDirection, ContractSensitivityChange> map = marginsByContract.get( conId );
        if (threshold != 0)
            return (ContractSensitivityChange) (Object) map;
        return map == null ? null : map.get( type );
    }

    public GroupSensitivityChange getSegmentMargin( PositionChangeDirection type, String id )
    {
      // By default this gives the group's difference for that direction, or null when nothing was
      // stored under that group id and direction.
      int currentMode = getMode();
      Map<PositionChangeDirection, GroupSensitivityChange> map = marginsBySegment.get( id );
      if (currentMode == 0)
        return (GroupSensitivityChange) (Object) map;
      return (map == null) ? null : map.get( type );
    }

    public Map<PositionChangeDirection, ContractSensitivityChange> getMarginsByDirection( ContractID conId )
    {
        // Returns the parser's own inner map rather than a copy, or null for an unknown contract.
        return marginsByContract.get( conId );
    }

    public static MarginSensitivityParser parse2( MarginSensitivityRequest input, MarginResponse origResponse )
        throws ParseException, ServerErrorException
    {
        // Read once, so both the branch below and the helpers it calls see the mode as it stood at
        // the start.
        int currentMode = getMode();
        if (input != null && origResponse != null) {
            try {
              MarginSensitivityParser msp = new MarginSensitivityParser(input, origResponse);
              boolean valid = origResponse.isValid();
              if (currentMode != 0) {
                if (valid) {
                  Set<ContractID> ids = origResponse.getConIds();
                  // An empty id set leaves conIds null instead of holding an empty view.
                  if (!ids.isEmpty())
                    msp.conIds = Collections.unmodifiableSet( ids );
                  if (origResponse.hasXmlContent())
                    parseXml( origResponse.getXml(), msp );
                }
                // From here the result depends on isTransferable, so a response that fails isValid
                // but is transferable is still returned, just without ids or parsed XML.
                valid = origResponse.isTransferable();
              }
              if (valid)
                return msp;
              // Falls through to the ParseException below.
              LogWriter.Warn(MarginSensitivityParser.class, "Unknown format!", origResponse.getOrigResponse());
            }
            catch (SAXException se) {
              // XML and reader failures are only logged; the caller sees them as the generic
              // ParseException below, while ServerErrorException and ParseException from parseXml
              // pass straight through.
              LogWriter.Warn(MarginSensitivityParser.class, new Object[] { se });
            }
            catch (IOException e) {
              LogWriter.Warn(MarginSensitivityParser.class, new Object[] { e });
            }
            catch (ParserConfigurationException e) {
              LogWriter.Warn(MarginSensitivityParser.class, new Object[] { e });
            }
        }
        throw new ParseException( "Invalid input!", 0 );
    }

    public double getMaxChange()
    {
        // By default (threshold 0) every direction of every contract is scanned, and the maxima
        // start at 0, so negative differences never lower the result.
        int threshold = getThreshold();
        double maxChangeMaintenance = 0.0, maxChangeInitial = 0.0;
        outer:
        for ( Map<PositionChangeDirection, ContractSensitivityChange> map : marginsByContract.values() ) {
            for  ( ContractSensitivityChange df : map.values() ) {
                maxChangeMaintenance = Math.max( df.getMaintenance(), maxChangeMaintenance );
                maxChangeInitial = Math.max( df.getInitial(), maxChangeInitial );
                if (threshold != 0)
                  continue outer;
            }
            if (threshold != 0)
              break;
        }
        // Example: totals of maintenance 100 and initial 150, with largest differences of 20 and
        // 5, give 120 against 155, and 155 is returned.
        double maxChange = totalMaintenance + maxChangeMaintenance, maxChangeInit = totalInitial + maxChangeInitial;
        return threshold == 0 ? (maxChange > maxChangeInit ? maxChange : maxChangeInit) : maxChange;
    }

    public double getTotalInitial()
    {
        return totalInitial;
    }

    public double getTotalMaintenance()
    {
        return totalMaintenance;
    }

    private static void parseXml( String in, MarginSensitivityParser msp )
        throws ParserConfigurationException, SAXException, IOException, ServerErrorException, ParseException
    {
        // Runs first and swallows its own errors, so a bad portfolio block never stops the report
        // from being parsed.
        parsePositions( in, msp );
        NodeList    nl;
        NamedNodeMap    attr;
        ByteArrayInputStream bais = new ByteArrayInputStream( in.getBytes( "UTF-8" ) );
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // The factory is hardened against external entities before any builder is made from it.
        PropertiesUtils.protectAgainstXXE(dbf);
        DocumentBuilder db = dbf.newDocumentBuilder();
        int threshold = getThreshold();
        Document doc = db.parse( bais );
        nl = doc.getElementsByTagName( REPORT_TAG );
        // By default exactly one report element is required; none or several leads to the
        // ParseException at the end.
        if (threshold != 0 || nl.getLength() == 1) {
          if (threshold == 0)
            msp.segmentIds = new HashSet<ContractID>();
          attr = nl.item( 0 ).getAttributes();
          Node error = attr.getNamedItem( "error" );
          if (threshold == 0) {
            if (error != null) {
              String errorValue = error.getNodeValue();
              // Only a non-blank error attribute rejects the response; an empty or whitespace
              // value is ignored.
              if (errorValue != null && errorValue.trim().length() > 0) {
                LogWriter.Warn(MarginSensitivityParser.class, "Rejected response!", errorValue);
                throw new ServerErrorException( errorValue );
              }
            }
            // Stamped with the local clock at parse time, not with any time taken from the
            // response.
            msp.updateTime = Messages.getFormats().getDateFormat("HH:mm:ss").format( Calendar.getInstance().getTime() );
            // The currency attribute must be present, because getNamedItem returns null when it is
            // missing.
            msp.currency = new Currency( attr.getNamedItem( "currency" ).getNodeValue() );

            // Collects Segment elements at any depth, and only their direct children are examined
            // below.
            NodeList segments = doc.getElementsByTagName(SEGMENT_TAG);
            int i = 0;
            int segmentCount = segments.getLength();
            while (i < segmentCount) {
              // These per-segment maps are rebuilt for every segment, so that segment's own stable
              // margin is the only baseline each difference is measured against.
              Map<ContractID, Map<PositionChangeDirection, ContractSensitivityChange>> contractChanges =
                new HashMap<ContractID, Map<PositionChangeDirection, ContractSensitivityChange>>();
              Map<String, Map<PositionChangeDirection, GroupSensitivityChange>> segmentChanges =
                new HashMap<String, Map<PositionChangeDirection, GroupSensitivityChange>>();
              Node segmentNode = segments.item(i);
              NodeList children = segmentNode.getChildNodes();
              int j = 0;
              int childCount = children.getLength();
              while (j < childCount) {
                Node child = children.item(j);
                // A SegmentMargin carrying conid is treated as a contract margin even if it also
                // carries groupid; text and other nodes match no branch and are skipped.
                if (hasAttribute( child, CONID_ATTR )) {
                  ContractSensitivityChange dfr = ContractSensitivityChange.readNode( child );
                  addMargin( contractChanges, dfr );
                  ContractID conId = dfr.getContractId();
                  if (!ContractID.INVALID_CONID.equals(conId)) {
                    msp.segmentIds.add( conId );
                  }
                }
                else if (hasAttribute( child, GROUP_ID_ATTR )) {
                  GroupSensitivityChange dm = GroupSensitivityChange.readNode( child );
                  addSegmentMargin( segmentChanges, dm );
                }
                else if (SEGMENT_MARGIN_RATE_TAG.equals( child.getNodeName() )) {
                  ContractMarginRate cm = ContractMarginRate.readNode( child );
                  msp.positionsByContract.put( cm.getContractId(), cm );
                }
                ++j;
              }

              // the segment's own margin is stored under the invalid contract id
              Map<PositionChangeDirection, ContractSensitivityChange> invalidMap =
                      contractChanges.get(ContractID.INVALID_CONID);
              // Only the Stable direction of the invalid-id entry serves as the baseline; a
              // segment without it aborts the whole parse.
              ContractSensitivityChange segmentChange = invalidMap == null ? null : invalidMap.get(PositionChangeDirection.Stable);
              if (segmentChange == null) {
                  LogWriter.Error(MarginSensitivityParser.class,
                          new Object[] { "Missing real segment margin, can't calculate the difference" });
                  bais.close();
                  throw new ParseException("Missing segment margin!", 0);
              }
              // Added only after the baseline check passes, so a segment that fails contributes
              // nothing to the totals.
              msp.totalInitial += segmentChange.initial;
              msp.totalMaintenance += segmentChange.maintenance;

              // store the changes relative to the segment's stable margin
              Iterator<Entry<ContractID, Map<PositionChangeDirection, ContractSensitivityChange>>> it = contractChanges.entrySet().iterator();
              while (it.hasNext()) {
                Entry<ContractID, Map<PositionChangeDirection, ContractSensitivityChange>> next = it.next();
                ContractID key = next.getKey();
                if (!ContractID.INVALID_CONID.equals(key)) {
                  for (Entry<PositionChangeDirection, ContractSensitivityChange> entry : next.getValue().entrySet()) {
                    PositionChangeDirection d = entry.getKey();
                    // Stable entries of real contracts are dropped; only changes in other
                    // directions are kept.
                    if (d != PositionChangeDirection.Stable) {
                      ContractSensitivityChange value = entry.getValue();
                      // Example: a segment stable initial margin of 1000 and a contract initial
                      // margin of 1200 give a stored initial difference of 200.
                      double initialDelta = value.initial - segmentChange.initial;
                      double maintenanceDelta = value.maintenance - segmentChange.maintenance;
                      value = new ContractSensitivityChange(ContractSensitivityChange.contractIdOf(value),
                                                            initialDelta,
                                                            maintenanceDelta,
                                                            ContractSensitivityChange.sizeChangeOf(value));
                      // Goes through addMargin, so the same contract and direction found in a
                      // later segment is added onto this value.
                      addMargin(msp.marginsByContract, value);
                    }
                  }
                }
              }

              Iterator<Entry<String, Map<PositionChangeDirection, GroupSensitivityChange>>> segmentIt =
                      segmentChanges.entrySet().iterator();
              while (segmentIt.hasNext()) {
                Entry<String, Map<PositionChangeDirection, GroupSensitivityChange>> nextSegment = segmentIt.next();
                String segId = nextSegment.getKey();

                // Group ids are strings, so the invalid contract id is compared in its string
                // form.
                if (!Objects.equals(segId, ContractID.INVALID_CONID.toString())) {
                  for (Entry<PositionChangeDirection, GroupSensitivityChange> entry :
                           nextSegment.getValue().entrySet()) {
                    PositionChangeDirection d = entry.getKey();
                    if (d != PositionChangeDirection.Stable) {
                      GroupSensitivityChange value = entry.getValue();
                      // Group margins are measured against the segment's contract-level stable
                      // margin taken above, not against any group's own stable entry.
                      double initialDelta = value.initial - segmentChange.initial;
                      double maintenanceDelta = value.maintenance - segmentChange.maintenance;
                      value = new GroupSensitivityChange(GroupSensitivityChange.groupIdOf(value), initialDelta, maintenanceDelta, d);
                      addSegmentMargin(msp.marginsBySegment, value);
                    }
                  }
                }
              }

              ++i;
            }
            return;
          }
        }

        // Reached when the report count check fails; the first child's value is logged before the
        // throw.
        Node rootNode = doc.getFirstChild();
        if (rootNode != null)
            LogWriter.Warn(MarginSensitivityParser.class, "Invalid response", rootNode.getNodeValue());
        throw new ParseException( "Missing " + REPORT_TAG, 0 );
    }

    private static boolean hasAttribute( Node item, String attr )
    {
        // True only for SegmentMargin elements that carry the given attribute; other elements
        // return false before their attributes are read.
        return SEGMENT_MARGIN_TAG.equals( item.getNodeName() ) &&
                   item.getAttributes().getNamedItem( attr ) != null;
    }

    private static void parsePositions( String in, MarginSensitivityParser msp )
    {
        int currentMode = getMode();
        try {
            // The portfolio sits inside an XML comment, so the report parser skips it and it has
            // to be cut out and parsed here on its own.
            int start = in.indexOf( "<!-- @PF" );
            if ( start > -1 ) {
                in = in.substring( start + 8 );
                start = in.indexOf( "PF@ -->" );
                // By default a missing closing marker means no positions are read; otherwise the
                // text is cut just before the closing marker.
                if (currentMode != 0) {
                    if ( start <= -1 )
                        return;
                    in = in.substring( 0, start );
                }
                ByteArrayInputStream bais = new ByteArrayInputStream( in.getBytes( "UTF-8" ) );
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                PropertiesUtils.protectAgainstXXE(dbf);
                DocumentBuilder db = dbf.newDocumentBuilder();
                // The cut-out text must be well-formed XML with a single root, or the outer catch
                // logs it and no sizes are stored.
                Document doc = db.parse( bais );
                NodeList childNodes = doc.getElementsByTagName("Position");
                int j = 0;
                int childLength = childNodes.getLength();
                // With a nonzero mode the loop runs until every Position has been visited; it ends
                // through the length check at the top.
                do {
                    if ( j >= childLength )
                        return;
                    Node lineNode = childNodes.item(j);
                    try {
                        // Example: a Position with conid "5" and text " 100 " stores
                        // ContractID.valueOf("5") mapped to 100.0.
                        ContractID conId = ContractID.valueOf(lineNode.getAttributes().getNamedItem("conid").getNodeValue());
                        Double sz = Double.parseDouble(lineNode.getTextContent().trim());
                        msp.positionSizes.put( conId, sz );
                        if (currentMode == 0)
                            return;
                    } catch ( Exception e ) {
                        LogWriter.Warn(
                            MarginSensitivityParser.class, "Can't parse position", e );
                    }
                    ++j;
                } while (currentMode != 0);
            }
        }
        catch ( Exception e ) {
            LogWriter.Warn(MarginSensitivityParser.class, "Can't parse portfolio xml", e);
        }
    }

    private static void addMargin( Map<ContractID, Map<PositionChangeDirection, ContractSensitivityChange>> list,
            ContractSensitivityChange dfrc )
    {
      // By default the inner map is created if absent and the change is stored or summed; with
      // mode 0 only the empty inner map is added.
      int currentMode = getMode();
      ContractID conId = dfrc.getContractId();
      Map<PositionChangeDirection, ContractSensitivityChange> map = list.get( conId );

      if (map == null) {
        map = new HashMap<PositionChangeDirection, ContractSensitivityChange>();
        list.put(conId, map);
      }

      PositionChangeDirection type = dfrc.getDirection();
      ContractSensitivityChange df = map.get( type );
      // A first entry for a direction is stored as it is; a repeat is merged through add.
      if (currentMode != 0) {
        if (df == null) {
          map.put( type, dfrc );
          return;
        }
        ContractSensitivityChange sum = df.add( dfrc );
        // A null sum is logged, and the earlier value is kept in place of the new one.
        if (sum == null) {
          LogWriter.Error(MarginSensitivityParser.class, "Illegal multiple occurances!", df, dfrc);
          return;
        }
        map.put( type, sum );
      }
    }

    private static void addSegmentMargin( Map<String, Map<PositionChangeDirection, GroupSensitivityChange>> list,
                                          GroupSensitivityChange dfrc )
    {
      // Mirrors addMargin but is keyed by group id; under the default threshold 0 a missing inner
      // map is created first.
      int threshold = getThreshold();
      if (threshold == 0) {
        if (!list.containsKey( GroupSensitivityChange.groupIdOf( dfrc ) )) {
          list.put( GroupSensitivityChange.groupIdOf( dfrc ), new HashMap<PositionChangeDirection, GroupSensitivityChange>() );
        }
      }
      Map<PositionChangeDirection, GroupSensitivityChange> map = list.get( GroupSensitivityChange.groupIdOf( dfrc ) );
      PositionChangeDirection type = dfrc.getDirection();
      GroupSensitivityChange df = map.get( type );
      if (threshold == 0) {
        if (df == null) {
          map.put( type, dfrc );
          return;
        }
        // Repeated entries for the same group and direction are summed, and a null sum keeps the
        // earlier value.
        GroupSensitivityChange sum = df.add( dfrc );
        if (sum == null) {
          LogWriter.Error(MarginSensitivityParser.class, "Illegal multiple occurances!", df, dfrc);
          return;
        }
        map.put( type, sum );
      }
    }
    
    /**
     * Takes effect at once for all parsers, since the field is static.
     */
    public static void setMode(int value) {
        mode = value;
    }
    
    public static int getMode() {
        return mode;
    }
    
    public static int getThreshold()
    {
        // 120 only for mode 0 and 0 for any other mode, so the threshold checks above are the
        // inverse of the mode checks.
        return getMode() == 0 ? 120 : 0;
    }
    
    static {
      // A static int starts at 0, so this always sets mode to 8 when the class loads.
      if (MarginSensitivityParser.getMode() == 0)
        setMode(8);
    }

    // Names under which the other callers ask for the same members.
    public static MarginSensitivityParser parse( MarginSensitivityRequest input, MarginResponse origResponse )
        throws ParseException, ServerErrorException
    {
        // Same checks, results and exceptions as parse2.
        return parse2( input, origResponse );
    }

    public boolean isSuccess()
    {
        return isValid();
    }

    public String getError()
    {
        return getErrorMsg();
    }

    public Set<ContractID> getInfoContractIds()
    {
        return getConIds();
    }

    /**
     * Both report the same contract-id count, so both count a null set as 0 under the default
     * mode.
     */
    public int getInfoContractCount()
    {
        return getConIdCount();
    }

    public int getSegmentContractCount()
    {
        return getSegmentIdCount();
    }

    /**
     * Group ids share the lookup used for segment margins.
     */
    public GroupSensitivityChange getGroupMargin( PositionChangeDirection direction, String groupId )
    {
        return getSegmentMargin( direction, groupId );
    }
}
