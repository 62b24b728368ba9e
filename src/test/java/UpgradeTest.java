import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: once the whole set is the player's, its fixed-income lot turns into a hotel. */
public class UpgradeTest {
	@Test
	public void aWholeSetTurnsApartmentsIntoAHotel() {
		TycoonGame game = Phone.toMainMenu();
		Phone.newGame(0, 0);
		Unit site = Game.units[game.slotGrid[game.selRow][game.selCol]];
		Phone.press(Phone.FIRE);
		Phone.waitScreen(29);
		while (game.selectedSlot.product != 0) Phone.press(Phone.LEFT);
		Slot apartments = game.selectedSlot;
		Phone.press(Phone.FIRE);
		// Before the set is whole, FIRE leaves the built lot at phase 7.
		assertEquals("not before the set is whole", 7, apartments.phase);

		int[] set = Game.groups[site.group];
		Phone.onEventThread(() -> {
			// This includes the current site, so the player then owns the whole group.
			for (int i = 0; i < set[2]; i++) Game.units[set[4 + i]].setType(0); // the player buys the rest of the set
		});
		assertEquals(0, set[3]);
		assertTrue(Screen.of(game).strings.contains("Build a hotel"));
		Phone.press(Phone.FIRE);
		// The phase drops to 3 at once; the lot is built up again as the hotel.
		assertEquals(3, apartments.phase);
		Phone.waitFor("the hotel", () -> apartments.product == 1 && apartments.phase == 7);
	}
}
