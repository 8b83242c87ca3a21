/*
 * Pairs a value with the caption shown for it. toString returns the caption, so any component that
 * displays objects by toString shows the caption.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class LabeledValue<T> {

    private T value;
    final String caption;

    public LabeledValue(T value, String caption) {
       this.value = value;
       this.caption = caption;
    }

    public LabeledValue(T value) {
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       this.value = value;
       // With a non-null sentinel, a TabCategory value takes its own caption. Any other value uses
       // its toString, so a null value must not reach this constructor.
       if(constants != null && value instanceof TabCategory) {
          this.caption = ((TabCategory)value).getCaption();
       } else {
          this.caption = value.toString();
       }
    }

    @Override
    public String toString() {
       return this.caption;
    }

    public T getValue() {
       return this.value;
    }

    static <T> T peekValue(LabeledValue<T> labeledValue) {
       return labeledValue.value;
    }
 }
