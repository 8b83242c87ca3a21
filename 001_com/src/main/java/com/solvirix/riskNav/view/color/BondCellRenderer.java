/*
 * Chooses colors, fonts, alert icons and grid colors for each cell of a pivot table whose rows
 * nest bond contracts under issuers and, optionally, issuer types. paintCell first finds which
 * dimension holds the bond contracts and how far its levels are shifted. It then reads the row's
 * member, decides from the portfolio members in the cell's registry whether the row is a combo,
 * and hands off to one painter per hierarchy level. Those painters look up issuer type, issuer,
 * contract or bond category alarms and turn them into salmon tints or alert icons. The two fields
 * are rewritten at the start of every paintCell call, and the painters read them afterwards.
 */
package com.solvirix.riskNav.view.color;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.AxisModelIf.MS;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.MemberRegistry;
import com.solvirix.pivot.view.CellPainter;
import com.solvirix.pivot.view.CellRenderer;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.alarm.Alarm;
import com.solvirix.riskNav.model.alarm.AlarmStoreKey;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.Color;

import riskfeed.api.IssuerITF;
import riskfeed.api.IssuerITF.IssuerType;

/**
 * Extends the shared styler, whose alarm key field, label column and alarm lookups it uses, and
 * plugs into the pivot view as a CellRenderer.
 */
public class BondCellRenderer extends BaseCellStyler implements CellRenderer
{ 
	/**
	 * Index of the bond contract dimension, also used as the column holding the bond members;
	 * rewritten by resolveBondContractType on every paint.
	 */
	private int			bondContractType	= 0;
	/**
	 * 0 for [BondContract] and 1 for [BondContractWithType], where an extra issuer type level sits
	 * under the root and pushes the issuer and contract levels down by one.
	 */
	private int			typeOffset			= 0;
    
    
    public BondCellRenderer( Portfolio dataMgr)
    {
        super( dataMgr);
	}

    @Override
    public void paintCell( int row, int col, boolean isSelected, CellPainter painter) 
    {
    	// The row's alarm context key goes into the inherited field, which the painters later pass
    	// to getAlarmContexts().forKey for consolidated alarm checks.
    	alarm = AlarmStoreKey.forContext( OperatorIndex, getPivotTable(), row);
    	MyMember rowMember = null;
		
    	// Must run before anything reads bondContractType or typeOffset, since both are only set
    	// here.
    	bondContractType = resolveBondContractType();
    	prepareCell();
    	
    	// A selected cell in the label column only gets the base font, with no colors or icons.
    	if (isSelected && col == labelColumn) {
    		painter.setFont( FontType.BASE.getFont() );
    		return;
    	}

		// nothing more to paint for a selected label cell
		if (isSelected && isLabelCell( row, col))
			return;

       	// The row member is read from the bond contract column; a non-member value leaves
       	// rowMember null, which skips every level painter below but still reaches the bold font
       	// check.
       	Object obj = getPivotTable().getDataModel().getValueAt(row, bondContractType);
    	if (obj instanceof MyMember)
    		rowMember = (MyMember) obj;
    	
    	// variable gets set within associated conditional
    	boolean isCombo = !isSelected;

    	// variable gets set within associated conditional
    	boolean isPortfolioCombo = false;

    	// For unselected cells isCombo starts true and stays true when the registry is null. It
    	// turns false if any cell member belongs to [Portfolio]; otherwise a [Portfolio] filter
    	// member decides it, and selected cells always keep false.
    	if (!isSelected)
    	{
        	MemberRegistry getRegistry = getPivotTable().getMemberRegistry(row, col);
        	if (getRegistry!=null)
        	{
				// test for portfolio - if included the row is no combo
            	for (MyMember matchObj : getRegistry.getMembers())
            	{
            		String memberName =  matchObj.getDimension().toString();
            		if ("[Portfolio]".equals(memberName))
            		{
            			isCombo = false;
            			break;
            		}
            	}
            	
            	// now test filter members for portfolio combos
            	if (isCombo)
            	{
                	for (MyMember matchObj : getRegistry.getFilterMembers())
                	{
                		String memberName = matchObj.getDimension().toString();
                		if ("[Portfolio]".equals(memberName))
                		{
                			// A filter member whose text contains the Regular prefix gives isCombo
                			// true and isPortfolioCombo true, which paintContractAlerts paints
                			// pale gray; without the prefix both flags end up opposite.
                			isCombo = (matchObj.toString().indexOf(OsaType.Regular.getPrefix())>-1);
                			isPortfolioCombo = true;
                			break;
                		}
                	}
            	}
            	
        	}
    	}
    	
    	PivotTable pvt2 = getPivotTable(); 
    	// Open or closed state of the row's member in the bond contract column; it drives the bold
    	// font and the alarm-below icons.
    	MS memberState 	= pvt2.getModel().getAxisModel().getMemberState(row, bondContractType);
    	
    	if (rowMember != null)
    	{
	    	// The sign of cellState picks between color pairs. Levels map by typeOffset: with
	    	// [BondContract], 0 is the root, 1 the issuer and 2 the contract; with
	    	// [BondContractWithType], 0 is the root, 1 the issuer type, 2 the issuer and 3 the
	    	// contract.
	    	int cellState   = getPivotTable().getModel().getAxisModel().getCellState( row, bondContractType, 1+typeOffset);
	    	
			// bond root level
			if (rowMember.getLevel() == 0)
			{
				paintBondAlerts( painter, row, col, isSelected, isCombo, memberState);
			}
			// issuer level
			else if (rowMember.getLevel() == (1+typeOffset))
			{
				paintMemberAlerts( painter, col, isSelected, rowMember, isCombo, cellState, memberState);
			}
			// bondContract
			else if (rowMember.getLevel() == (2+typeOffset))
			{
				paintContractAlerts( painter, col, isSelected, rowMember, isCombo, isPortfolioCombo, cellState) ;
			}
			// issuer type level, only present with [BondContractWithType]
			else if (typeOffset > 0 && rowMember.getLevel() == typeOffset)
			{
				paintIssuerAlerts( painter, col, isSelected, rowMember, memberState);
			}
    	}
		// Opened members are bold, except level-0 members in columns left of the bond contract
		// column; a null rowMember still gets bold when opened.
		if (memberState == MS.OPENED && !isCollapsedMember( col, rowMember))
			painter.setFont( FontType.BASE_BOLD.getFont() );
        
    }   // paintCell
    
    /**
     * True only for a non-null level-0 member in a column left of the bond contract column; such
     * cells keep the regular font.
     */
    public boolean isCollapsedMember( int col, MyMember member)
    {
        if (member == null)
            return false;
        
		if (member.getLevel() != 0)
			return false;
		
		return col < bondContractType;
    }

	/**
	 * Paints issuer type rows. Selected cells in the bond contract column show the type's alarm
	 * icon, red when a rule is active, and the down icon on closed rows with an alarm below.
	 * Unselected cells get salmon from a type-specific measure alarm, else light salmon from a
	 * consolidated alarm on closed rows.
	 */
	private void paintIssuerAlerts( CellPainter painter, int col, boolean isSelected, MyMember rowMember, MS memberState)
	{
        Color bkgColor = isSelected ? RiskNavConstants.gray153Color : RiskNavConstants.midGrayColor;
        painter.setBackground( bkgColor );
        painter.setForeground( Color.BLACK);
        
        if (isSelected)
        {
        	if (col != bondContractType)
        		return;

			String member = rowMember.getName();
        	IssuerType issuerType = IssuerType.valueOf( member);
        	
        	Alarm alarm2 = getAlarmManager().getIssuerTypeAlarm( issuerType);
        	if (alarm2 != null)
        	{
        		if (alarm2.hasActiveRule())
        		{
        			painter.setForeground( RiskNavConstants.redColor);
        			painter.setAlertColor( RiskNavConstants.redColor);
    				painter.setIcon( IconRegistry.loadIcon( "com/solvirix/riskNav/icons/alertsFired16.png"));
        		}
        		else
    				painter.setIcon( IconRegistry.loadIcon( "com/solvirix/riskNav/icons/alerts16.png"));
        	}
        	
        	if (memberState == MS.CLOSED)
        	{
    			if ( getAlarmManager().hasIssuerTypeAlarmBelow( issuerType))
    				painter.setIcon( IconRegistry.loadIcon( "com/solvirix/riskNav/icons/alertsDown16.png"));
        	}
        	return; // if issuer icon is here dont show measure alarm icons
        }
        
        // A column with no measure behind it gets no alarm tint.
        RiskMeasure measure = MeasureRegistry.getMeasure( getPivotTable(), col);
    	if (measure == null)
    		return;
    	// the member name is a display name here
		IssuerType issuerType = IssuerType.valueOfDsplyName( rowMember.getName());

    	// A name that matches no display name stops here, keeping the gray background.
    	if (issuerType == null)
    		return;

    	// dont try to see if consolidated alarm is on if there is type specific alarm active
    	if (getAlarmManager().isIssuerTypeMeasureAlarmOn(issuerType, measure)) 
    	{
			painter.setBackground( RiskNavConstants.salmonColor);
			painter.setAccentColor( RiskNavConstants.peachColor);
			return;
    	}
    	
    	if (memberState == MS.CLOSED)
    	{
    		// The consolidated alarm is looked up in the context stored from this row's
    		// AlarmStoreKey.
    		if (getAlarmContexts().forKey( this.alarm).isIssuerTypeConsolidatedAlarmOn( issuerType, measure))
    		{
    			painter.setBackground( RiskNavConstants.lightSalmonColor);
    	    	painter.setAccentColor( RiskNavConstants.peachColor);
    		}
    	}
	}

	// cell renderer for the contract member
	private void paintContractAlerts( CellPainter painter, int col, boolean isSelected, MyMember rowMember, 
			boolean isCombo, boolean isPortfolioCombo, int cellState) 
 {
	     // Contract rows: selected cells use the pale cyan or mint pair chosen by cellState,
	     // unselected portfolio combos are pale gray, and the rest are off-white unless a contract
	     // measure alarm turns them salmon.
	     painter.setForeground( Color.BLACK );

	     if (isSelected)
	     {
	         Color bkgd = cellState < 0 ? RiskNavConstants.paleCyanColor : RiskNavConstants.mintColor;
	         painter.setBackground( bkgd );
	         if (col == bondContractType) {
				String conIdS = rowMember.getName();
				ContractID cid = null;
				try {
					// The member name is parsed as a numeric contract id; a parse failure leaves
					// cid null, so decorateContract is skipped and isValidConId guards the alarm
					// lookup.
					cid = new ContractID(Integer.parseInt(conIdS));
				} catch (Exception e) {
				}
				
				if(cid != null)
					decorateContract(painter, cid);
				
				ComboConID comboId = ComboConID.of(cid);
			    if (ContractID.isValidConId(cid) && getAlarmManager().hasContractAlarm( comboId)) 
			    {
			    	if ( getAlarmManager().isContractAlarmFired( comboId)) 
			        {
						painter.setForeground( RiskNavConstants.redColor);
						painter.setAlertColor( RiskNavConstants.redColor);
			            painter.setIcon( IconRegistry.loadIcon( "com/solvirix/riskNav/icons/alertsFired16.png") );
			        } 
			        else 
			            painter.setIcon( IconRegistry.loadIcon( "com/solvirix/riskNav/icons/alerts16.png") );
			    } 
	         }
	         return; // if contract icon is here dont show measure alarm icons
	     }
	     else if (isPortfolioCombo && isCombo)
	     {
	         // Reached only for unselected rows whose portfolio filter member carries the Regular
	         // prefix.
	         painter.setBackground( RiskNavConstants.paleGrayColor );
	         return;
	     }
	     painter.setBackground( RiskNavConstants.offWhiteColor );
		
	     RiskMeasure measure = MeasureRegistry.getMeasure( getPivotTable(), col);
	     if (measure != null) {
			ContractID cid = null;
			try {
				// Same parsing as above; an id that fails isValidConId keeps the off-white
				// background.
				cid = new ContractID(Integer.parseInt(rowMember.getName()));
			} catch (Exception e) {
			}
			
			ComboConID comboId = ComboConID.of(cid);
			
			if (ContractID.isValidConId(cid)) 
			{
			    boolean hasAlarm = getAlarmManager().isContractMeasureAlarmOn( comboId, measure);
			    if (hasAlarm) 
			    {
		            painter.setBackground( RiskNavConstants.salmonColor);
		            painter.setAccentColor( RiskNavConstants.peachColor);
			    }
			}
	     }
	 }
	
	// cell renderer for the issuer member
	private void paintMemberAlerts( CellPainter painter, int col, boolean isSelected, MyMember rowMember, boolean isCombo, int cellState, MS memberState) 
	{
	     // Issuer rows: the alarm icon comes first, then background and grid by member state, then
	     // measure alarm tints for unselected non-combo cells.
	     painter.setForeground( Color.BLACK );
	     
		if (isSelected && col == bondContractType)
		{
			// Issuer alarms are keyed by the member name.
			Alarm alarm2 = getAlarmManager().getIssuerAlarm( rowMember.getName());
			if (alarm2 != null)
			{
				if (alarm2.hasActiveRule())
				{
					painter.setForeground( RiskNavConstants.redColor);
					painter.setAlertColor( RiskNavConstants.redColor);
					painter.setIcon( IconRegistry.loadIcon( "com/solvirix/riskNav/icons/alertsFired16.png"));
				}
				else
					painter.setIcon( IconRegistry.loadIcon( "com/solvirix/riskNav/icons/alerts16.png"));
			}
		}
			 
		// States other than OPENED and CLOSED leave the background and grid untouched.
		switch( memberState)	
		{
			case OPENED :
				if (isSelected)
				{
					painter.setBackground( RiskNavConstants.midGrayColor);
					// The down icon replaces any icon set above when an alarm exists further down
					// the opened issuer.
					if (col == bondContractType && getAlarmManager().hasIssuerAlarmBelow( rowMember.getName() ))
						painter.setIcon( IconRegistry.loadIcon( "com/solvirix/riskNav/icons/alertsDown16.png"));
				}
				else if (isCombo)
					painter.setBackground( RiskNavConstants.midGrayColor);
				else
					painter.setBackground( RiskNavConstants.silverColor);
				painter.setGridColor( "#dddddd");
				break;
				
			case CLOSED :
				if (isSelected)
				{
					// For example, cellState -1 gives light blue with grid #dddddd, and cellState
					// 0 or more gives light green with grid #b3b3b3.
					painter.setBackground( cellState < 0 ? RiskNavConstants.lightBlueColor : RiskNavConstants.lightGreenColor);
				}
				else if (isCombo)
				{
					painter.setBackground( cellState < 0 ? RiskNavConstants.lightBlueColor : RiskNavConstants.lightGreenColor);
				}
				else
				{
					painter.setBackground( cellState < 0 ? RiskNavConstants.paleCyanColor : RiskNavConstants.mintColor);
				}
				painter.setGridColor( cellState < 0 ? "#dddddd" : "#b3b3b3");
				break;
		}
		// Selected cells keep the state colors; measure alarms only tint unselected cells.
		if (isSelected)
			return;
		
		if (!isCombo)
		{
			RiskMeasure measure = MeasureRegistry.getMeasure( getPivotTable(), col);
			if (measure != null)
			{
							    
				// An issuer-specific alarm wins and skips the consolidated check.
				if (getAlarmManager().isIssuerMeasureAlarmOn( rowMember.getName(), measure))
				{
		             painter.setBackground( RiskNavConstants.salmonColor);
		             painter.setAccentColor( RiskNavConstants.peachColor);
		             return;
				}
				
		    	if (memberState == MS.CLOSED)
		    	{
		    		// The consolidated check needs the issuer's type and id, so the issuer is
		    		// fetched from the reference data cache; an issuer not found there gets no
		    		// tint.
		    		IssuerITF issuer = OperatorIndex.getReferenceData().getIssuerCache().getIssuer( rowMember.getName() );
		    		if (issuer != null)
		    		{
			    		if (getAlarmContexts().forKey( this.alarm).isIssuerConsolidatedAlarmOn( issuer.getIssuerType(), issuer.getIssuerId(), measure))
			    		{
			    			painter.setBackground( RiskNavConstants.lightSalmonColor);
			    	    	painter.setAccentColor( RiskNavConstants.peachColor);
			    		}
		    		}
		    	}
			}
		}
	}
	
	 /**
	  * Paints level-0 rows. Summary rows get white text and darker grays, with bond category alarm
	  * icons when selected and layered measure alarm tints when not; other root rows only get gray
	  * backgrounds and a light grid.
	  */
	 private void paintBondAlerts( CellPainter painter, int row, int col, boolean isSelected, boolean isCombo, MS memberState)
	 {
		if (isSummaryRow( bondContractType, row))
		{
	     	  painter.setForeground( Color.WHITE);
	     	  if (isSelected)
	     	  {
				  painter.setBackground( RiskNavConstants.darkGrayColor);				  
				  if (col == bondContractType)
				  {
					Alarm bondAlarm = getAlarmManager().getCategoryAlarm( TabCategory.Bond);
					if (bondAlarm != null)
					{
						if (bondAlarm.hasActiveRule())
						{
							painter.setForeground( RiskNavConstants.pinkColor);
							painter.setAlertColor( RiskNavConstants.redColor);
							painter.setIcon( IconRegistry.loadIcon( "com/solvirix/riskNav/icons/alertsFired16.png"));
						}
						else
							painter.setIcon( IconRegistry.loadIcon( "com/solvirix/riskNav/icons/alerts16.png"));
					}
					  
				  	if (memberState == MS.CLOSED)
						if ( getAlarmManager().hasCategoryAlarmBelow( TabCategory.Bond))
							painter.setIcon( IconRegistry.loadIcon( "com/solvirix/riskNav/icons/alertsDown16.png"));
				  }
				  return;
	     	  }
	  	  
			// Combo summary rows are dim gray and get no alarm tints.
			painter.setBackground( isCombo ? RiskNavConstants.dimGrayColor : RiskNavConstants.gray153Color);
			if (isCombo)
				return;
			RiskMeasure measure = MeasureRegistry.getMeasure( getPivotTable(), col);

			if (measure != null)
			{
				
				// Tint priority: a consolidated alarm on the operator's consolidation key gives
				// salmon; then, on closed rows only, a bond category consolidated alarm or any
				// measure alarm in the row gives light salmon.
				if (getAlarmManager().isConsolidatedMeasureAlarmOn( OperatorIndex.getConsolidationKey(), measure))
				{
		             painter.setBackground( RiskNavConstants.salmonColor);
		             painter.setAccentColor( RiskNavConstants.peachColor);
				}
				else if (memberState == MS.CLOSED)
				{
		    		if (getAlarmContexts().forKey( this.alarm).isCategoryConsolidatedAlarmOn( TabCategory.Bond, measure))
		    		    {
				             painter.setBackground( RiskNavConstants.lightSalmonColor);
				             painter.setAccentColor( RiskNavConstants.peachColor);
		    		    }
					else
					{
						if (hasRowMeasureAlarm( row, measure))
						{
				             painter.setBackground( RiskNavConstants.lightSalmonColor);
				             painter.setAccentColor( RiskNavConstants.peachColor);
						}
					}
				}
			}
			return;
		}
		else if (isSelected)
		{
			painter.setBackground( RiskNavConstants.gray153Color);
			painter.setForeground( Color.BLACK);
			painter.setGridColor( "#dddddd");
			return;
		}
		
		// Non-combo root rows are mid gray, and combo ones use the darker gray 153.
		if (!isCombo)
			painter.setBackground( RiskNavConstants.midGrayColor);
		else
			painter.setBackground( RiskNavConstants.gray153Color);
		painter.setForeground( Color.BLACK);
		painter.setGridColor( "#dddddd");

	}

	/**
	 * determine the bond contract dimension and its level offset
	 * @return  bond Contract dimension index 
	 */
	public int resolveBondContractType()
	{
        // Tries [BondContract] first; a -1 result falls back to [BondContractWithType] with one
        // extra level. Both fields are written as a side effect, so callers need not use the
        // return value.
        bondContractType = getPivotTable().getModel().getDimensionIndex( "[BondContract]");
        
        if (bondContractType == -1)
        {
            bondContractType = getPivotTable().getModel().getDimensionIndex( "[BondContractWithType]");
            typeOffset = 1;
        }
        else
        	typeOffset = 0;
        return bondContractType;
	}
	
    /**
     * Every cell is selectable, whatever its row or column.
     */
    @Override
    protected boolean isCellSelectable(int row, int col) {
        return true;
    }

}   // class BondCellRenderer
