/*
 * Drives a headless game from seed 7 through the menus makeMenus builds, clicking items as a user
 * would, and through the panel's right click, tooltip and side text: sleep and wake, explore,
 * patrol, unloading, automation, display switches and odds.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/**
 * The window's menus and views acting on the started game: orders, automation, display, odds and
 * the side panel.
 */
class OrdersTest {
	Game g = Games.single(7);
	Player human = g.players.get(0);
	MapPanel panel = g.mapPanel;
	JMenuBar menus = panel.makeMenus();

	//chooses the menu item as a click would, and waits for the game's worker to carry it out
	void choose(String menu, String item) throws Exception
	{
		for(int m=0; m<menus.getMenuCount(); m++)
		{
			JMenu found = menus.getMenu(m);
			// The loop condition skips every menu with another title.
			for(int i=0; found.getText().equals(menu) && i<found.getItemCount(); i++)
			{
				JMenuItem candidate = found.getItem(i);
				// JMenu.getItem returns null for entries that are not menu items, such as
				// separators, so those are passed over.
				if(candidate != null && candidate.getText().equals(item))
				{
					candidate.doClick();
					// Waiting for an empty task on the worker lets whatever the click queued ahead
					// of it finish before the test reads the state.
					g.worker.submit(() -> {}).get(10, TimeUnit.SECONDS);
					return;
				}
			}
		}
		fail("no item " + menu + "/" + item);
	}

	CustomUnit select(CustomUnit u)
	{
		// Activating makes the unit human.active, the one the menu orders act on.
		u.activate(false, false, false);
		return u;
	}

	int unseen()
	{
		int count = 0;
		for(String[] column : human.myView)
			for(String entry : column)
				if(entry.charAt(1) == 'X')
					count++;
		return count;
	}

	Hex seaBesideLand()
	{
		for(Hex[] column : g.myMap.grid)
			for(Hex h : column)
				if(h.elev == Hex.elevation.WATER && h.unitList.isEmpty() && Games.freeLandBeside(h) != null)
					return h;
		return null;
	}

	@Test
	void sleptUnitsAreSkippedUntilWoken() throws Exception
	{
		g.beginTurn(human);
		CustomUnit tank = select(Games.units(human, "Tank").get(0));
		choose("Orders", "Sleep");
		assertNotSame(tank, human.active);
		assertEquals("Asleep", GameLogic.getOrderString(tank));
		g.beginTurn(human);
		// Skips up to six units in turn; the sleeping tank must never come up.
		for(int i=0; i<6 && human.active != null; i++)
		{
			assertNotSame(tank, human.active);
			choose("Orders", "Skip turn");
		}
		select(tank);
		choose("Orders", "Wake");
		// Wake clears the standing orders and makes the tank active again.
		assertTrue(tank.standingOrders.isEmpty());
		assertSame(tank, human.active);
	}

	@Test
	void anExploringUnitWalksIntoUnseenLand() throws Exception
	{
		g.beginTurn(human);
		CustomUnit scout = select(Games.units(human, "Scout").get(0));
		int before = unseen();
		choose("Orders", "Explore");
		assertEquals(Order.orderType.EXPLORE, scout.standingOrders.get(0).command);
		g.beginTurn(human);
		g.beginTurn(human);
		// Two turns of exploring should reveal hexes and take the scout out of the capital.
		assertTrue(unseen() < before);
		assertNotSame(human.cityList.get(0).location, scout.location);
	}

	@Test
	void aPatrollingUnitShuttlesBetweenTwoHexes() throws Exception
	{
		g.beginTurn(human);
		CustomUnit inf = select(Games.units(human, "Infantry").get(0));
		Hex home = inf.location;
		Hex point = Games.freeLandBeside(home);
		choose("Orders", "Patrol");
		assertTrue(panel.pickingPatrol);
		// The right click, run on the worker, picks the second patrol point, and the unit walks
		// there at once.
		g.act(() -> panel.rightClick(point));
		g.worker.submit(() -> {}).get();
		assertSame(point, inf.location);
		g.beginTurn(human);
		// Each new turn sends the unit back to the other end of its patrol.
		assertSame(home, inf.location);
		g.beginTurn(human);
		assertSame(point, inf.location);
		assertEquals("Patrolling", GameLogic.getOrderString(inf));
	}

	@Test
	void aTransportUnloadsItsPassengers() throws Exception
	{
		Hex sea = seaBesideLand();
		Hex shore = Games.freeLandBeside(sea);
		CustomUnit ship = Games.place(g, "Transport", human, sea);
		CustomUnit inf = Games.place(g, "Infantry", human, shore);
		Order.processOrder(inf, sea);
		assertTrue(ship.unitHold.contains(inf));
		// While held in the ship the infantry has no location.
		assertNull(inf.location);
		inf.addMoves();
		select(ship);
		choose("Orders", "Unload");
		assertTrue(ship.unitHold.isEmpty());
		assertSame(sea, inf.location);
		assertEquals(sea.screenX + "," + sea.screenY, inf.screenX + "," + inf.screenY);	//drawn where it stands
	}

	@Test
	void automatedLandUnitsActOnTheirOwn() throws Exception
	{
		choose("Automate", "Land units");
		assertTrue(human.myBrain.autoLand);
		g.beginTurn(human);
		int ordered = 0;
		for(CustomUnit u : human.unitList)
			if(! u.standingOrders.isEmpty())
				ordered++;
		assertTrue(ordered > 0);
	}

	@Test
	void automatedSeaUnitsActAtTurnStartWhileTheFirstInfantryWaits() throws Exception
	{
		choose("Automate", "Sea units");
		CustomUnit ship = Games.place(g, "Destroyer", human, seaBesideLand());
		g.beginTurn(human);
		// The infantry is the human's first active unit, while the automated destroyer is not
		// waiting for orders and has either moved or been given orders.
		assertEquals("Infantry", human.active.name);
		assertFalse(human.unitsAwaitingOrders.contains(ship));
		assertTrue(ship.moves < ship.maxSpd || ! ship.standingOrders.isEmpty());
	}

	@Test
	void displaySwitchesAndUnitlessOrders() throws Exception
	{
		choose("Display", "Show animations");
		assertTrue(DisplaySettings.showAnimation);
		choose("Display", "Play sounds");
		assertTrue(DisplaySettings.playSound);
		// These settings are static and shared by every test, so they are switched off again.
		DisplaySettings.playSound = false;
		DisplaySettings.showAnimation = false;
		human.active = null;
		choose("Orders", "Explore");
		// With no active unit, Explore logs this line.
		assertTrue(panel.messageLog.getText().contains("No unit selected."));
	}

	@Test
	void oddsTooltipAndSidePanel() throws Exception
	{
		Hex here = Games.quietLand(g);
		Hex there = Games.freeLandBeside(here);
		CustomUnit tank = select(Games.place(g, "Tank", human, here));
		Games.place(g, "Infantry", g.players.get(1), there);
		// A mouse over the enemy's hex shows combat odds; over the tank's own hex there is no
		// tooltip.
		MouseEvent over = new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, there.screenX, there.screenY, 0, false);
		assertTrue(panel.getToolTipText(over).contains("Odds:"));
		MouseEvent own = new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, here.screenX, here.screenY, 0, false);
		assertNull(panel.getToolTipText(own));

		panel.setFocusHex(here);
		String side = panel.sideText();
		assertTrue(side.contains(tank.toString()));
		// With the focus on the tank's hex, the side text lists the tank and its standing-by
		// orders.
		assertTrue(side.contains("Orders: Standing By"));
	}
}
