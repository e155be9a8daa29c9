package com.miroria.app.datascreen.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The three adnexal mass models of the risk handler, each on a low and a high risk patient. */
public class RiskMassModelsTest {

	private static LR2 patient(int age, int smoker, int diabetes, int bmi, int hypertension, int family) {
		LR2 model = new LR2();
		model.setAge(age);
		model.setSmoker(smoker);
		model.setDiabetes(diabetes);
		model.setBmi(bmi);
		model.setHypertension(hypertension);
		model.setFamilyHistory(family);
		return model;
	}

	@Test
	public void logisticModelGivesTheProbabilityOfEachPatient() {
		ClassifiedRisk low = patient(30, 0, 0, 22, 0, 0).predict();
		ClassifiedRisk high = patient(60, 1, 1, 35, 1, 0).predict();
		assertEquals(1 / (1 + Math.exp(2.7764)), low.score, 1e-4);
		assertEquals(1 / (1 + Math.exp(-2.9430)), high.score, 1e-4);
		assertEquals(Classification.NONE, high.classification);
	}

	@Test
	public void logisticModelNeedsEveryInputAndCapsTheBmi() {
		LR2 model = patient(40, 0, 0, 80, 0, 0);
		assertEquals(50, model.getBmi());
		LR2 incomplete = new LR2();
		incomplete.setAge(40);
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
		malignant.setSuspicionFlag0(true);
		assertEquals(Classification.UNCLASSIFIED, malignant.classify().classification);
	}

	@Test
	public void riskScoreTriplesThePrimaryFeatureAndCountsTwoOthersAsThree() {
		RiskScore low = new RiskScore();
		low.setBaseWeight(10);
		low.setHasSecondary(true);
		assertEquals(10f, low.calculateScore().score, 0f);
		assertEquals(Classification.BENIGN, low.calculateScore().classification);
		RiskScore high = new RiskScore();
		high.setBaseWeight(20);
		high.setHasPrimary(true);
		high.setHasTertiary(true);
		high.setHasSenary(true);
		assertEquals(180f, high.calculateScore().score, 0f);
		assertEquals(Classification.MALIGNANT, high.calculateScore().classification);
	}
}
