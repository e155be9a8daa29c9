/*
 * Patient records are built by storing six values under LR2_KEYS, and createLR2 turns a record
 * into a logistic model whose predicted probability is checked against fixed linear predictors.
 * SimpleRules is checked for how its flags combine, and RiskScore for how its features multiply
 * the base weight.
 */
package com.miroria.app.datascreen.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.miroria.api.data.RecordTree;

import org.junit.Test;

/** The three adnexal mass models of the risk handler, each on a low and a high risk patient. */
public class RiskMassModelsTest {

	/** The record of a patient, as the screens store it. */
	private static RecordTree record(int age, int smoker, int diabetes, int bmi, int hypertension, int family) {
		RecordTree tree = new RecordTree();
		int[] values = { age, smoker, diabetes, bmi, hypertension, family };
		// Value i is stored under key i, so the parameters must follow the order of LR2_KEYS.
		for (int i = 0; i < values.length; i++)
			tree.store(RiskMassHandler.LR2_KEYS[i], values[i], null);
		return tree;
	}

	private static LR2 patient(int age, int smoker, int diabetes, int bmi, int hypertension, int family) {
		return RiskMassHandler.createLR2(record(age, smoker, diabetes, bmi, hypertension, family));
	}

	@Test
	public void logisticModelGivesTheProbabilityOfEachPatient() {
		ClassifiedRisk low = patient(30, 0, 0, 22, 0, 0).predict();
		// The low-risk patient's linear predictor is -2.7764, so the probability is
		// 1/(1+e^2.7764), about 0.059.
		assertEquals(1 / (1 + Math.exp(2.7764)), low.score, 1e-4);
		// the handler reads the record and stores the probability in it
		RecordTree high = record(60, 1, 1, 35, 1, 0);
		new RiskMassHandler(null, high).calculate();
		// For the high-risk record the predictor is 2.9430, a probability of about 0.950, which
		// calculate writes into the record under the first result key.
		assertEquals(1 / (1 + Math.exp(-2.9430)), high.get(RiskMassHandler.RESULT_KEYS[0], null).toDouble(), 1e-4);
		// predict leaves the classification NONE even at this probability.
		assertEquals(Classification.NONE, patient(60, 1, 1, 35, 1, 0).predict().classification);
	}

	@Test
	public void logisticModelNeedsEveryInputAndCapsTheBmi() {
		LR2 model = patient(40, 0, 0, 80, 0, 0);
		// A BMI of 80 is capped to 50.
		assertEquals(50, model.getBmi());
		LR2 incomplete = new LR2();
		incomplete.setAge(40);
		// With only the age set, predict returns null instead of a result.
		assertNull(incomplete.predict());
	}

	@Test
	public void simpleRulesClassifyBySuspicionAndMalignancy() {
		SimpleRules benign = new SimpleRules();
		benign.setSuspicionFlag2(true);
		assertEquals(Classification.BENIGN, benign.classify().classification);
		SimpleRules malignant = new SimpleRules();
		malignant.setGradeFlags(4);
		assertEquals(Classification.MALIGNANT, malignant.classify().classification);
		// Setting suspicion flag 0 on the model that was MALIGNANT makes it UNCLASSIFIED, so the
		// grade alone does not decide.
		malignant.setSuspicionFlag0(true);
		assertEquals(Classification.UNCLASSIFIED, malignant.classify().classification);
	}

	@Test
	public void riskScoreTriplesThePrimaryFeatureAndCountsTwoOthersAsThree() {
		RiskScore low = new RiskScore();
		low.setBaseWeight(10);
		low.setHasSecondary(true);
		// Base weight 10 with only the secondary feature scores 10, so one such feature alone
		// leaves the weight unchanged, and the result is BENIGN.
		assertEquals(10f, low.calculateScore().score, 0f);
		assertEquals(Classification.BENIGN, low.calculateScore().classification);
		RiskScore high = new RiskScore();
		high.setBaseWeight(20);
		high.setHasPrimary(true);
		high.setHasTertiary(true);
		high.setHasSenary(true);
		// 20 × 3 for the primary feature × 3 for the pair of tertiary and senary features gives
		// 180, which is MALIGNANT.
		assertEquals(180f, high.calculateScore().score, 0f);
		assertEquals(Classification.MALIGNANT, high.calculateScore().classification);
	}
}
