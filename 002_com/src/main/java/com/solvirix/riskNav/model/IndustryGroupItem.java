/*
 * Mutable holder that pairs an industry group with an id and an Underlying, which is kept in a
 * field named clearing, plus selection and expansion flags. The group starts as an empty sector,
 * group and subgroup triple. It can be replaced but never set to null, so toString can always read
 * its three parts.
 */
package com.solvirix.riskNav.model;

import riskfeed.api.IndustryGroup;

/**
 * Holds an industry group together with its id, clearing and the selection and expansion state.
 */
public class IndustryGroupItem
{
    private final long         id;
    private final Underlying clearing;
    private IndustryGroup industryGroup = new IndustryGroup("", "", ""); // Sector, group and subgroup of this item
    private boolean        selected = false;  // Tells if an industry has been selected
    private boolean        expanded = false;
    

    public IndustryGroupItem(long id, Underlying clearing, boolean selected)
    {
        this.clearing = clearing;
        this.id = id;
        this.selected = selected;
    }

    public IndustryGroup getIndustryGroup()
    {
        return industryGroup;
    }

    public void setIndustryGroup(IndustryGroup industryGroup)
    {
        if (industryGroup == null) throw new NullPointerException("Industry group can't be null!");
        this.industryGroup = industryGroup;
    }

    @Override
    public String toString()
    {
        // For id 7 the result reads "Industry_7[<clearing>;<sector>;<group>;<subgroup>]", using
        // the clearing's own toString.
        return "Industry_" + id + "[" + clearing.toString() + ";" + industryGroup.getSector() + ";" + industryGroup.getGroup() + ";" + industryGroup.getSubgroup() + "]";
    }

    public long getId()
    {
        return id;
    }

    public Underlying getClearing()
    {
        return clearing;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }


    public boolean isExpanded()
    {
        return expanded;
    }


    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }
}
