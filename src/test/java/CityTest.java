/*
 * Checks city production, the computer's weighted choice of what to build, bonuses from nearby
 * structures and the reset on capture, on a headless game from seed 7 driven through newDay,
 * setProduction and takeTurn.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Cities: production, the computer's choice, structure bonuses and capture.
 */
class CityTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh game.
	 */
	Game g = Games.single(7);
	Player human = g.players.get(0);
	Player computer = g.players.get(1);
	City capital = human.cityList.get(0);

	@Test
	void aCityBuildsItsTypeAfterTheBuildTime()
	{
		int scout = Games.units(human, "Scout").get(0).type_index;
		capital.setProduction(scout, false);
		int days = DataAssets.unitTypes[0][scout].buildTime;
		// Runs buildTime - 1 days: with a build time of 3, two days pass and there is still one
		// Scout; the next day delivers.
		for(int d=1; d<days; d++)
			g.newDay();
		assertEquals(1, Games.units(human, "Scout").size());
		g.newDay();
		assertEquals(2, Games.units(human, "Scout").size());
		CustomUnit built = capital.location.unitList.get(0);
		assertEquals("Scout", built.name);
		assertTrue(human.unitList.contains(built));
		assertEquals(0, capital.prodDays);
		assertTrue(g.mapPanel.messageLog.getText().contains("built Scout"));
	}

	@Test
	void idleAndNeutralCitiesBuildNothing()
	{
		City neutral = g.neutralPlayer.cityList.get(0);
		neutral.setProduction(0, false);
		// The human capital was never given production, so the human's units must not grow either.
		int units = human.unitList.size() + g.neutralPlayer.unitList.size();
		for(int d=0; d<20; d++)
			g.newDay();
		assertEquals(units, human.unitList.size() + g.neutralPlayer.unitList.size());
	}

	@Test
	void computerCitiesChooseWeightedByScore()
	{
		City red = computer.cityList.get(0);
		int[] chosen = new int[DataAssets.numTypes[1]];
		for(int i=0; i<2000; i++)
		{
			red.chooseProduction(computer.myBrain);
			chosen[red.production]++;
		}
		int best = 0;
		for(int t=0; t<chosen.length; t++)
			if(DataAssets.unitTypes[1][t].buildScore > DataAssets.unitTypes[1][best].buildScore)
				best = t;
		// best is the first type with the highest buildScore; it must be drawn at least as often
		// as any other type.
		for(int t=0; t<chosen.length; t++)
			assertTrue(chosen[best] >= chosen[t]);

		red.production = -1;
		computer.myBrain.takeTurn();
		assertNotEquals(-1, red.production);
	}

	@Test
	void aComputerCityChoosesAnewAfterEachUnitAndTheHumansKeepsItsType()
	{
		City red = computer.cityList.get(0);
		for(City c : new City[] {red, capital})
		{
			c.setProduction(0, false);
			// One day short of the build time, so the next newDay completes a unit in both cities.
			c.prodDays = DataAssets.unitTypes[c.factionID][0].buildTime - 1;
		}
		g.newDay();
		assertEquals(-1, red.production);
		assertEquals(0, capital.production);
		computer.myBrain.takeTurn();
		assertNotEquals(-1, red.production);
	}

	@Test
	void builtStructuresNearbyGiveBonusesThatHealAndFuel()
	{
		CustomUnit yard = Games.place(g, "Repair Yard", human, capital.location);
		// The yard counts from a neighbouring hex; the depot still standing on the capital adds no
		// fuel bonus.
		yard.moveToHex(Games.freeLandBeside(capital.location));
		CustomUnit unbuilt = Games.place(g, "Fuel Depot", human, capital.location);
		capital.updateBonuses();
		assertEquals(1, capital.repBonus);
		assertEquals(0, capital.fuelBonus);		//not built yet

		unbuilt.moveToHex(Games.freeLandBeside(capital.location));
		CustomUnit tank = Games.units(human, "Tank").get(0);
		tank.str = 1;
		g.days = 5;		//heal divides by 7 - repBonus: day 6 gets the extra point
		g.newDay();
		assertEquals(1, capital.fuelBonus);
		assertEquals(3, tank.str);

		CustomUnit fighter = Games.place(g, "Fighter", human, capital.location);
		fighter.fuel = 1;
		fighter.refuel();
		// With fuelBonus 1, a refuel fills 6 past fuelCap.
		assertEquals(fighter.fuelCap + 6, fighter.fuel);
	}

	@Test
	void relayCitySendsRefuelledAircraftOn()
	{
		City other = g.neutralPlayer.cityList.get(0);
		other.changeFaction(human, true);
		capital.airRelay = true;
		capital.airDest = other.location;
		CustomUnit fighter = Games.place(g, "Fighter", human, capital.location);
		fighter.refuel();
		// With airRelay on, refuel is expected to send the fighter on toward airDest.
		assertTrue(fighter.location.getDirectDistance(other.location) < capital.location.getDirectDistance(other.location));
	}

	@Test
	void captureMakesTheCityIdle()
	{
		capital.setProduction(0, false);
		// One day of progress first, so the reset of prodDays on capture shows.
		capital.advanceProduction();
		capital.changeFaction(computer, true);
		assertEquals(-1, capital.production);
		assertEquals(0, capital.prodDays);
	}
}
