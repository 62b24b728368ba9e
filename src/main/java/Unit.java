public final class Unit {
	public int nameId;
	public int stars;
	private int type;
	public int group, price;
	final Slot[] slots;
	public boolean active;
	public short column;
	public short row;
	public int sales, share;
	/**
	 * Nine demand rows of six values; only columns 0 and 1 are seeded here, with 0..255 and
	 * 0..31.
	 */
	public final int[][] demand = new int[9][6];
	public final int[] productOrder = new int[9];
	public int upkeep;
	public int buildCost;
	public int radius;
	public int delay, timer, count, bonus, total, sellValue, goldSpent;

	Unit() {
		type = -1;
		slots = new Slot[4];
		for (int i = 0; i < 4; i++)slots[i] = new Slot();
		for (int i = 0; i < 9; i++) {
			demand[i][0] = TycoonGame.nextRandom(256);
			demand[i][1] = TycoonGame.nextRandom(32);
		}
	}

	public final String getName() {
		return TycoonGame.getPlayerName(type);
	}

	public final int getType() {
		return type;
	}

	public final void setType(int t) {
		type = t;
		// Passes group, not the new type, to the facility-owner update.
		TycoonGame.updateFacilityOwner(group);
		// Only occupied slots follow the new owner; free slots keep product -1 and their old owner.
		for (int i = 0; i < 4; i++) if (slots[i].product != -1) slots[i].owner = t;
	}

	/**
	 * A slot is free when its product is -1, the value every new Slot is expected to start with.
	 */
	final int countFreeSlots() {
		int n = 0;
		for (int i = 0; i < 4; i++) if (slots[i].product == -1) n++;
		return n;
	}

	static final int typeOf(Unit unit) {
		return unit.type;
	}
}
