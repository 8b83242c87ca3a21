package com.solvirix.riskNav.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import com.solvirix.pivot.view.TextResolver;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;

import ji18n.RiskNavLanguage;

import riskfeed.api.IndustryGroup;

/**
 * Drop-down selector for choosing {@link IndustryGroup} filter.
 */
public class IndustrySelector extends JPanel implements MouseListener {
    /** Preferred width for the selector area. */
    public static final int PREFERRED_WIDTH = 160;
    
    /** Preferred height for the selector area. */
    public static final int PREFERRED_HEIGHT = 20;
    
    private RiskNavContext context;
    private JLabel label;
    private JLabel arrowLabel;
    private final Long rootId;
    
    /**
     * Constructs a new IndustrySelector.
     *
     * @param context The RiskNav context.
     */
    public IndustrySelector(RiskNavContext context) {
        super(new BorderLayout());
        
        this.label = null;
        this.arrowLabel = null;
        this.context = context;
        // The value comes from getTimeoutMillis and is read back later through getRootId; it is
        // captured once and never refreshed.
        this.rootId = context.getTimeoutMillis();

        setPreferredSize(new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT));
        
        // Borrow the text field's colours and border
        JTextField textField = new JTextField();
        Color defaultBackground = textField.getBackground();
        Color defaultForeground = textField.getForeground();
        
        label = new JLabel();
        arrowLabel = new JLabel(IconRegistry.loadIcon("com/solvirix/riskNav/icons/folding_open.gif"));
        
        label.setBackground(defaultBackground);
        label.setForeground(defaultForeground);
        arrowLabel.setBackground(defaultBackground);
        arrowLabel.setForeground(defaultForeground);
        
        setBackground(defaultBackground);
        setForeground(defaultForeground);
        
        // Only the text label is opaque; the arrow label shows the panel background, which is set
        // to the same colour.
        label.setOpaque(true);
        label.setBorder(null);
        arrowLabel.setBorder(null);
        arrowLabel.setPreferredSize(new Dimension(16, 16));
        
        setBorder(textField.getBorder());
        
        add(label, BorderLayout.CENTER);
        add(arrowLabel, BorderLayout.EAST);

        // Add listeners
        label.addMouseListener(this);
        arrowLabel.addMouseListener(this);
        
        refreshLabel();
    }

    /**
     * Updates the font of this component and its children.
     *
     * @param font The font to apply.
     */
    public void setFont(Font font) {
        super.setFont(font);
        // The JPanel constructor can call setFont before the labels exist, so label may still be
        // null here.
        if ( label != null) {
            label.setFont(font);
        }
    }
    
    /**
     * Applies the selected industry group to the trade model.
     *
     * @param group The industry group to apply.
     */
    protected void applyGroup(IndustryGroup group) {
        getContext().getTabModel().setIndustryGroup(group);
        
        refreshLabel();
    }

    /**
     * Refreshes the current label text.
     */
    public void refreshLabel() {
        IndustryGroup industryGroup = getContext().getTabModel().getFilter().getIndustryGroup();
        // A missing filter group is shown as ALL_INDUSTRIES rather than left blank.
        if (industryGroup== null) {
            industryGroup= IndustryGroup.ALL_INDUSTRIES;
        }
        
        label.setText(industryGroup.toString());
        label.setToolTipText(TextResolver.resolve(industryGroup.toString()));
    }
    
    /** the profile tab's name: the label shows the tab model's industry group again */
    public void refresh() {
        refreshLabel();
    }

    /** @return The RiskNav context. */
    private RiskNavContext getContext() {
        return context;
    }
    
    /**
     * Handles mouse click events.
     * 
     * @param e The mouse click event.
     */
    public void mouseClicked(MouseEvent e) {
        showMenu();
    }
    
    public void mouseEntered(MouseEvent e) {
        // Re-reads the filter on hover so the text follows changes made elsewhere to the trade
        // model.
        refreshLabel();
    }
    
    public void mouseExited(MouseEvent e) {    }
    public void mousePressed(MouseEvent e) {    }
    public void mouseReleased(MouseEvent e) {    }
    
    /**
     * Displays the hierarchical industry menu.
     */
    private void showMenu() {
        // The menu is rebuilt from the current snapshot on every click, so it always lists the
        // latest groups.
        List<IndustryGroup> groupList = getContext().getQuickDatabase().getDatabase().getUnderlyingCache().getGroupsForTab(getContext().getQuickDatabase().getPortfolioKey(), getContext().getTabModel().getTabCategory());
        JPopupMenu menu = new JPopupMenu();
        
        // Organize groups into a tree
        Map<String, Map<String,List<String>>> tree = new TreeMap<String, Map<String,List<String>>>();
        for (IndustryGroup industryGroup : groupList) {
            String sector = industryGroup.getSector();
            String group = industryGroup.getGroup();
            String subgroup = industryGroup.getSubgroup();
            
            // Groups with no sector are skipped; a group with a sector but no group still creates
            // an empty sector entry, which becomes a plain item.
            if (sector == null) {
                continue;
            }
            Map<String,List<String>> sectorMap = tree.get(sector);
            if (sectorMap == null) {
                sectorMap = new TreeMap<String, List<String>>();
                tree.put(sector, sectorMap);
            }
            
            if (group == null) {
                continue;
            }
            List<String> subgroupList = sectorMap.get(group);
            if (subgroupList == null) {
                subgroupList = new ArrayList<String>();
                sectorMap.put(group, subgroupList);
            }
            // The subgroup may be null and is still added, so the list is non-empty and the group
            // renders as a submenu.
            subgroupList.add(subgroup);
        }
        
        // Special "All" item
        JMenuItem allGroups = new JMenuItem(IndustryGroup.ALL_INDUSTRIES.toString());
        bindItem(menu, allGroups, IndustryGroup.ALL_INDUSTRIES);
        menu.add(allGroups);
        menu.addSeparator();

        // Render the tree
        for (Map.Entry<String, Map<String,List<String>>> entry : tree.entrySet()) {
            String sector = entry.getKey();
            IndustryGroup sectorGroup = groupOf(sector);
            Map<String,List<String>> menuSubgroups = entry.getValue();
            
            // A sector with no groups is a single selectable item; otherwise it becomes a submenu
            // whose first entry selects the whole sector.
            if (menuSubgroups.isEmpty()) {
                JMenuItem sectorItem = new JMenuItem(sector);
                bindItem(menu, sectorItem, sectorGroup);
                menu.add(sectorItem);
            } else {
                JMenu sectorItem = new JMenu(sector);
                
                JMenuItem impliedItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.AllGroups"));
                bindItem(menu, impliedItem, sectorGroup);
                // The JMenu itself is bound too, so clicking the submenu header also selects the
                // sector.
                bindItem(menu, sectorItem, sectorGroup);
                
                sectorItem.add(impliedItem);
                sectorItem.addSeparator();
                
                for (Map.Entry<String,List<String>> subgroup : menuSubgroups.entrySet()) {
                    String group = subgroup.getKey();
                    IndustryGroup groupGroup = subgroupOf(sector, group);
                    List<String> subgroupList = subgroup.getValue();
                    
                    if (subgroupList.isEmpty()) {
                        JMenuItem groupItem = new JMenuItem(group);
                        bindItem(menu, groupItem, groupGroup);
                        
                        sectorItem.add(groupItem);
                    } else {
                        JMenu groupItem = new JMenu(group);
                        
                        JMenuItem impliedGroupItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.AllSubgroups"));
                        bindItem(menu, impliedGroupItem, groupGroup);
                        // As with the sector, both the implied item and the submenu header select
                        // the whole group.
                        bindItem(menu, groupItem, groupGroup);
                        
                        groupItem.add(impliedGroupItem);
                        groupItem.addSeparator();
                        
                        for (Iterator< String> subgroupIter = subgroupList.iterator(); subgroupIter.hasNext();) {
                            String subgroupName = subgroupIter.next();
                            IndustryGroup subgroupGroup = new IndustryGroup(sector, group, subgroupName);
                            JMenuItem subgroupItem = new JMenuItem(subgroupName);
                            bindItem(menu, subgroupItem, subgroupGroup);
                            groupItem.add(subgroupItem);
                        }
                        
                        sectorItem.add(groupItem);
                    }
                }
                
                menu.add(sectorItem);
            }
        }
        
        Messages.localize(menu);
        // Opens just below the selector, aligned to its left edge.
        menu.show(this, 0, getHeight());
    }
    
    /**
     * Binds a menu item to an industry group selection.
     *
     * @param menu The parent menu.
     * @param item The menu item.
     * @param group The group to associate.
     */
    private void bindItem(JPopupMenu menu, JMenuItem item, IndustryGroup group) {
        // One handler per item listens for actions, mouse and change events; it is given the popup
        // as well as the item.
        IndustryMenuHandler listener = new IndustryMenuHandler(this, menu, item, group);
        item.addActionListener(listener);
        item.addMouseListener(listener);
        item.addChangeListener(listener);
    }
    
    /** Releases the context. */
    public void dispose() {
        // After this call getContext returns null, so any later refresh or click fails.
        context = null;
    }
    
    /**
     * Returns an industry group for a specified level-1 name.
     *
     * @param group1 The level1 name.
     * @return The resolved industry group.
     */
    private static IndustryGroup groupOf(String group1) {
        return IndustryGroup.allGroupsAndSubGroup(group1);
    }
    
    /**
     * Returns an industry group for a specified set of names.
     *
     * @param group1 The level1 name.
     * @param group2 The level2 name.
     * @return The resolved industry group.
     */
    private static IndustryGroup subgroupOf(String group1, String group2) {
        return IndustryGroup.allSubGroup(group1, group2);
    }
    
    /**
     * Returns an empty industry group.
     * 
     * @return an empty industry group.
     */
    public static IndustryGroup emptyGroup() {
        return IndustryGroup.emptyGroup();
    }
    
    /**
     * Returns the root ID captured when the selector was created.
     *
     * @param selector The selector instance.
     * @return The root ID.
     */
    static Long getRootId(IndustrySelector selector) {
        return selector.rootId;
    }
}
