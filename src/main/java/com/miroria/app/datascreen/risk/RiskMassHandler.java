/*
 * Builds three adnexal mass models from the record's exam variables and stores each result under
 * RESULT_KEYS in one update. It then opens the report dialog when a data screen is attached. The
 * create methods are static so the report panels can rebuild the same models from a record.
 * getState checks only the Simple Rules result, reclassifying it and comparing it to the stored
 * ordinal. getRecalculateKey changes whenever an LR2 input changes.
 */
package com.miroria.app.datascreen.risk;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.app.datascreen.DataFrame;
import com.miroria.app.datascreen.RiskCalculator;
import com.miroria.app.datascreen.RiskHandler;
import com.miroria.app.datascreen.risk.resource.Resource;

import java.util.ResourceBundle;

/**
 * Risk calculator of an adnexal mass: runs the logistic model {@link LR2}, the {@link SimpleRules} and the
 * {@link RiskScore} on the record and shows their reports in a {@link ReportDialog}.
 */
public class RiskMassHandler implements RiskCalculator {

	/** 0 checks the inputs of the models strictly. */
	static int mode = 0;

	static AResource resources;

	/** Names of the record variables the models read and write, in the examination record. */
	static final String[] LR2_KEYS = { "exam.age", "exam.smoker", "exam.diabetes", "exam.bmi", "exam.hypertension",
			"exam.familyHistory" };
	static final String GRADE_KEY = SimpleRules.getLookupKey();
	static final String[] SCORE_KEYS = { "exam.primaryFeature", "exam.baseWeight", "exam.feature2", "exam.feature3",
			"exam.feature4", "exam.feature5", "exam.feature6" };
	/**
	 * Indexed in the order evaluate returns its results: LR2, Simple Rules, then the risk score.
	 */
	static final String[] RESULT_KEYS = { "exam.massLR2", "exam.massSimpleRules", "exam.massRiskScore" };

	RecordTree recordTree;
	final DataFrame dataScreen;
	boolean modal = true;

	public RiskMassHandler(DataFrame dataScreen, RecordTree recordTree) {
		this.dataScreen = dataScreen;
		this.recordTree = recordTree;
		loadResources();
	}

	static void loadResources() {
		// The bundle is static and shared by every handler, so it is loaded only when Lang reports
		// that loading is needed.
		if (Lang.resourceRequiresLoading(resources))
			resources = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
	}

	/**
	 * A missing variable reads as -1, which the models receive as it is, except for the base
	 * weight.
	 */
	private static int getInt(RecordTree tree, String key) {
		Variable v = tree.get(key, null);
		return v == null ? -1 : v.toInt();
	}

	private static boolean isTrue(RecordTree tree, String key) {
		Variable v = tree.get(key, null);
		return v != null && v.isTrue();
	}

	/** The logistic model from the patient's age, smoking, diabetes, BMI, hypertension and family history. */
	static LR2 createLR2(RecordTree tree) {
		LR2 model = new LR2();
		model.setAge(getInt(tree, LR2_KEYS[0]));
		model.setSmoker(getInt(tree, LR2_KEYS[1]));
		model.setDiabetes(getInt(tree, LR2_KEYS[2]));
		model.setBmi(getInt(tree, LR2_KEYS[3]));
		model.setHypertension(getInt(tree, LR2_KEYS[4]));
		model.setFamilyHistory(getInt(tree, LR2_KEYS[5]));
		return model;
	}

	static SimpleRules createSimpleRules(RecordTree tree) {
		SimpleRules rules = new SimpleRules();
		String[] primary = SimpleRules.getPrimaryKeys();
		String[] secondary = SimpleRules.getSecondaryKeys();
		rules.setMalignantFlag0(isTrue(tree, primary[0]));
		rules.setMalignantFlag1(isTrue(tree, primary[1]));
		rules.setMalignantFlag2(isTrue(tree, primary[2]));
		rules.setMalignantFlag3(isTrue(tree, primary[3]));
		rules.setSuspicionFlag0(isTrue(tree, secondary[0]));
		rules.setSuspicionFlag1(isTrue(tree, secondary[1]));
		rules.setSuspicionFlag2(isTrue(tree, secondary[2]));
		rules.setSuspicionFlag3(isTrue(tree, secondary[3]));
		// The grade flags are set before the fifth features are ORed in, so a fifth flag the grade
		// set stays true even when the record's own feature is false.
		rules.setGradeFlags(getInt(tree, GRADE_KEY));
		// the fifth features hold also when the grade gives them
		rules.malignantFlags[4] |= isTrue(tree, primary[4]);
		rules.suspicionFlags[4] |= isTrue(tree, secondary[4]);
		return rules;
	}

	static RiskScore createRiskScore(RecordTree tree) {
		RiskScore score = new RiskScore();
		score.setHasPrimary(isTrue(tree, SCORE_KEYS[0]));
		// Clamps a missing -1 to 0, so an absent base weight becomes a weight of 0.
		score.setBaseWeight(Math.max(0, getInt(tree, SCORE_KEYS[1])));
		score.setHasSecondary(isTrue(tree, SCORE_KEYS[2]));
		score.setHasTertiary(isTrue(tree, SCORE_KEYS[3]));
		score.setHasQuaternary(isTrue(tree, SCORE_KEYS[4]));
		score.setHasQuinary(isTrue(tree, SCORE_KEYS[5]));
		score.setHasSenary(isTrue(tree, SCORE_KEYS[6]));
		return score;
	}

	/** Runs the three models; an entry is null where the inputs are not complete. */
	ClassifiedRisk[] evaluate() {
		ClassifiedRisk lr2;
		try {
			// Only LR2 is guarded: its IllegalArgumentException becomes a null entry, while
			// exceptions from the other two models are not caught here.
			lr2 = createLR2(recordTree).predict();
		} catch (IllegalArgumentException e) {
			lr2 = null;
		}
		return new ClassifiedRisk[] { lr2, createSimpleRules(recordTree).classify(),
				createRiskScore(recordTree).calculateScore() };
	}

	@Override
	public void calculate() {
		ClassifiedRisk[] risks = evaluate();
		// Every store and removal shares one startUpdate/endUpdate pair.
		recordTree.startUpdate();
		for (int i = 0; i < risks.length; i++) {
			// A null result removes any old value, and a NONE class stores the numeric score. Any
			// other class stores its ordinal, so MALIGNANT is stored as 2.
			if (risks[i] == null)
				recordTree.remove(RESULT_KEYS[i], null);
			else if (risks[i].classification == Classification.NONE)
				recordTree.store(RESULT_KEYS[i], risks[i].score, null);
			else
				recordTree.store(RESULT_KEYS[i], risks[i].classification.ordinal(), null);
		}
		recordTree.endUpdate();
		// Without a data screen the results are stored but no dialog opens.
		if (dataScreen != null)
			new ReportDialog(this).setVisible(true);
	}

	@Override
	public RiskHandler.RiskState getState() {
		// Reached after cleanup has cleared the record.
		if (recordTree == null)
			return RiskHandler.RiskState.DISABLE;
		// Only the Simple Rules result is checked, and a record with none stored yet reports CALC.
		Variable stored = recordTree.get(RESULT_KEYS[1], null);
		if (stored == null)
			return RiskHandler.RiskState.CALC;
		ClassifiedRisk rules = createSimpleRules(recordTree).classify();
		// A stored 1 (BENIGN) with a fresh MALIGNANT classification gives RECALC.
		return stored.toInt() == rules.classification.ordinal() ? RiskHandler.RiskState.CALC
				: RiskHandler.RiskState.RECALC;
	}

	@Override
	public void cleanup() {
		recordTree = null;
	}

	@Override
	public int getNotificationSequence() {
		return 430;
	}

	@Override
	public String getRecalculateKey() {
		// Joins each LR2 input as its int, -1 if missing, followed by ';'. For example, age 52
		// with no other inputs gives "52;-1;-1;-1;-1;-1;".
		StringBuilder b = new StringBuilder();
		for (String key : LR2_KEYS)
			b.append(getInt(recordTree, key)).append(';');
		return b.toString();
	}
}
