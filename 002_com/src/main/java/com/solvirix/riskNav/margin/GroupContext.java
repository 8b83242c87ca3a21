package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Destroyable;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.ib.risknav.odm.briefmargin.MarginPriceScans;
import com.ib.risknav.odm.briefmargin.Segment;
import com.solvirix.riskNav.db.Portfolio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The margin notes' data source: the class groups and price scans of a brief margin report, and the
 * margin model of each class group, built on first use and kept until the layout is reset.
 */
public class GroupContext implements Destroyable {
    private final BriefMarginReport report;
    private final Portfolio portfolio;
    private final MarginContext context;
    /**
     * Guarded by this object's lock through forGroup and reset; keeps the groups in the order they
     * were first asked for.
     */
    private final Map<ClassGroup, MarginModel2> models = new LinkedHashMap<>();

    public GroupContext(BriefMarginReport report, Portfolio portfolio, MarginContext context) {
        this.report = report;
        this.portfolio = portfolio;
        this.context = context;
    }

    /** The brief margin report shown, null before one arrived. */
    public BriefMarginReport getReport() {
        return this.report;
    }

    /** The class groups of all segments of the report, none without a report. */
    public List<ClassGroup> getClassGroups() {
        if (this.report == null) {
            return Collections.emptyList();
        }
        // Groups follow segment order; a group is listed once for each segment that holds it.
        List<ClassGroup> groups = new ArrayList<>();
        for (Segment segment : this.report.getSegments()) {
            groups.addAll(segment.getClassGroups());
        }
        return groups;
    }

    /** The price scans of the contract in the first segment that has them, null without. */
    public MarginPriceScans getPriceScans(ContractID contractId) {
        if (this.report != null) {
            for (Segment segment : this.report.getSegments()) {
                MarginPriceScans scans = segment.getPriceScan(contractId);
                // The first segment with scans wins, and later segments are not checked.
                if (scans != null) {
                    return scans;
                }
            }
        }
        return null;
    }

    /** The margin model of the class group; the empty model without a group or report. */
    public synchronized MarginModel2 forGroup(ClassGroup classGroup) {
        if (classGroup == null || this.report == null) {
            // The shared default model is never kept in the map.
            return MarginModel2.DEFAULT_MODEL;
        }
        // Built once per group under the lock; equal groups share one model.
        return this.models.computeIfAbsent(classGroup, group -> new ClassGroupMargin(group, this, this.portfolio, this.context));
    }

    /** Drops the class groups' models, so they are built again on the next use. */
    public synchronized void reset() {
        // Models are only dropped here, not destroyed.
        this.models.clear();
    }

    @Override
    public void destroy() {
        // The report is kept; only the models are dropped.
        reset();
    }
}
