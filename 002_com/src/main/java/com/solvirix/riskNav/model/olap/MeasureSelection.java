/*
 * Pairs a risk measure with a read-only copy of pivot members and a binding around a Swing text
 * field, all fixed at construction and read through getters.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.util.TextFieldBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextField;

public class MeasureSelection {


  private final List<MyMember> members;


  private final RiskMeasure riskMeasure;


  private final TextFieldBinding textField;


  /**
   * Copying before wrapping keeps later edits to the caller's list from showing through
   * getMembers, which returns an unmodifiable view.
   */
  public MeasureSelection(List<MyMember> members, RiskMeasure riskMeasure, JTextField textField) {
    this.members = Collections.unmodifiableList(new ArrayList<>(members));
    this.riskMeasure = riskMeasure;
    this.textField = new TextFieldBinding(textField);
  }

  public RiskMeasure getRiskMeasure() {
    return riskMeasure;
  }

  public List<MyMember> getMembers() {
    return members;
  }

  public TextFieldBinding getTextField() {
    return textField;
  }

  public String toString() {
    return "(" + riskMeasure + ", " + Arrays.toString(members.toArray()) + ") => " + textField;
  }
}
