/*
 * Rents a shop, runs a year, then uses the shop menu to set a price, change the product and
 * demolish. Price editing is checked for confirm, its floor and cancel. The product change and the
 * demolition each compare the drop in cash with the quote shown on their confirm screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: on an own shop, set its price, change its product and demolish it; quotes are what is charged. */
public class ManageTest {
	@Test
	public void priceProductAndDemolition() {
		TycoonGame game = Phone.toMainMenu();
		Phone.newGame(0, 0);
		Slot shop = Phone.rent(0, 0, 0);
		Phone.nextYear();
		Phone.openShop(shop);
		assertTrue("set price is enabled for a shop", MessageBox.flags[0]);

		Phone.press(Phone.FIRE);
		Phone.waitScreen(36);
		int price = shop.unitPrice;
		// Each RIGHT raises the price by one, so two presses show price + 2.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertTrue(Screen.of(game).strings.contains(String.valueOf(price + 2)));
		Phone.press(Phone.FIRE);
		Phone.waitScreen(35);
		assertEquals("confirm keeps the price", price + 2, shop.unitPrice);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(36);
		int buy = Game.products[shop.product].price;
		// The loop presses LEFT once for each value from buy to price + 2, one more press than
		// reaching buy needs, so the last press must hold at the floor.
		for (int n = buy; n <= price + 2; n++) Phone.press(Phone.LEFT);
		assertEquals("never below the buy price", buy, shop.unitPrice);
		// BACK leaves the editor without keeping the change.
		Phone.press(Phone.BACK);
		Phone.waitScreen(35);
		assertEquals("cancel restores the price", price + 2, shop.unitPrice);

		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(19);
		// Seven shop products (2 to 8) less the current one leaves six choices.
		assertEquals(6, MessageBox.size);
		for (int i = 0; i < MessageBox.size; i++) assertFalse("the old product is not offered", MessageBox.texts[i].equals("Bakery"));
		Phone.press(Phone.FIRE);
		Phone.waitScreen(45);
		int quote = Phone.amount(MessageBox.texts[0]);
		int cash = Game.stats[0].cash;
		Phone.press(Phone.FIRE);
		Phone.waitScreen(23);
		assertEquals("the change costs what was shown", cash - quote, Game.stats[0].cash);
		// FIRE on the first row chose product 3; the loop waits for the lot to hold it and reach
		// phase 7.
		Phone.waitFor("the new shop", () -> shop.product == 3 && shop.phase == 7);

		// a later order of another size, for another lot, must not change the demolition's quote
		Phone.waitFor("the lock to lift", () -> game.busyTicks == 0);
		Phone.press(Phone.BACK);
		Phone.waitScreen(22);
		Phone.passAuctionToRentMap();
		Slot large = Phone.rent(1, 2, 0);
		// Row 2 of the size menu gives level 6.
		assertEquals(6, large.level);
		Phone.nextYear();
		Phone.openShop(shop);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// The third row of the shop menu opens the demolition confirm screen (44).
		Phone.press(Phone.FIRE);
		Phone.waitScreen(44);
		quote = Phone.amount(MessageBox.texts[0]);
		cash = Game.stats[0].cash;
		Phone.press(Phone.FIRE);
		Phone.waitScreen(23);
		assertEquals("the demolition costs what was shown", cash - quote, Game.stats[0].cash);
		assertTrue(shop.effectTicks > 0);
		// A cleared lot goes back to no product and the bank as owner.
		Phone.waitFor("the lot to clear", () -> shop.product == -1 && shop.owner == -1);
	}
}
