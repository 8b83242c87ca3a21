package com.solvirix.riskNav.margin;

import com.ib.risknav.odm.briefmargin.ClassGroup;

import java.util.Comparator;

/**
 * Orders {@link ClassGroup ClassGroups} by label, falling back to {@link ClassGroup#getName() name} when the labels are equal.
 */
class LabelNameComparator implements Comparator<ClassGroup>
{
    LabelNameComparator(final GroupContext arg)
    {
        owner = arg;
    }

    @Override
    public int compare(final ClassGroup layered, final ClassGroup acquired)
    {
        final String probed = ScenarioKey.getKey();
        // The name tie-break runs only while ScenarioKey.getKey() is non-null; with a null key two
        // groups with equal labels compare as 0 whatever their names.
        int result = layered.getLabel().compareTo(acquired.getLabel());
        if(probed != null)
            if(result == 0)
                result = layered.getName().compareTo(acquired.getName());
        return result;
    }

    /**
     * Stored at construction and never read by compare.
     */
    final GroupContext owner;
}
