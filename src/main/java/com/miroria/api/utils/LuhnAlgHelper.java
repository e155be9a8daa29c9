package com.miroria.api.utils;

public class LuhnAlgHelper {

	// Returns 0 when the number, including its check digit, is valid
	public static int testLuhnNumber(String number) {
		// Starting at the rightmost digit, every second digit is doubled
		boolean highDigit = true;

		int sum = 0;
		for (int i = number.length() - 1; i >= 0; i--) {
			int k = number.charAt(i) - 48;

			// Multiply and get + digits, 6 * 2 = 12 -> 1 + 2 = 3
			if (!highDigit)
				k = digitSum(k * 2);

			sum += k;
			highDigit = !highDigit;
		}

		return (sum % 10);
	}

	static int digitSum(int k) {
		String s = "" + k;
		int count = 0;

		for (int i = 0; i < s.length(); i++)
			count += s.charAt(i) - 48;

		return count;
	}
}
