/*
 * Implements the Mondrian user-defined function "UsedCurrency", which takes one string argument,
 * evaluates it in the current context and returns it as a string, or null when it evaluates to
 * null.
 */
package com.solvirix.riskNav.mondrian;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class UsedCurrencyFunction implements UserDefinedFunction {

    @Override
    public String getName() {
        return "UsedCurrency";
    }

    @Override
    public String getDescription() {
        return "Returns proper currency for the given aggregation level";
    }

    @Override
    public Syntax getSyntax() {
        return Syntax.Function;
    }

    @Override
    public Type getReturnType(Type[] parameterTypes) {
        return new StringType();
    }

    @Override
    public Type[] getParameterTypes() {
        return new Type[] {new StringType()};
    }

    public Object execute(Evaluator evaluator, Argument[] arguments) {
            Object   vv = arguments[0].evaluateScalar(evaluator);
            // No currency lookup happens here: the text comes entirely from the caller's
            // expression, and a scalar that is not a String is converted with toString.
            return vv != null? vv.toString(): null;
        }

    @Override
    public String[] getReservedWords() {
        return null;
    }

}
