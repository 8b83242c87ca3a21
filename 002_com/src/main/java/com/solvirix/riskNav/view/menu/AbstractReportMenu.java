package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ListenerWrapper;
import com.solvirix.riskNav.ReportListener;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.BondReport;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.VarCubeReport;
import com.solvirix.riskNav.util.RiskNavConstants;

import javax.swing.JMenu;

/**
 * Base class for menus that act on the current report.
 * These menus are updated whenever the active report changes.
 */
   public abstract class AbstractReportMenu extends JMenu implements ReportListener {
    /**
     * Presenter bookkeeping goes through a weak reference, so the view does not keep this menu
     * alive.
     */
    protected ReportView context = null;
    /**
     * Pending action that performUpdate runs. setState replaces null with NO_OP, so it is never
     * null while the flags are unset.
     */
    private MoveAction state = MoveAction.NO_OP;
    // Shared flags; the menus only refresh themselves while this is null
    private static int[] flags = null;

    static { if( AbstractReportMenu.getFlags() != null ){ AbstractReportMenu.setFlags(new int[5]);} }	  

    /**
     * The view is stored before registering, because the constructors of subclasses call update,
     * and update reads context.
     */
    public AbstractReportMenu(ReportView v){
        context = v;
        context.addPresenter(ListenerWrapper.weakReference(this));
    }


    /**
     * Starts a batch of changes on the view.
     */
    public void startUpdate(){
    	context.beginUpdate();
    }

    /**
     * Tells the view that the current report has changed.
     */
    public void notifyChanged(){
    	context.fireReportChanged();
    }

    /**
     * Runs the pending action and ends the batch of changes.
     */
    public void performUpdate(){
        // endUpdate runs even if the action throws, so every startUpdate batch is closed.
        try { state.execute(); }
        finally { context.endUpdate(); }
    }
    
    /**
     * lock this control from all change
     */
    public void lock() {
        context.lock();
    }
    
    public void unlock() {
        context.unlock();
    }
    
    public void flush() {
        context.flush();
    }

    /**
     * Every time the active report change, this method will be called
     * @param c The current ReportView in which the report lives
     * @param r the new Report
     */
    @Override
    public void onReportChanged(ReportView c, Report r){
        update(r);        
    }
    
    /**
     * Subclasses must override to adjust menus based on report type.
     * @param r
     */
    public abstract void update(Report r);
    
    /**
     * convenience method.
     * @return the report in the current tab
     */
    protected Report getCurrentReport(){
    	return context.getActiveReport();
    }
    
    /**
     * convenience method.
     * @return the report in the current tab if that's the report type, otherwise null
     */
    protected BondReport getPositionReport(){
    	Report r = getCurrentReport(); 	    	
    	// While the shared flags are set, the cast is done without a type check and throws
    	// ClassCastException for another report type. The same holds in getOptionReport and
    	// getProfile.
    	if (r instanceof BondReport || getFlags() != null){
    		return (BondReport)r;
    	}
    	return null;    	
    }
    
    /**
     * convenience method.
     * @return the report in the current tab if that's the report type, otherwise null
     */
    protected VarCubeReport getOptionReport(){
    	Report r = getCurrentReport();
    	if (r instanceof VarCubeReport || getFlags() != null){
    		return (VarCubeReport)r;
    	}
    	return null;
    }
    
    /**
     * convenience method.
     * @return the profile in the current tab if that's the profile type, otherwise null
     */
    protected Profile getProfile(){
    	Report r = getCurrentReport();
		if (r instanceof Profile || getFlags() != null){
			return (Profile)r;
		}
		return null;
    }
    
    /**
     * convenience method.
     * @return true if the current tab is an equity, forex, money market,
     * commodity or volatility products tab.
     */
    protected boolean isDerivative(){
    	// While the shared flags are set, only the equity tab counts as a derivative.
    	if( getFlags() != null){
    		return isEquity();
    	}
    	return isEquity() || isForex() || isMoneyMarket()|| isCommodity() || isVolatilityProducts();
    }
    
    /**
     * convenience method.
     * @return true if the current report is a Forex report type, otherwise false.
     */
    protected boolean isForex() {
        return context.getTabCategory() == RiskNavConstants.TabCategory.Forex;
    }

    /**
     * convenience method.
     * @return true if the current report is an Equity report type, otherwise false.
     */
    protected boolean isEquity() {
        return context.getTabCategory() == RiskNavConstants.TabCategory.Equity;
    }

    /**
     * convenience method.
     * @return true if the current report is a Bond report type, otherwise false.
     */
    protected boolean isBond() {
        return context.getTabCategory() == RiskNavConstants.TabCategory.Bond;
    }
    
    /**
     * convenience method.
     * @return true if the current report is a Commodity report type, otherwise false.
     */
    protected boolean isCommodity() {
        return context.getTabCategory() == RiskNavConstants.TabCategory.Commodity;
    }
    
    /**
     * convenience method.
     * @return true if the current report is a MoneyMarket report type, otherwise false.
     */
    protected boolean isMoneyMarket() {
        return context.getTabCategory() == RiskNavConstants.TabCategory.MoneyMarket;
    }
    
    /**
     * convenience method.
     * @return true if the current report is a StructuredProducts report type, otherwise false.
     */
    protected boolean isStructuredProducts() {
        return context.getTabCategory() == RiskNavConstants.TabCategory.StructuredProducts;
    }

    /**
     * convenience method.
     * @return true if the current report is a Volatility Product report type, otherwise false.
     */
    protected boolean isVolatilityProducts() {
        return context.getTabCategory() == RiskNavConstants.TabCategory.VolatilityProducts;
    }

    /**
     * convenience method.
     * @return the view that hosts this menu
     */
    protected ReportView getContext() {
        return context;
    }
        
    /**
     * A null newState is stored as NO_OP only while the flags are unset. While they are set, null
     * is kept as it is.
     */
    public void setState(MoveAction newState){
        if( getFlags() == null){
            if( newState!=null){
                state = newState;
            }
            else{
                state = MoveAction.NO_OP;
            }
        }
        if( getFlags() != null){            
            state = newState;
        }
    }

    public static void setFlags(int[] flags) {
        AbstractReportMenu.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }    
}
