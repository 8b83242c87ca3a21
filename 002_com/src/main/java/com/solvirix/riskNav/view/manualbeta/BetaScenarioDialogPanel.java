/*
 * Hosts the beta calculation settings with OK, Apply and Cancel buttons. On construction and on
 * cancel it reads the current calculation method from the adapter and loads it into the scenario
 * panel, passing a previous result's beta ids only when that result used the same method. Apply
 * and OK push the selected settings back through the adapter, and OK and Cancel also close the
 * enclosing window. The applying flag marks a running button handler so closeIfIdle does not reset
 * the panel during it.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.components.MappedButtonPanel;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.FontChangeListenerIf;
import com.ib.jolt.gui.fonts.FontMgrIf;
import com.ib.risknav.beta.CalculationMethod;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import riskenv.Directory;

// Beta Calculation 대화상자 패널
public class BetaScenarioDialogPanel extends FontTypePanel implements FontChangeListenerIf
{
	private final ActionListener okAction = this::applyAndClose;
	private final ActionListener applyAction = this::apply;
	private final ActionListener cancelAction = this::cancel;
	private final MappedButtonPanel buttonPanel = ManualBetaEditorPanel.createButtons(okAction, applyAction, cancelAction, "RN-BetaScenario-");
	private final BetaResultListener fontHandler = new BetaResultHandler(this);
	private BetaCalculationPanel scenarioList;
	/**
	 * 접근 수단은 `volatile'입니다. 잠금이 필요하지 않습니다.
	 */
	private volatile CalculationMethod currentMethod;
	/**
	 * Set only while a button handler runs and cleared in finally, so an exception in a handler
	 * does not leave it set.
	 */
	private boolean applying = false;

	/**
	 * 패널 생성
	 */
	public BetaScenarioDialogPanel(BetaCalcResult calcResult)
	{
		super(MenuItemFactory.FONT_TYPE);
		setBackground(DialogFactory.BACKGROUND);
		initLayout();
		loadMethod(calcResult);  // loads `scenarioList`
	}

	public Component getDefaultButton() { return buttonPanel.getOKButton(); }

	private void initLayout()
	{
		// 레이아웃 배치
		setLayout(new BorderLayout());
		scenarioList = new BetaCalculationPanel();
		this.add(scenarioList, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * 글꼴이 변경되었을 때 호출됩니다.
	 */
	@Override
	public void onFontChanged(FontMgrIf fmi)
	{
		super.updateFonts();
		ConfigurableFontsIf.update(scenarioList, buttonPanel);
		// The enclosing window is cast to JFrame, made non-resizable and packed to fit the new
		// fonts.
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(this);
		frame.setResizable(false);
		frame.pack();
	}

	public BetaResultListener getFontHandler()       { return fontHandler; }

	/**
	 * 결과 없이 현재 계산 방법을 다시 불러옵니다.
	 */
	private void reset()
	{
		loadMethod(null);
	}

	private void loadMethod(BetaCalcResult calcResult)
	{
		CalculationMethod calc = Directory.getInstance().getIaAdapter().getJConQueryToolAdapter().analyticsSettingBetaCalculationParams();
		BetaScenarioSelection config = new BetaScenarioSelection(calc);
		currentMethod = calc;
		scenarioList.setConfig(config);
		CalculationMethod lastMethod = calcResult == null ? null : calcResult.getMethod();
		// Result가 없거나 계산 방법이 다른 경우 빈 컬렉션이 사용됩니다.
		List betaIds = Objects.equals(lastMethod, calc) && calcResult != null ? calcResult.getIds() : Collections.emptyList();
		scenarioList.setMethods(lastMethod, betaIds);
	}

	/**
	 * 이 창 닫기(있는 경우)
	 */
	private void closeWindow()
	{
		// A Window root is disposed, any other non-null root is only hidden, and no root does
		// nothing.
		Component root = SwingUtilities.getRoot(this);
		if (root instanceof Window)
			((Window) root).dispose();
		else if (root != null)
			root.setVisible(false);
	}

	/**
	 * 적용 중이 아니면 이 패널을 닫습니다.
	 */
	public void closeIfIdle()
	{
		if (applying)
			return;
		close();
	}

	/**
	 * 이 패널을 닫고 설정을 다시 불러옵니다.
	 */
	private void close()
	{
		reset();
	}

	/**
	 * 변경 사항을 적용합니다.
	 */
	private void applyChanges()
	{
		Messages.recordAction("RN.Beta.CalculationParams.Change");
		CalculationMethod calc = getSelected().toCalculationMethod();
		// currentMethod is updated before the adapter call, so it already holds the new method if
		// that call fails.
		currentMethod = calc;
		Directory.getInstance().getIaAdapter().setBetaCalculationMethod(calc);
	}

	/**
	 * 선택된 설정을 가져옵니다.
	 */
	private BetaScenarioSelection getSelected()
	{
		return scenarioList.getConfig();
	}

	/**
	 * Cancel 버튼 처리기
	 */
	private void cancel(ActionEvent event)
	{
		try
		{
			applying = true;
			// The window is closed first, then the settings are reloaded from the adapter,
			// dropping unapplied edits.
			closeWindow();
			close();
		}
		finally { applying = false; }
	}

	/**
	 * Apply 버튼 처리기
	 */
	private void apply(ActionEvent event)
	{
		try
		{
			applying = true;
			applyChanges();
		}
		finally { applying = false; }
	}

	/**
	 * `확인' 버튼 처리기
	 */
	private void applyAndClose(ActionEvent event)
	{
		try
		{
			applying = true;
			// Unlike cancel, OK does not reload the settings after closing.
			applyChanges();
			closeWindow();
		}
		finally { applying = false; }
	}

	static CalculationMethod getCurrentMethodOf(BetaScenarioDialogPanel a)        { return a.currentMethod; }
	static BetaCalculationPanel getScenarioListOf(BetaScenarioDialogPanel a)	{ return a.scenarioList; }
}
