public final class PlayerStats {
	int ready;
	public int cash, yearIncome;
	public int yearSpending;
	int kind;
	int incomeA, incomeB, incomeC;
	int incomeD, incomeE, incomeF;
	int strategy, bid, sortKey;
	int bidState, lossStreak, unitsSold, earned, balance;
	int total;
	int subtotal;
	int extra;
	int id;

	PlayerStats(int player) {this.id = player;}

	final String getLabel() {
		if (id == 0) return Game.texts[102];
		return Game.texts[41 + kind];
	}

	/**
	 * Total is cash plus the price of units of this player's type plus, for active units
	 * only, level * (tier + 1) * upkeep over slots this player owns. A slot with level 5, tier 2 and
	 * upkeep 3 adds 45.
	 */
	final void computeTotal() {
		subtotal = 0;
		extra = 0;
		for (int i = 0; i < 30; i++) {
			Unit u;
			// Scans all 30 entries, so every Game.units element must be non-null.
			if (Unit.typeOf(u = Game.units[i]) == this.id) subtotal += u.price;
			if (u.active) for (int j = 0; j < 4; j++) {
				Slot s;
				if ((s = u.slots[j]).owner == this.id) extra += s.level * (s.tier + 1) * u.upkeep;
			}
		}
		total = cash + extra + subtotal;
	}
}
