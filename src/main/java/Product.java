/**
 * A product as data.dat gives it: buy price, suggested sale price, sales period in minutes,
 * batch size, the four rents, the demand wave's base and scale, and the usual number of storeys.
 */
public final class Product {
	public int price, unitValue, period, batchSize;
	/**
	 * Each day a lot is charged the sum of these four rents per storey.
	 */
	public int rentA, rentB, rentC, rentD;
	public int baseDemand, demandScale, usualLevel;
}
