/**
 * One of a facility's four lots. An empty lot has product -1; products 0 and 1 are the
 * fixed-income buildings and 2..8 the shops. Owner -1 is the bank.
 */
public final class Slot {
	public int product = -1;
	public int owner = -1;
	public int level, tier, variant;
	public int phase, phaseTicks, effectTicks, cooldown;
	public int stock, capacity, unitPrice, soldCount, missedCount, lastSold;
	public int profit, expenses, upkeep, revenue;
	public boolean inDebt;

	/**
	 * Only shops, products 2..8, count; an empty lot (-1) is neither rented nor blocked.
	 */
	final boolean isRented() {
		return product > 1;
	}

	final boolean isBlocked() {
		return product == 0 || product == 1;
	}
}
