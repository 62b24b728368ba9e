public final class PlayerStats {
	int ready;
	public int baseScore, bestScore;
	public int side;
	int kind;
	int wins, losses, draws;
	int rounds, hits, misses;
	int level, rating, rankPoints;
	int combo, streak, bonusCount, rebuilds, turns;
	int total;
	int subtotal;
	int extra;
	int player;

	PlayerStats(int player) {this.player = player;}

	final String getLabel() {
		if (player == 0) return Game.texts[102];
		return Game.texts[41 + kind];
	}

	/**
	 * Total is baseScore plus the damage of units of this player's type plus, for active units
	 * only, value * (level + 1) * power over slots of that type. A slot with value 5, level 2 and
	 * power 3 adds 45.
	 */
	final void computeTotal() {
		subtotal = 0;
		extra = 0;
		for (int i = 0; i < 30; i++) {
			Unit u;
			// Scans all 30 entries, so every Game.units element must be non-null.
			if (Unit.typeOf(u = Game.units[i]) == this.player) subtotal += u.damage;
			if (u.active) for (int j = 0; j < 4; j++) {
				Slot s;
				if ((s = u.slots[j]).type == this.player) extra += s.value * (s.level + 1) * u.power;
			}
		}
		total = baseScore + extra + subtotal;
	}
}
