/*
 * Holds six risk inputs and turns them into a probability with a logistic formula. Every input
 * starts at -1, and a negative value counts as unset. The setters validate values according to
 * RiskMassHandler.mode, describeMissing lists the unset inputs, and predict returns null until the
 * needed inputs are set. Message texts are decoded once, at class load, from a table through
 * unhash.
 */
package com.miroria.app.datascreen.risk;

public class LR2 {

	private int age = -1;
	private int smoker = -1;
	private int diabetes = -1;
	private int bmi = -1;
	private int hypertension = -1;
	private int familyHistory = -1;

	/**
	 * Age is stored without a range check, so a negative age leaves it unset and predict then
	 * returns null.
	 */
	void setAge(final int age) {
		this.age = age;
	}

	void setSmoker(final int smoker) {
		// In mode 0 only 0 or 1 is accepted; in other modes a negative value is also taken, which
		// sets the input back to unset.
		if (RiskMassHandler.mode == 0) {
			if (smoker < 0)
				throw new IllegalArgumentException();
		}
		if (smoker > 1)
			throw new IllegalArgumentException();
		this.smoker = smoker;
	}

	void setDiabetes(final int diabetes) {
		if (RiskMassHandler.mode == 0) {
			if (diabetes < 0)
				throw new IllegalArgumentException();
		}
		if (diabetes > 1)
			throw new IllegalArgumentException();
		this.diabetes = diabetes;
	}

	void setBmi(final int bmi) {
		if (RiskMassHandler.mode == 0) {
			if (bmi < 0)
				throw new IllegalArgumentException();
			// In mode 0 BMI is capped rather than rejected: 60 is stored as 50, while 30 is stored
			// unchanged.
			if (bmi > 50)
				this.bmi = 50;
			else
				this.bmi = bmi;
		} else
			this.bmi = bmi;
	}

	void setHypertension(final int hypertension) {
		if (RiskMassHandler.mode == 0) {
			if (hypertension < 0)
				throw new IllegalArgumentException();
		}
		if (hypertension > 1)
			throw new IllegalArgumentException();
		this.hypertension = hypertension;
	}

	void setFamilyHistory(final int familyHistory) {
		if (RiskMassHandler.mode == 0) {
			if (familyHistory < 0)
				throw new IllegalArgumentException();
		}
		if (familyHistory > 1)
			throw new IllegalArgumentException();
		this.familyHistory = familyHistory;
	}

	static String getLabel() {
		return LABEL;
	}

	int getAge() {
		return age;
	}

	int getSmoker() {
		return smoker;
	}

	int getDiabetes() {
		return diabetes;
	}

	int getBmi() {
		return bmi;
	}

	int getHypertension() {
		return hypertension;
	}

	int getFamilyHistory() {
		return familyHistory;
	}

	/**
	 * In mode 0 this joins one message per unset input with SEPARATOR, e.g. unset age and BMI give
	 * age message, separator, BMI message.
	 */
	String describeMissing() {
		final StringBuilder sb = new StringBuilder();
		{
			int count = getAge();
			if (RiskMassHandler.mode == 0 && count < 0)
				sb.append(RiskMassHandler.resources.getString(AGE_MESSAGE));
		}
		{
			int count = getSmoker();
			if (RiskMassHandler.mode != 0 || count < 0)
				if (RiskMassHandler.mode == 0) {
					if (sb.length() > 0)
						sb.append(SEPARATOR);
					sb.append(RiskMassHandler.resources.getString(SMOKER_MESSAGE));
				}
		}
		{
			int count = getDiabetes();
			if (RiskMassHandler.mode != 0 || count < 0)
				if (RiskMassHandler.mode == 0) {
					if (sb.length() > 0)
						sb.append(SEPARATOR);
					sb.append(RiskMassHandler.resources.getString(DIABETES_MESSAGE));
				}
		}
		{
			int count = getBmi();
			if (RiskMassHandler.mode != 0 || count < 0)
				if (RiskMassHandler.mode == 0) {
					if (sb.length() > 0)
						sb.append(SEPARATOR);
					sb.append(RiskMassHandler.resources.getString(BMI_MESSAGE));
				}
		}
		{
			int count = getHypertension();
			if (RiskMassHandler.mode != 0 || count < 0)
				if (RiskMassHandler.mode == 0) {
					if (sb.length() > 0)
						sb.append(SEPARATOR);
					sb.append(RiskMassHandler.resources.getString(HYPERTENSION_MESSAGE));
				}
		}
		{
			int count = getFamilyHistory();
			if (RiskMassHandler.mode != 0 || count < 0) {
				// Outside mode 0 the family-history message is always added, preceded by a
				// separator only when age is above zero.
				count = RiskMassHandler.mode == 0 ? sb.length() : getAge();
				if (count > 0)
					sb.append(SEPARATOR);
				sb.append(RiskMassHandler.resources.getString(FAMILY_HISTORY_MESSAGE));
			}
		}
		return sb.toString();
	}

	/**
	 * Probability (0-1)
	 */
	ClassifiedRisk predict() {
		// Age is required in every mode; the other five are checked only in mode 0, so elsewhere
		// an unset input enters the sum as -1.
		if (getAge() < 0)
			return null;
		if (RiskMassHandler.mode == 0) {
			if (getSmoker() < 0)
				return null;
			if (getDiabetes() < 0)
				return null;
			if (getBmi() < 0)
				return null;
			if (getHypertension() < 0)
				return null;
			if (getFamilyHistory() < 0)
				return null;
		}
		final double z = -5.3718 //
				+ (0.0354 * getAge()) //
				+ (1.6159 * getSmoker()) //
				+ (1.1768 * getDiabetes()) //
				+ (0.0697 * getBmi()) //
				+ (0.9586 * getHypertension()) //
				- (2.9486 * getFamilyHistory());
		// Worked example: age 50 with all other inputs 0 gives z = -5.3718 + 1.77 = -3.6018 and a
		// probability of about 0.0266.
		return new ClassifiedRisk((float) (1 / (1 + Math.exp(-z))), 0.0F);
	}

	private static final String[] lookup;

	static {
		// The constants below read lookup by index, so this block must stay above them; otherwise
		// lookup would still be null when they are set.
		final String[] encoded = { "", "", "", "", "", "", "", "" };
		final String[] unhashed = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			unhashed[i] = unhash(encoded[i]);
		lookup = unhashed;
	}

	// XOR with a five-character repeating key
	private static String unhash(final String s) {
		final char[] chars = s.toCharArray();
		int j = 0;
		// The key cycles by position: index 7 uses the key for 7 % 5 = 2, which is 64.
		while (j < chars.length) {
			final int key;
			switch (j % 5) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 18;
					break;
				default:
					key = 103;
					break;
			}
			chars[j] = (char) (chars[j] ^ key);
			j++;
		}
		return new String(chars).intern();
	}

	private static final String LABEL = lookup[7];
	private static final String SEPARATOR = lookup[5];
	private static final String AGE_MESSAGE = lookup[6];
	private static final String SMOKER_MESSAGE = lookup[2];
	private static final String DIABETES_MESSAGE = lookup[3];
	private static final String BMI_MESSAGE = lookup[4];
	private static final String HYPERTENSION_MESSAGE = lookup[1];
	private static final String FAMILY_HISTORY_MESSAGE = lookup[0];
}
