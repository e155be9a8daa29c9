/*
 * Builds one calculator per RiskType in an EnumMap at construction, choosing the class from the
 * number RiskOrdinalMap gives for the type's ordinal; types without a calculator stay out of the
 * map. Screens ask getState or isAvailable, then call calculate, which runs the calculator and
 * rechecks the frame's screens. cleanup empties the map, after which each type reports DISABLE or
 * UNLICENSED and calculate does nothing.
 */
package com.miroria.app.datascreen;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.risk.Risk1Handler;
import com.miroria.app.datascreen.risk.Risk2Handler;
import com.miroria.app.datascreen.risk.RiskCervixHandler;
import com.miroria.app.datascreen.risk.RiskMassHandler;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the risk calculators of a record frame and runs them on request of the screens.
 */
public class RiskHandler {

	/** The state of one risk calculation. */
	public enum RiskState {
		CALC, RECALC, DISABLE, OLDVERSION, UNLICENSED
	}

	final DataFrame frame;
	final Navigator navigator;
	final RecordTree records;
	private final Map<RiskType, RiskCalculator> calculators = new EnumMap<RiskType, RiskCalculator>(RiskType.class);

	public RiskHandler(DataFrame frame, Navigator navigator, RecordTree records) {
		this.frame = frame;
		this.navigator = navigator;
		this.records = records;
		for (RiskType type : RiskType.values()) {
			RiskCalculator calculator = create(type);
			if (calculator != null)
				calculators.put(type, calculator);
		}
	}

	private RiskCalculator create(RiskType type) {
		// Only the numbers 1, 2, 3 and 5 yield a calculator.
		switch (RiskOrdinalMap.ordinals[type.ordinal()]) {
		case 1:
			return new Risk1Handler(records);
		case 2:
			return new Risk2Handler(records);
		case 3:
			return new RiskCervixHandler(records);
		case 5:
			return new RiskMassHandler(frame, records);
		default:
			// no calculator of this kind is part of the program
			return null;
		}
	}

	public boolean isAvailable(RiskType type) {
		RiskState state = getState(type);
		// CALC, RECALC and OLDVERSION all count as available.
		return state != RiskState.DISABLE && state != RiskState.UNLICENSED;
	}

	public RiskState getState(RiskType type) {
		RiskCalculator calculator = calculators.get(type);
		if (calculator == null)
			return type == RiskType.RISK2B ? RiskState.UNLICENSED : RiskState.DISABLE;
		try {
			return calculator.getState();
		} catch (RuntimeException e) {
			ErrorReport.process(e);
			return RiskState.DISABLE;
		}
	}

	public void calculate(RiskType type) {
		RiskCalculator calculator = calculators.get(type);
		if (calculator == null)
			return;
		// Exceptions from calculate are not caught here and reach the caller.
		calculator.calculate();
		if (frame != null)
			frame.CheckScreens(true, false);
	}

	/** Frees the calculators. */
	public void cleanup() {
		for (RiskCalculator calculator : calculators.values())
			calculator.cleanup();
		calculators.clear();
	}
}
