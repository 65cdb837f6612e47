/*
 * Runs the main game jobs on a headless game from seed 7: setup, a step, a multi-turn path, an
 * attack, a capture that ends the game, a detonation, the view strings, computer turns and a new
 * day, each through Order.processOrder, beginTurn, endTurn or newDay.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The jobs of a single game, through the game's own setup: step, path, fight, capture, view,
 * the computer's turn and a new day.
 */
class GameTest {
	Game g = Games.single(7);
	Player human = g.players.get(0);
	Player computer = g.players.get(1);

	@Test
	void setupGivesCapitalsUnitsAndFerals()
	{
		assertEquals(3, g.players.size());
		assertSame(g.neutralPlayer, g.players.get(2));
		for(Player p : new Player[] {human, computer})
		{
			Hex capital = p.cityList.get(0).location;
			assertEquals(Hex.elevation.LAND, capital.elev);
			assertEquals(5, p.unitList.size());
			for(CustomUnit u : p.unitList)
				assertTrue(capital.unitList.contains(u));
		}
		assertTrue(human.cityList.get(0).location.getDirectDistance(computer.cityList.get(0).location) >= 8);
		assertFalse(g.neutralPlayer.cityList.isEmpty());
		assertFalse(g.neutralPlayer.unitList.isEmpty());
		assertTrue(human.isHuman && ! computer.isHuman);
	}

	@Test
	void stepMovesToANeighbourAndSeesAround()
	{
		CustomUnit tank = Games.units(human, "Tank").get(0);
		// addMoves fills the tank's moves first; one step should leave maxSpd - 1.
		tank.addMoves();
		Hex from = tank.location;
		Hex to = Games.freeLandBeside(from);
		Order.processOrder(tank, to);
		assertSame(to, tank.location);
		assertTrue(to.unitList.contains(tank) && ! from.unitList.contains(tank));
		assertEquals(tank.maxSpd - 1, tank.moves);
		for(Hex n : to.getNeighbors())
			assertEquals('v', human.myView[n.x][n.y].charAt(0));
	}

	@Test
	void farOrderWalksThereOverTurns()
	{
		CustomUnit inf = Games.units(human, "Infantry").get(0);
		Hex start = inf.location;
		Hex target = null;
		for(Hex[] column : g.myMap.grid)
			for(Hex h : column)
				if(target == null && h.elev == Hex.elevation.LAND && h.city == null && start.getDirectDistance(h) == 4 && h.unitList.isEmpty() && GameLogic.findBestPath(inf, h) != null)
					target = h;
		assertNotNull(target);
		inf.addMoves();
		Order.processOrder(inf, target);
		assertNotSame(start, inf.location);
		// At most 12 turns; each beginTurn should carry the standing order on toward the target.
		for(int turn=0; turn<12 && inf.location != target; turn++)
			g.beginTurn(human);
		assertSame(target, inf.location);
	}

	@Test
	void attackOnAnAdjacentEnemyFightsAndLogs()
	{
		// quietLand is far from other units, so only these two take part in the fight.
		Hex here = Games.quietLand(g);
		Hex there = Games.freeLandBeside(here);
		CustomUnit tank = Games.place(g, "Tank", human, here);
		CustomUnit enemy = Games.place(g, "Infantry", computer, there);
		int before = tank.str + enemy.str;
		int logged = g.mapPanel.messageLog.getText().length();
		Order.processOrder(tank, there);
		assertEquals(tank.maxAtks - 1, tank.attacks);
		assertTrue(tank.str + enemy.str < before);
		assertTrue(g.mapPanel.messageLog.getText().length() > logged);
	}

	@Test
	void capturingUnitTakesANeutralCity()
	{
		City city = g.neutralPlayer.cityList.get(0);
		Hex beside = Games.freeLandBeside(city.location);
		CustomUnit inf = Games.place(g, "Infantry", human, beside);
		int controlBefore = city.location.playerControl[human.teamID];
		Order.processOrder(inf, city.location);
		assertSame(human, city.owner);
		assertTrue(human.cityList.contains(city) && ! g.neutralPlayer.cityList.contains(city));
		// Capture adds 4 to the human team's control of the hex and clears the neutral team's.
		assertEquals(controlBefore + 4, city.location.playerControl[human.teamID]);
		assertEquals(0, city.location.playerControl[g.neutralPlayer.teamID]);
	}

	@Test
	void takingTheLastCityOfAPlayerWithNoCapturingUnitEndsTheGame()
	{
		// A copy is iterated because exploding units are expected to leave unitList.
		for(CustomUnit u : new ArrayList<CustomUnit>(computer.unitList))
			u.explode(false);
		City red = computer.cityList.get(0);
		CustomUnit inf = Games.place(g, "Infantry", human, Games.freeLandBeside(red.location));
		Order.processOrder(inf, red.location);
		assertSame(human, red.owner);
		// With no city and no capturing unit left, the computer is defeated; only one team
		// remains, so the game is over.
		assertTrue(computer.defeated && g.gameOver);
	}

	@Test
	void aDetonationDestroysItsVictimsBeforeItReturns()
	{
		Hex here = Games.quietLand(g);
		Hex there = Games.freeLandBeside(here);
		CustomUnit bomber = Games.place(g, "Bomber", human, here);
		CustomUnit tank = Games.place(g, "Tank", computer, there);
		CustomUnit inf = Games.place(g, "Infantry", computer, there);
		DisplaySettings.showAnimation = true;		//each death takes half a second
		bomber.detonate(here);
		// The checks follow the call at once, so the deaths must be finished when detonate returns
		// even with animation on.
		assertTrue(there.unitList.isEmpty() && here.unitList.isEmpty());
		assertNull(tank.location);
		assertNull(inf.location);
		assertFalse(computer.unitList.contains(tank) || computer.unitList.contains(inf));
	}

	@Test
	void viewIsSeenNearOwnUnitsAndRememberedElsewhere()
	{
		Hex capital = human.cityList.get(0).location;
		// The capital is seen now, land, with its 5 starting units, recorded on day 1; the quiet
		// hex was never seen.
		assertEquals("vLu5d1", human.myView[capital.x][capital.y]);
		Hex quiet = Games.quietLand(g);
		assertEquals("nXu0d0", human.myView[quiet.x][quiet.y]);

		g.days = 4;
		CustomUnit scout = Games.place(g, "Scout", human, quiet);
		assertEquals("vLu1d4", human.myView[quiet.x][quiet.y]);
		scout.explode(false);
		g.days = 5;
		human.refreshView();
		// On day 5 the hex is no longer seen but keeps its day-4 memory of one unit; the capital
		// is re-seen on day 5.
		assertEquals("nLu1d4", human.myView[quiet.x][quiet.y]);
		assertEquals("vLu5d5", human.myView[capital.x][capital.y]);
	}

	@Test
	void computerTurnMovesItsUnitsAndTwentyTurnsRun()
	{
		ArrayList<Hex> before = new ArrayList<Hex>();
		for(CustomUnit u : computer.unitList)
			before.add(u.location);
		g.endTurn();
		int moved = 0;
		// Positions are matched by list index, so this relies on the computer's unitList keeping
		// its order during its turn.
		for(int i=0; i<before.size(); i++)
			if(computer.unitList.get(i).location != before.get(i))
				moved++;
		assertTrue(moved > 0);
		for(int turn=0; turn<19; turn++)
			g.endTurn();
		// Twenty endTurns from day 1 reach day 21: in a single game each endTurn is one day.
		assertEquals(21, g.days);
	}

	@Test
	void newDayEscalatesAndHealsInOwnCities()
	{
		// art is the Artillery template in DataAssets, not a unit, so the check reads the
		// escalated type power.
		CustomUnit art = DataAssets.unitTypes[0][Games.units(human, "Artillery").get(0).type_index];
		int power = art.power;
		CustomUnit tank = Games.units(human, "Tank").get(0);
		tank.str = 1;
		g.days = 4;
		g.newDay();
		assertEquals(5, g.days);
		assertEquals(power + 1, art.power);
		// Day 4 to 5 raises the template's power by one and heals the tank in its city from 1 to
		// 2.
		assertEquals(2, tank.str);
	}
}
