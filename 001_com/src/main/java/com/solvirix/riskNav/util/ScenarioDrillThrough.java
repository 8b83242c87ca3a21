/*
 * Turns a drill-through on pivot scenario members into a new price scenario and a report switch.
 * drillThrough passes the column, row and filter members to applyChangeMembers, which fills one
 * PriceScenario with price, volatility and rate values and picks an underlying id. It then hands
 * that scenario to the session. If the session returns a scenario, it is stored, the target equity
 * report is loaded and the underlying is set on the equity tab. getScenario exposes the stored
 * scenario, and selectRealtimeScenario resets it to EMPTY.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.pivot.util.MemberRegistry;
import com.solvirix.riskNav.model.PriceScenario;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.olap.FilterSettings;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.OlapException;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.Portfolio;

import java.util.List;

public class ScenarioDrillThrough extends PivotQuery {

  private OlapModel context;
  /**
   * Changed only by a non-null constructor argument, by an applied drill-through result, or by the
   * reset to EMPTY in selectRealtimeScenario.
   */
  private PriceScenario scenario = PriceScenario.EMPTY;

  public ScenarioDrillThrough(OlapModel context, PriceScenario scenario) {
    this.context = null;
    if (context != null) {
      this.context = context;
    }

    if (scenario != null) {
      this.scenario = scenario;
    }
    
    LogWriter.Info(this, "new ScenarioDrillThrough", scenario == null ? "null scenario" : scenario, context.getSession().getDescription());
  }
  
  
  /**
   * Drills to the default report id of the context's tab category.
   */
  public void drillThroughDefault(MemberRegistry members) {
    drillThrough(members, context.getTabCategory().getDefaultReportId());
  }

  
  
  public void drillThrough(MemberRegistry members, ReportId rId) {

    // Search for drill through values on the three axes
    
    PriceScenario newScen = new PriceScenario();
    Integer uid = null;
    // All three axes write into the same newScen, so a value found on a later axis overwrites the
    // same field set by an earlier one. The underlying id, however, comes from the first axis that
    // yields one: no columns id, rows 42 and filters 7 gives 42.
    uid = applyChangeMembers(members.getColumnMembers(), newScen);
    
    Integer uid2 = null;
    uid2 = applyChangeMembers(members.getRowMembers(), newScen);
    
    if (uid == null) {
      uid = uid2;
    }
    
    Integer uid3 = null;
    uid3 = applyChangeMembers(members.getFilterMembers(), newScen);
    
    if (uid == null) {
      uid = uid3;
    }
    
    // The session decides the effective scenario. A null result leaves this.scenario and the
    // current report unchanged.
    newScen = context.getSession().applyScenario(newScen);
    LogWriter.Info(this, "Drill Through to Scenario", newScen, context.getSession().getDescription());
    
    if (newScen == null) {
      // Possibly a literal drill through, without changing value in dimension
      return;
    }
    
    this.scenario = newScen;

    // Create target Report
    Report r = Portfolio.getOrCreate(context.getSession().getPortfolio().getName(), context).getReport(RiskNavConstants.TabCategory.Equity, rId);
    
    Underlying u;
    
    // A parsed id gives an underlying with an empty name; no id on any axis means Underlying.ALL.
    if (uid != null) {
      u = new Underlying(new ContractID(uid), "");
    } else {
      u = Underlying.ALL;
    }
    
    RiskNavSettings s = context.getSettings();
    // If loading fails with OlapException, r becomes the context's fallback report, and every
    // later step uses that report instead.
    try {
      s.loadReport(r, context.getTraderPersonality());
    } catch (OlapException e) {
      r = context.fallbackReport(r);
    } 
    
    context.getEquityTab().setUnderlying(u);
    
    if (r instanceof Profile) {
    	/*
    	 * Profile reports take the underlying through their filter settings.
    	 */
    	FilterSettings fs = ((Profile) r).getSelection();
    	// For ALL, null is stored, so the profile's contract filter is cleared.
    	fs.setContractId((u.isAll()) ? null : u.getContractId());
    } else {
      // Non-profile reports keep the underlying only on the tab; rId is recorded as the equity
      // report id in the settings.
      s.setReportIdFor(RiskNavConstants.TabCategory.Equity, rId);
    }
    
    // apply new Report
    context.applyReport(r);
    
  }
  
  
  /**
   * Scans one axis, parses each change member's bracket value into m, and returns the id of the
   * last contracts-dimension member seen, or null.
   */
  private Integer applyChangeMembers(List<MyMember> ms, PriceScenario m) {
    
    MyMember chgU = null;
    
    try {
      // Check for drillThrough members
      for (MyMember mem : ms) {
        if (hasChangeType("Price Change", mem)) {
          String s = extractBracketValue(mem);
          m.setPrice(Double.parseDouble(s));  // throws NumberFormatException
  
        } else if (hasChangeType("Volatility Change", mem)) {
          String s = extractBracketValue(mem);
          m.setVolatility(Double.parseDouble(s));
  
        } else if (hasChangeType("Interest Rate Change", mem)) {
          String s = extractBracketValue(mem);
          m.setRate(Integer.parseInt(s));
          
        } else if (RiskNavConstants.contractsDimensionName.equals(mem.getHierarchy().getUniqueName())) {
          chgU = mem;
        }
      }
      
    } catch (Exception e) {
      // The catch encloses the whole loop. A parse failure, such as a rate of 2.5 given to
      // Integer.parseInt, keeps the values set before it, skips the remaining members and still
      // returns the underlying found so far.
      LogWriter.Error(this, e);
    }
    
    return extractUnderlying(chgU);
  }
  
  
  private Integer extractUnderlying(MyMember mem) {
    if (mem == null)
      return null;
    
    // e.g. [Contracts.USD.NQZ5] -> USD.NQZ5
    String s = mem.toString().substring(RiskNavConstants.contractsDimensionName.length() + 1);
    
    // e.g. USD.NQZ5 -> NQZ5
    String[] parts = s.split("\\.");
    if (parts.length > 1) {
      s = parts[1];
      
      // e.g. [279096076] -> 279096076
      try {
        // Only the second dot-separated segment is used, and its first and last characters are
        // dropped: "[USD].[279096076]" splits into "[USD]" and "[279096076]", giving 279096076.
        s = s.substring(1, s.length() - 1);
        return Integer.parseInt(s);  // throws NumberFormatException
      } catch (NumberFormatException e) {
        LogWriter.Warn(this, "Invalid underlying", mem);
      }
    }
    
    return null;
  }
  
  
  /**
   * The first character of the hierarchy name is dropped before the prefix test, so "[Price
   * Changes]" becomes "Price Changes]", which matches "Price Change".
   */
  private boolean hasChangeType(String changeType, MyMember mem) {
    // e.g. [Price Changes].[MINUS_3_18]
    
    String memNm = mem.getHierarchy().getUniqueName().substring(1);
    return memNm.startsWith(changeType);
  }


  /**
   * Returns the text after the last '[' without the final character, so "[X].[1.5]" gives "1.5".
   */
  private String extractBracketValue(MyMember mem) {
  	String s = mem.toString().trim();
  	int bracketIndex = s.lastIndexOf('[');
  	return s.substring(bracketIndex + 1, s.length() - 1);
  }
  
  
  public PriceScenario getScenario() {
    return scenario;
  }


  public void selectRealtimeScenario() {
    LogWriter.Info(this, "Select realtime scenario", context.getSession().getDescription()); 
    scenario = PriceScenario.EMPTY;
  }
  
}
