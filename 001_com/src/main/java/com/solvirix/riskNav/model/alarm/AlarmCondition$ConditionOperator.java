package com.solvirix.riskNav.model.alarm;

import ji18n.RiskNavLanguage;

/**
 * Comparison operators for the condition of an alarm.
 */
public enum AlarmCondition$ConditionOperator {

    /**
     * Each constant holds a plain caption, an HTML-escaped caption for markup texts and a
     * localized description.
     */
    Less("<", "&lt;", RiskNavLanguage.d().a("RiskNav.ConditionLess")),
    LessOrEqual("<=", "&lt;=", RiskNavLanguage.d().a("RiskNav.ConditionLessOrEquals")),
    Equal("=", "=", RiskNavLanguage.d().a("RiskNav.ConditionEqual")),
    NotEqual("<>", "&lt;&gt;", RiskNavLanguage.d().a("RiskNav.ConditionNotEqual")),
    GreaterOrEqual(">=", "&gt;=", RiskNavLanguage.d().a("RiskNav.ConditionGreaterOrEquals")),
    Greater(">", "&gt;", RiskNavLanguage.d().a("RiskNav.ConditionGreater"));

    private final String caption;
    private final String htmlCaption;
    private final String description;

    AlarmCondition$ConditionOperator(final String caption, final String htmlCaption, final String description) {
        this.caption = caption;
        this.htmlCaption = htmlCaption;
        this.description = description;
    }

    /**
     * Returns the string representation to be used in ui components.
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Returns the HTML string representation to be used in ui texts.
     */
    public String getHtmlCaption() {
        return htmlCaption;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A NaN operand always gives false, even for NotEqual, where Java's != alone would give true.
     * Example: NotEqual.test(NaN, 1.0) is false.
     */
    public boolean test(double leftOperand, double rightOperand) {
        if (Double.isNaN(leftOperand) || Double.isNaN(rightOperand)) return false;
        switch (this) {
            case Less:
                return leftOperand < rightOperand;
            case LessOrEqual:
                return leftOperand <= rightOperand;
            case Equal:
                return leftOperand == rightOperand;
            case NotEqual:
                return leftOperand != rightOperand;
            case GreaterOrEqual:
                return leftOperand >= rightOperand;
            case Greater:
                return leftOperand > rightOperand;
        }
        // Reached only if a constant is added without a case above.
        return false;
    }

}
