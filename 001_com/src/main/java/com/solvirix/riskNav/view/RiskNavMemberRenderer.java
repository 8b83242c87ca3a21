/*
 * Chooses labels for pivot members in several dimensions. Captions and text first read the member
 * key as a contract id and use that contract's label. If that fails, they dispatch on the
 * dimension name: Symbol goes to a ContractMemberRenderer delegate, FutUnder keys go through a
 * static contract lookup, Combo keys go to ComboKeyMemberFormatter, and anything else goes to the
 * base renderer. Tooltips, HTML-free text and clipped text skip the key lookup and use only the
 * dimension dispatch. The delegate, contract store and config stay in fields until
 * releaseResources clears them.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.BaseMemberRenderer;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.mondrian.ComboKeyMemberFormatter;
import com.solvirix.riskNav.util.Messages;

import java.awt.FontMetrics;
import java.util.Optional;

public class RiskNavMemberRenderer extends BaseMemberRenderer {
    private ContractMemberRenderer delegate;
    private ContractLookup contractStore;
    private RiskNavHost config;
    
    public RiskNavMemberRenderer(Portfolio db) {
        // Builds its own ContractMemberRenderer for Symbol members; the two-argument form lets a
        // caller supply one.
        this(db, new ContractMemberRenderer(db));
    }
    
    public RiskNavMemberRenderer(Portfolio db, ContractMemberRenderer del) {
        super(db.getDatabase());
        delegate = del;
        config = Messages.getObserver();
        // The contract store comes from the observer's TPS model, so config must be read first.
        contractStore = config.getTpsModel();
    }

    @Override
    public String renderMemberText(MyMember member) {
        // Display text set on the member wins over every lookup below. Captions have no such step.
        if (member.hasDisplayText()) { return member.getDisplayText(); }

        if (!member.isAllMember()) {
            try {
                // A non-numeric key or missing store throws and is ignored, and a null label also
                // falls through, so either way the dimension-based text is used.
                String label = lookupLabel(member);
                if (label != null) { return label; }
            } catch (Exception ignore) {}
        }

        return formatMemberText(member);
    }

    protected String formatMemberText(MyMember member) {
        String type = member.getDimensionName();
        if ("Symbol".equals(type)) {
            return delegate.renderMemberText(member);
            
        } else if ("FutUnder".equals(type)) {
            return labelForContractId(member.getKey());

        } else if ("Combo".equals(type)) {
            return ComboKeyMemberFormatter.formatComboId(config, member.getKey());
        
        } else {
            return renderBaseMemberText(member);
        }
    }

    /**
     *  Releases the references held by this renderer
     */
    public void releaseResources() {
        // Call this only once rendering is finished, since later calls that reach the delegate or
        // config meet null references. The inherited renderContext is dropped too.
        delegate = null;
        contractStore = null;
        renderContext = null;
        config = null;
    }

    protected String renderBaseMemberText(MyMember member) {
        return super.renderMemberText(member);
    }

    @Override
    public String renderMemberCaption(MyMember member) {
        if (!member.isAllMember()) {
            try {
                String label = lookupLabel(member);
                if (label != null) { return label; }
            } catch (Exception ignore) {}
        }

        return renderCaptionByType(member);
    }

    protected String renderCaptionByType(MyMember member) {
        String type = member.getDimensionName();
        if("Symbol".equals(type)) {
            return delegate.renderMemberCaption(member);
            
        } else if("FutUnder".equals(type)) {
            return labelForContractId(member.getKey());
            
        } else if( "Combo".equals(type) ){
            return ComboKeyMemberFormatter.formatComboId(config, member.getKey());
            
        } else {
            return renderBaseMemberCaption(member);
        }
    }

    protected String renderBaseMemberCaption(MyMember member) {
        return super.renderMemberCaption(member);
    }

    private String lookupLabel(MyMember member) {

        // For example, key "-3" goes to DbUtils, "1234" goes to the contract store, and "AAPL"
        // throws NumberFormatException, which both callers catch.
        int conId = Integer.parseInt(member.getKey());
        // Negative keys are not contract ids; they are described by DbUtils instead of being looked
        // up in the contract store.
        if (conId < 0) { return DbUtils.labelOf(conId); }

        ContractID contractId = new ContractID(conId);
        // A contract that is not found yields null, not an empty label, so the caller goes on to
        // its fallback.
        return Optional.ofNullable(contractStore.getContract(contractId))
                .map(ContractPosition::getLabel).orElse(null);
}

    @Override
    public String getToolTip(MyMember member) {
        String type = member.getDimensionName();
        if("Symbol".equals(type)) {
            return delegate.getToolTip(member);
            
        } else if("FutUnder".equals(type)) {
            return labelForContractId(member.getKey());
            
        } else if( "Combo".equals(type) ){
            return ComboKeyMemberFormatter.formatComboId(config, member.getKey());
            
        } else {
            return super.getToolTip(member);
        }
    }

    @Override
    public String renderMemberTextWithoutHtml(MyMember member) {
        String type = member.getDimensionName();
        if("Symbol".equals(type)) {
            return delegate.renderMemberTextWithoutHtml(member);
            
        } else if("FutUnder".equals(type)) {
            return labelForContractId(member.getKey());
            
        } else if( "Combo".equals(type) ){
            return ComboKeyMemberFormatter.formatComboId(config, member.getKey());
            
        } else {
            return super.renderMemberTextWithoutHtml(member);
        }
    }

    
    @Override
    public String renderClippedMemberText(MyMember member, FontMetrics fm, int width) {
        // FutUnder and Combo text is clipped with the contract renderer's ellipsis helper to fit
        // width in the given font metrics, while Symbol clipping is left entirely to the delegate.
        String type = member.getDimensionName();
        if("Symbol".equals(type)) {
            return delegate.renderClippedMemberText(member, fm, width);

        } else if("FutUnder".equals(type)) {
            return ContractMemberRenderer.clipWithEllipsis(fm, width, labelForContractId(member.getKey()));
            
        } else if( "Combo".equals(type) ){
            return ContractMemberRenderer.clipWithEllipsis(fm, width, ComboKeyMemberFormatter.formatComboId(config, member.getKey()));
            
        } else {
            return super.renderClippedMemberText(member, fm, width);
        }
    }

    /**
     * Uses the static ContractLookup.findContract, not the instance contractStore. An unknown id
     * or an unparsable key returns the key itself: for example, "987" with no contract gives
     * "987".
     */
    protected static String labelForContractId(String conId) {
        try {
            int id = Integer.parseInt(conId);
            ContractPosition pos = ContractLookup.findContract(new ContractID(id));
            return pos != null ? pos.getLabel() : conId;
        } catch (Exception ignore) {}
        return conId;
    }
}
