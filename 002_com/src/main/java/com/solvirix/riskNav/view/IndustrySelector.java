/*
 * Lets the user pick an industry group from a popup menu of sectors, groups and subgroups. A pick
 * goes to the selection model, and the title label is then refreshed from the settings. buildMenu
 * first sorts the retrieved groups into nested maps. It then emits an all-industries item and one
 * entry per sector, where each nested menu starts with an item selecting the whole sector or
 * group.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import riskfeed.api.IndustryGroup;

/**
 * Panel to select an industry group from a popup menu of sectors, groups and subgroups.
 */
public class IndustrySelector extends AbstractPopupPanel<IndustryGroup> {

  public IndustrySelector(RiskNavContext context) {
    super(context);
  }

  @Override
  protected void select(IndustryGroup value) {
    // Storing the value first means initContent then shows what the settings now hold, not the raw
    // argument.
    getSelectionModel().setIndustry(value);
    initContent();
  }

  @Override
  public void initContent() {
    IndustryGroup industry = getSelectionModel().getSettings().getIndustry();
    // No stored industry is displayed as the all-industries label.
    if (industry == null) {
      industry = IndustryGroup.ALL_INDUSTRIES;
    }
    titleLabel.setText(industry.toString());
    titleLabel.setToolTipText(ViewSupport.getTextFormatter().wrapWithHtmlFontSize(industry.toString()));
  }

  /**
   * Invoked when the mouse enters a component.
   *
   * @param e event to handle
   */
  @Override
  public void mouseEntered(MouseEvent e) {
    // Re-reading on hover picks up changes made to the settings elsewhere since the last refresh.
    initContent();
  }

  @Override
  protected TypedLinkedMap<JComponent> buildMenu(JPopupMenu menu) {
    TypedLinkedMap<JComponent> result = new TypedLinkedMap<JComponent>();

    List<IndustryGroup> sectors = context.getRetrieval().getRiskNavRetrieval().getRiskFeedRetrieval().getIndustryGroups();
    // TreeMaps sort sectors and groups by name, while subgroups keep retrieval order and
    // duplicates. For example, (Tech, Software, Apps), (Tech, Software, Games) and (Energy, Oil,
    // Gas) give Energy before Tech, with Software holding [Apps, Games].
    Map<String, Map<String, List<String>>> map = new TreeMap<String, Map<String, List<String>>>();
    for (IndustryGroup pair : sectors) {
      String sector = pair.getSector();
      String group = pair.getGroup();
      String subGroup = pair.getSubgroup();
      // Entries without a sector are skipped entirely.
      if (sector == null) {
        continue;
      }
      Map<String, List<String>> groupMap = map.get(sector);
      if (groupMap == null) {
        groupMap = new TreeMap<String, List<String>>();
        map.put(sector, groupMap);
      }
      // A sector whose entries have no group keeps an empty group map, so it later becomes a plain
      // item.
      if (group == null) {
        continue;
      }
      List<String> subGroupList = groupMap.get(group);
      if (subGroupList == null) {
        subGroupList = new ArrayList<String>();
        groupMap.put(group, subGroupList);
      }
      subGroupList.add(subGroup);
    }
    ThemedMenuItem allItem = new ThemedMenuItem(IndustryGroup.ALL_INDUSTRIES.toString());
    attachListeners(menu, allItem, IndustryGroup.ALL_INDUSTRIES);
    addItem(result, allItem);
    addSeparator(result);

    for (Iterator<?> i = map.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry<?, ?> entry = (Map.Entry<?, ?>)i.next();
      String label = (String)entry.getKey();
      IndustryGroup sectorPair = groupFor(label);
      Map<?, ?> value = (Map<?, ?>)entry.getValue();
      if (value.isEmpty()) {
        // This item gets no attachListeners call, unlike every other entry.
        addItem(result, new ThemedMenuItem(label));
      } else {
        JMenu bNestedMenu = new JMenu(label);
        initMenu(bNestedMenu);
        TypedLinkedMap<JComponent> innerResult = new TypedLinkedMap<JComponent>();
        ThemedMenuItem allGroupsItem = new ThemedMenuItem(Messages.getString("AllGroups"));
        attachListeners(menu, allGroupsItem, sectorPair);
        // The submenu itself and its first item carry the same sector-wide group, so either
        // selects the whole sector.
        attachListeners(menu, bNestedMenu, sectorPair);
        addItem(innerResult, allGroupsItem);
        addSeparator(innerResult);

        for (Iterator<?> i2 = value.entrySet().iterator(); i2.hasNext(); ) {
          Map.Entry<?, ?> e = (Map.Entry<?, ?>)i2.next();
          String groupName = (String)e.getKey();
          IndustryGroup groupPair = subGroupFor(label, groupName);
          List<?> subGroupList = (List<?>)e.getValue();
          if (subGroupList.isEmpty()) {
            ThemedMenuItem menuItem = new ThemedMenuItem(groupName);
            attachListeners(menu, menuItem, groupPair);
            addItem(innerResult, menuItem);
          } else {
            JMenu nestedMenu = new JMenu(groupName);
            initMenu(nestedMenu);
            TypedLinkedMap<JComponent> innerItems = new TypedLinkedMap<JComponent>();
            ThemedMenuItem allSubgroupsItem = new ThemedMenuItem(Messages.getString("AllSubgroups"));
            attachListeners(menu, allSubgroupsItem, groupPair);
            // As with sectors, the group submenu and its first item both select the whole group.
            attachListeners(menu, nestedMenu, groupPair);
            addItem(innerItems, allSubgroupsItem);
            addSeparator(innerItems);

            for (Iterator<?> i3 = subGroupList.iterator(); i3.hasNext(); ) {
              String subGroupName = (String)i3.next();
              // Each subgroup item carries the full sector, group and subgroup triple.
              IndustryGroup pair = new IndustryGroup(label, groupName, subGroupName);
              ThemedMenuItem menuItem = new ThemedMenuItem(subGroupName);
              attachListeners(menu, menuItem, pair);
              addItem(innerItems, menuItem);
            }
            // The nested item map is stored under its JMenu key, and the whole tree is returned
            // for the caller to build from.
            innerResult.put(nestedMenu, innerItems);
          }
        }
        result.put(bNestedMenu, innerResult);
      }
    }

    return result;
  }

  private static IndustryGroup groupFor(String sectorName) {
    return IndustryGroup.allGroupsAndSubGroup(sectorName);
  }

  private static IndustryGroup subGroupFor(String sectorName, String groupName) {
    return IndustryGroup.allSubGroup(sectorName, groupName);
  }

  public static IndustryGroup emptyGroup() {
    return IndustryGroup.emptyGroup();
  }
}
