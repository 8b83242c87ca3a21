/*
 * Wrapper whose string form is a fixed label instead of the wrapped contract's label.
 */
package com.solvirix.riskNav.view.menu;

class TextLabelNode extends WrappedReferenceContract
{
    private final String label;

    TextLabelNode(ReferenceContract wrapped, String labelText)
    {
        super(wrapped);
        label = labelText;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
