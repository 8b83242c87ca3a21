package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyResult;
import com.solvirix.pivot.util.MemberRegistry;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.olap.Dimension;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import riskfeed.api.ComboKeyITF;

/**
 * Helper class related to ComboPositions
 */
public class ComboUtils {

  /**
   * Reads the combo leg flag of the given position from the "[Measures].[ComboLeg]" measure.
   *
   * @param ctx   the context holding the pivot table
   * @param pos   index of the position in the result
   * @return true if the flag is "T", false if it is another value or missing,
   *         empty if there is no table or no cell
   */
  public static Optional<Boolean> hasComboLegAt(RiskNavContext ctx, final int pos) {
    // A null context is treated the same as a context without a table and yields empty rather than
    // throwing.
    final PivotTable table = ctx == null ? null : ctx.getPivotTable();
    if (table == null) return Optional.empty();
    final PivotModel model = table.getModel();
    final MyResult queryResult = model.getResult();
    final int ix = DbUtils.findMeasureIndex(queryResult, "[Measures].[ComboLeg]");
    final MyCell cell = queryResult.getCell(model.getCellIndex(pos, ix));
    if (null != cell) {
      final Object value = cell.getValue();
      // Any value whose string form is not exactly "T", including null, counts as false; only a
      // missing cell gives empty.
      return Optional.of(value != null && "T".equals(value.toString()));
    }
    return Optional.empty();
  }


  /**
   * Returns true if the member's dimension is the DESCRIPTION or CONTRACT
   * and the member is a combo member.
   * Summary members are no combo members even if they have the same text
   * @return true if the member is a combo member
   */
  public static boolean isComboMember(RiskNavConstants.TabCategory tab, MemberRegistry member) {
    final MyMember mem = getComboMember(member);
    return isComboContract(tab, mem);
  }

  private static MyMember getComboMember(MemberRegistry member) {
    // The contract member is preferred; a summary contract member falls back to the description
    // member, so summary rows are not taken as combos by their text alone.
    MyMember mem = member.getMember(Dimension.CONTRACTS.getDimensionName());
    if (mem == null || mem.isSummary()) {
      mem = member.getMember(Dimension.DESCRIPTION.getDimensionName());
    }
    return mem;
  }

  /**
   * returns true if one of the members in the list is a combo member
   * @return true if anyone of the members of a list is a combo member
   */
  public static boolean anyComboMember(RiskNavConstants.TabCategory tab, List<MyMember> ls) {
    // Unsupported tabs short-circuit before the list is read, so the list is never touched for
    // them.
    return tab.isComboPositionSupported() && ls.stream().anyMatch(m -> isComboCompatible(tab, m));
  }

  /** @return true if the depth of mem suggests a combo member */
  public static boolean isComboLevel(RiskNavConstants.TabCategory tab, MyMember mem) {
    if (mem == null) return false;
    // PnL puts contract combos two levels deeper (depth 4) than the other tabs (depth 2); any
    // member at or above that depth matches.
    final int marker = (tab == RiskNavConstants.TabCategory.PnL ? 4 : 2);
    return mem.getDepth() <= marker;
  }

  /** returns true if the dimension indicates a combo (DESCRIPTION or Contract dimension) */
  public static boolean isComboContract(RiskNavConstants.TabCategory tab, MyMember mem) {
    boolean ans = false;
    if (mem != null) {
      final String source = mem.getDimension().getSchemaName();

      ans = Dimension.CONTRACTS.getSchemaName().equals(source);

      if (ans) {
        // Contract members are combos only at exactly the combo depth, unlike isComboLevel, which
        // accepts shallower depths too.
        ans = mem.getDepth() == (tab == RiskNavConstants.TabCategory.PnL ? 4 : 2);
      } else {
        ans = Dimension.DESCRIPTION.getSchemaName().equals(source);
        if (ans) {
          // Description members are combos only at depth 1.
          ans = mem.getDepth() == 1;
        }
      }
    }
    return ans;
  }

  /**
   * @return  The Id of the parentMember. For example if the member
   * is an UM it returns the unique name of the combo
   */
  public static String getComboKeyOf(RiskNavConstants.TabCategory tab, MemberRegistry member) {
    // Returns null both for unsupported tabs and when no combo member is found.
    if (!tab.isComboPositionSupported()) return null;
    MyMember target = getComboMember(member);

    return getComboKeyName(tab, target);
  }

  /**
   * assume that all members have the same dimension - returns the combokey of the parent -
   * or null if no members are combo members.
   */
  public static String findComboKey(RiskNavConstants.TabCategory tab, List<MyMember> list) {
    // findAny returns an arbitrary match, which is only meaningful under the assumption that all
    // combo keys in the list are the same.
    return list.stream().map(m -> toComboKey(tab, m))
        .filter(Objects::nonNull)
        .findAny().orElse(null);
  }

  /** is the dimension of id contract or description */
  public static boolean isComboDimension(String id) {
    var ans = Dimension.CONTRACTS.getSchemaName().equals(id);
    if (!ans) {
      ans = Dimension.DESCRIPTION.getSchemaName().equals(id);
    }
    return ans;
  }

  /**
   * @param tab      the tab category
   * @param mem      any member
   * @return         Id of the combo or null if the member is not a combo
   * member or its parent or greatParent.
   */
  public static String getComboKeyName(RiskNavConstants.TabCategory tab, MyMember mem) {
    if (!tab.isComboPositionSupported()) return null;
    String ans = null;
    if (mem != null) {
      // Holds the depth at which the combo ancestor sits: 4 or 2 for contracts, 1 for description,
      // 0 for other dimensions.
      int isConvert = 0;
      final String source = mem.getDimension().getSchemaName();

      if (Dimension.CONTRACTS.getSchemaName().equals(source)) {
        isConvert = (tab == RiskNavConstants.TabCategory.PnL ? 4 : 2);
      } else isConvert = Dimension.DESCRIPTION.getSchemaName().equals(source) ? 1 : 0;

      // Members shallower than the combo depth have no combo ancestor; e.g. on PnL a contract
      // member at depth 3 returns null.
      if (isConvert > 0 && mem.getDepth() >= isConvert) {
        var parent = mem;
        // Walks up until the combo depth; e.g. on PnL a depth-6 leg climbs two parents to its
        // depth-4 combo.
        while (parent.getDepth() > isConvert) {
          parent = parent.getParent();
        }
        // An "all" member at the combo depth is not a combo, so null is returned for it.
        if (!parent.isAll()) ans = parent.getUniqueName();
      }
    }
    return ans;
  }

  /**
   * @return true if the member is combo member and belongs to a combo.
   */
  public static boolean hasComboKey(RiskNavConstants.TabCategory tab, MyMember member) {
    return tab != null && member != null && getComboKeyName(tab, member) != null;
  }

  /** returns the leg price, NaN if the leg ratio is missing or zero */
  public static double computeComboLegPrice(ComboKeyITF t, ContractID c, double comboLegPrice) {
    // Ratios are looked up per leg contract; a missing leg gives NaN instead of an exception.
    final Double edgeRatio = t.getLegRealRatios().get(c);
    // Example: combo leg price 10.0 with ratio -2.0 gives -5.0; a zero ratio gives NaN instead of
    // an infinity.
    return edgeRatio != null && edgeRatio != 0.0
        ? comboLegPrice / edgeRatio
        : Double.NaN;
  }

  /**
   *
   * @param key  the combo key name
   * @return  the combo key in the services model or ComboKeyITF.NULL
   */
  public static ComboKeyITF lookupComboKey(String key) {
    ComboKeyITF ans = null;
    if (key != null) {
      final var observer = AppServices.getRiskNavObserver();
      if (observer != null) {
        ans = observer.getComboKey(key);
        if (ans == null) LogWriter.Warn(ComboUtils.class, new Object[]{"Missing combo key!", key});
      }
    }
    // Callers always receive a non-null result; a null key, missing observer or unknown key all
    // map to ComboKeyITF.NULL, and only the unknown key is logged.
    return ans != null ? ans : ComboKeyITF.NULL;
  }

  /* ======================== HELPER ========================= */

  private static String toComboKey(RiskNavConstants.TabCategory tab, MyMember mem) {
    return getComboKeyName(tab, mem);
  }

  private static boolean isComboCompatible(RiskNavConstants.TabCategory tab, MyMember m) {
    return isComboContract(tab, m);
  }
}
