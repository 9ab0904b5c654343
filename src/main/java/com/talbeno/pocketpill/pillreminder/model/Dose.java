package com.talbeno.pocketpill.pillreminder.model;

/**
 * A dose or a supply, counted in whole units (tablets, ...).
 */
public class Dose {
	public static final Dose ZERO = new Dose(0);

	private final int value;

	public Dose(int value) {
		this.value = value;
	}

	public int numerator() {
		return value;
	}

	public boolean isZero() {
		return value == 0;
	}

	public Dose plus(DoseAccumulator acc) {
		return new Dose(value + acc.sum);
	}

	public Dose minus(Dose other) {
		return new Dose(value - other.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Dose && ((Dose) o).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	/**
	 * Sums doses, e.g. those of the dose events of one dose period.
	 */
	public static class DoseAccumulator {
		private int sum;

		public void add(Dose dose) {
			sum += dose.value;
		}

		public boolean isZero() {
			return sum == 0;
		}
	}
}
