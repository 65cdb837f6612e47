/*
 * Checks the game's rules through public fields, using a game from Games.single(11) and its first
 * two players. JUnit's default per-method lifecycle builds a new test instance for each test, so
 * each test starts from a freshly built game. The tests cover hex adjacency and distance, seeded
 * map generation, city control, turn start, surrender, AI settings and orders, and command-line
 * options.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: the hex grid, map generation, control, turns, surrender and the AI's
 * choices.
 */
class RulesTest {
	Game g = Games.single(11);
	Player human = g.players.get(0);
	Player computer = g.players.get(1);

	@Test
	void neighboursAreExactlyTheHexesOneStepAway()
	{
		for(Hex[] column : g.myMap.grid)
			for(Hex h : column)
			{
				// Counts every hex in the whole grid at distance one, so the neighbour list must
				// match that set exactly, not just be part of it.
				int adjacent = 0;
				for(Hex[] other : g.myMap.grid)
					for(Hex o : other)
						if(h.getDirectDistance(o) == 1)
						{
							adjacent++;
							assertTrue(h.getNeighbors().contains(o) && h.isAdjacent(o));
						}
				assertEquals(adjacent, h.getNeighbors().size());
				assertTrue(adjacent <= 6);
			}
		Hex[][] grid = g.myMap.grid;
		assertEquals(6, grid[5][5].getNeighbors().size());
		// The second index sets the offset: from [5][5] the step toward x+1 is adjacent, but from
		// [5][4] the step toward x-1 is adjacent instead.
		assertTrue(grid[5][5].isAdjacent(grid[6][4]) && ! grid[5][5].isAdjacent(grid[4][4]));	//odd rows reach right
		assertTrue(grid[5][4].isAdjacent(grid[4][3]) && ! grid[5][4].isAdjacent(grid[6][3]));
		// Moving along one x column counts one step per y, so [0][0] to [0][3] gives 3.
		assertEquals(3, grid[0][0].getDirectDistance(grid[0][3]));
		assertEquals(0, grid[3][3].getDirectDistance(grid[3][3]));
	}

	@Test
	void mapsFollowTheirSeedSizeAndClimate()
	{
		HexMap a = new HexMap(2, HexMap.terrainType.TEMPERATE, 3, 3);
		HexMap b = new HexMap(2, HexMap.terrainType.TEMPERATE, 3, 3);
		HexMap dry = new HexMap(4, HexMap.terrainType.DRY, 3, 3);
		assertEquals(20, a.width);
		assertEquals(30, dry.height);
		int water = 0;
		for(int x=0; x<a.width; x++)
			for(int y=0; y<a.height; y++)
			{
				// Two maps built from the same arguments must match elevation for elevation.
				assertEquals(a.grid[x][y].elev, b.grid[x][y].elev);
				if(a.grid[x][y].elev == Hex.elevation.WATER)
					water++;
			}
		assertTrue(water > 0 && water < a.width*a.height);
		for(Hex[] column : dry.grid)
			for(Hex h : column)
				assertEquals(Hex.elevation.LAND, h.elev);
	}

	@Test
	void controlFallsWithDistanceFromCities()
	{
		Hex capital = human.cityList.get(0).location;
		for(Hex[] column : g.myMap.grid)
			for(Hex h : column)
			{
				int expected = 0;
				for(City c : human.cityList)
					expected += Math.max(0, 4 - c.location.getDirectDistance(h));
				assertEquals(expected, h.playerControl[human.teamID]);
				assertTrue(h.activeControl() <= h.totalControl());
			}
		assertEquals(4, capital.playerControl[human.teamID]);
		// After the capital changes hands, the human's control there drops to 0 while
		// activeControl still reads 4, so the city's control moves rather than vanishes.
		human.cityList.get(0).changeFaction(computer, true);
		assertEquals(0, capital.playerControl[human.teamID]);
		assertEquals(4, capital.activeControl());
	}

	@Test
	void turnStartFollowsOrdersThenQueuesTheRestButNotSleepers()
	{
		CustomUnit sleeper = Games.units(human, "Scout").get(0);
		sleeper.addNewOrder(null, Order.orderType.SLEEP);
		Hex from = human.cityList.get(0).location;
		// Tank and Artillery get DEFAULT orders toward the computer's city, so beginTurn moves
		// them off the human capital.
		for(String walking : new String[] {"Tank", "Artillery"})		//last in the list, after the idle ones
			Games.units(human, walking).get(0).addNewOrder(computer.cityList.get(0).location, Order.orderType.DEFAULT);
		g.beginTurn(human);
		assertEquals(sleeper.maxSpd, sleeper.moves);
		assertEquals(3, from.unitList.size());		//the walkers left and ended their turns
		assertFalse(human.unitsAwaitingOrders.contains(sleeper) || human.active == sleeper);
		assertEquals("Infantry", human.active.name);
		assertEquals(1, human.unitsAwaitingOrders.size());	//the other infantry
		human.unitsAwaitingOrders.clear();
		// With the queue emptied, nextUnit leaves no active unit.
		human.nextUnit();
		assertNull(human.active);
	}

	@Test
	void surrenderPassesUnitsAndEndsTheGameWithOneTeamLeft()
	{
		int neutralUnits = g.neutralPlayer.unitList.size();
		computer.defeated = true;
		computer.offerSurrender(g.neutralPlayer);
		assertTrue(computer.unitList.isEmpty());
		// All five computer units go to the neutral player and are appended after its own units,
		// so index neutralUnits is the first one handed over, now owned by the neutral player.
		assertEquals(neutralUnits + 5, g.neutralPlayer.unitList.size());
		assertSame(g.neutralPlayer, g.neutralPlayer.unitList.get(neutralUnits).owner);
		assertTrue(g.gameOver);
	}

	@Test
	void surrenderWithTwoTeamsLeftGoesOn()
	{
		// With one more player added, more than one team is left after the surrender, so the game
		// goes on.
		g.players.add(new Player("Green", 1, 1, false, g));
		computer.defeated = true;
		computer.offerSurrender(g.neutralPlayer);
		assertFalse(g.gameOver);
	}

	@Test
	void brainsRollTheirTemperAndFindTheirScouts()
	{
		AI brain = computer.myBrain;
		assertTrue(brain.aggro >= 5 && brain.aggro <= 20 && brain.defn >= 5 && brain.defn <= 20);
		assertTrue(brain.autoLand && brain.autoSea && brain.autoAir && brain.autoBombers && brain.autoXports);
		assertFalse(human.myBrain.autoLand || human.myBrain.autoXports);
		assertEquals("Scout", DataAssets.unitTypes[1][brain.LAND_SCOUT].name);
		assertEquals("Patrol Boat", DataAssets.unitTypes[1][brain.SEA_SCOUT].name);
		assertEquals("Recon Plane", DataAssets.unitTypes[1][brain.AIR_SCOUT].name);
		// -1 marks that the neutral player has no air scout type.
		assertEquals(-1, g.neutralPlayer.myBrain.AIR_SCOUT);
		int defn = brain.defn;
		Games.units(computer, "Tank").get(0).explode(false);
		// Losing a unit raises the brain's defn by exactly one.
		assertEquals(defn + 1, brain.defn);
	}

	@Test
	void garrisonReturnsToBaseAndAttackSeeksAVisibleEnemy()
	{
		CustomUnit tank = Games.units(computer, "Tank").get(0);
		Hex base = tank.location;
		tank.addMoves();
		// The tank is moved one step off its base before it gets GARRISON, so autoTank must send
		// it back there.
		tank.moveToHex(Games.freeLandBeside(base));
		tank.addNewOrder(null, Order.orderType.GARRISON);
		tank.base = base;
		assertSame(base, computer.myBrain.autoTank(tank));

		Hex quiet = Games.quietLand(g);
		CustomUnit hunter = Games.place(g, "Tank", computer, quiet);
		Hex near = Games.freeLandBeside(Games.freeLandBeside(quiet));
		Games.place(g, "Infantry", human, near);
		// The enemy infantry stands up to two steps away and is made visible, so ATTACK must give
		// a hex closer to it or the hex itself.
		computer.updateViewAround(quiet);
		hunter.standingOrders.add(new Order(Order.orderType.ATTACK));
		Hex dest = computer.myBrain.autoTank(hunter);
		assertNotNull(dest);
		assertTrue(dest.getDirectDistance(near) < quiet.getDirectDistance(near) || dest == near);
	}

	@Test
	void optionsReadTheArguments()
	{
		Options o = new Options(new String[] {"--fast-start", "--size", "3", "--climate", "dry", "--seed", "42", "--join", "127.0.0.1:4000"});
		assertTrue(o.fastStart);
		assertEquals(3, o.gridSize);
		assertEquals(HexMap.terrainType.DRY, o.climate);
		assertEquals(42, o.seed);
		assertEquals("127.0.0.1", o.joinHost);
		assertEquals(4000, o.joinPort);
		// An unknown flag is rejected with an exception rather than skipped.
		assertThrows(IllegalArgumentException.class, () -> new Options(new String[] {"--bogus"}));
	}
}
