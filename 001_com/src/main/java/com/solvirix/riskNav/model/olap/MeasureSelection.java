package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.util.TextFieldState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextField;

public class MeasureSelection {

    private final List <MyMember> members;
    private final RiskMeasure measure;
    private final TextFieldState filterField;
    
    /**
     * @param members
     * @param measure
     * @param filterField
     */
    public MeasureSelection(List<MyMember> members, RiskMeasure measure, JTextField filterField) {
        this.members = Collections.unmodifiableList(new ArrayList<>(members));
        this.measure = measure;
        // Wraps the field in TextFieldState when the object is built, so the filter field is
        // captured at that point and not read later.
        this.filterField = new TextFieldState(filterField);
    }

    /**
     * @return the measure
     */
    public RiskMeasure getMeasure() {
        return measure;
    }

    /**
     * @return the members
     */
    public List<MyMember> getMembers() {
        return members;
    }

    /**
     * @return the name of the edited row's contract: its innermost row member (the last member that
     *         is neither a measure nor an all member), as the grid's row headers show it; null if none
     */
    public String getContractId() {
        String contractId = null;
        for (MyMember m : members) {
            if (!m.isMeasure() && !m.isAll())
                contractId = m.getName();
        }
        return contractId;
    }

    /**
     * @return the filter field state
     */
    public TextFieldState getFilterField() {
        return filterField;
    }
    
    @Override
    public String toString() {
        return "(" + measure + ", " + Arrays.toString(members.toArray()) + ") => " + filterField;
    }
}
