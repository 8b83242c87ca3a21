/*
 * Wrapper that presents another reference contract as plain text, without HTML. It also acts as
 * its own header.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.fonts.HtmlTools;

class PlainTextNode extends WrappedReferenceContract
{
    private boolean includeDetails;

    PlainTextNode(ReferenceContract wrapped, boolean extraInfo)
    {
        super(wrapped);
        includeDetails = extraInfo;
    }

    @Override
    public String toString()
    {
        // The flag given at construction decides whether the wrapped label includes details; the
        // HTML is stripped afterwards.
        return HtmlTools.unHtmlize(wrapped.getLabel(includeDetails));
    }

    @Override
    public ReferenceContract asHeader()
    {
        return this;
    }
}
