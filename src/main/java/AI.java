import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * A player's brain: picks the hex each automated unit makes for, and plays the computer player's
 * turn. Destination methods answer the hex to make for (addNewOrder finds the route), null to keep
 * the order and stay awake, or the unit's own hex to wait there.
 */
public class AI implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * How many of the nearest candidates a finder tries with findBestPath, which is costly.
	 */
	private static final int TRIES = 4;

	Player owner;
	int aggro;		//eagerness to attack, 5 to 20
	int defn;		//eagerness to defend, 5 to 20; rises with every unit lost
	boolean autoSea, autoLand, autoAir, autoBombers, autoXports;	//which kinds of units run themselves
	ArrayList<CustomUnit> transports = new ArrayList<CustomUnit>();	//its units that carry land units
	ArrayList<CustomUnit> forPickup = new ArrayList<CustomUnit>();	//its land units waiting for a transport
	ArrayList<Hex> land_beacons = new ArrayList<Hex>();				//drop-off targets, recomputed each turn
	int LAND_SCOUT = -1;	//type index of the fastest non-capturing mobile type of each element, -1 for none
	int SEA_SCOUT = -1;
	int AIR_SCOUT = -1;

	public AI(Player owner)
	{
		this.owner = owner;
		// Computer players and the neutral one automate everything; the human switches it on.
		boolean auto = ! owner.isHuman;
		autoSea = auto;
		autoLand = auto;
		autoAir = auto;
		autoBombers = auto;
		autoXports = auto;

		Random rand = new Random();
		aggro = 5 + rand.nextInt(16);
		defn = 5 + rand.nextInt(16);

		int[] scout = {-1, -1, -1};
		CustomUnit[] types = DataAssets.unitTypes[owner.factionID];
		for(int i=0; i<DataAssets.numTypes[owner.factionID]; i++)
		{
			int b = types[i].baseType;
			if(types[i].maxSpd > 0 && ! types[i].can_capture && (scout[b] < 0 || types[i].maxSpd > types[scout[b]].maxSpd))
				scout[b] = i;
		}
		LAND_SCOUT = scout[CustomUnit.LAND];
		SEA_SCOUT = scout[CustomUnit.SEA];
		AIR_SCOUT = scout[CustomUnit.AIR];
	}//end constructor

	//one of its units was destroyed
	public void defUp()
	{
		defn++;
	}

	//plays the turn: new drop-off targets, then every unit on the map with moves runs itself
	public void takeTurn()
	{
		if(owner.myGame.gameOver)
			return;

		// An idle city of a computer player chooses what it builds.
		if(owner != owner.myGame.neutralPlayer)
			for(City c : owner.cityList)
				if(c.production == -1)
					c.chooseProduction(this);

		// Beacons: known shore that another team holds, not the edge of its own land where a
		// neighbour's control only overlaps, so that cargo is landed away from home.
		land_beacons.clear();
		for(Hex[] column : owner.myGame.myMap.grid)
			for(Hex h : column)
				if(view(h, 1) == 'L' && foreign(h) && h.playerControl[owner.teamID] < h.activeControl() && besides(h, n -> view(n, 1) == 'W'))
					land_beacons.add(h);

		// Units die, board and land during the loop, so each pass works on a copy and a unit
		// unloaded by one that ran after it is still picked up by the next pass. Each unit runs once.
		ArrayList<CustomUnit> done = new ArrayList<CustomUnit>();
		boolean ran = true;
		while(ran)
		{
			ran = false;
			for(CustomUnit u : new ArrayList<CustomUnit>(owner.unitList))
			{
				if(owner.myGame.gameOver)
					return;
				if(u.owner == owner && u.location != null && u.moves > 0 && ! done.contains(u))
				{
					done.add(u);
					u.runAI();
					ran = true;
				}
			}
		}
	}//end takeTurn

	//land units: enemies and cities on its land, the way to a transport, or its base
	public Hex autoTank(CustomUnit u)
	{
		Order.orderType order = front(u);
		if(order == Order.orderType.EMBARK)
		{
			if(transports.isEmpty())		//nothing can come: give up the order and wait for the next one
			{
				u.standingOrders.remove(0);
				forPickup.remove(u);
				return u.location;
			}
			// A friendly transport with room counts more than a step nearer than a shore hex, so a
			// unit waiting on the shore boards the ship that has come beside it.
			Hex dest = reach(u, matches(h -> carrierAt(u, h) || (view(h, 1) == 'L' && othersAt(h) == 0 && besides(h, n -> view(n, 1) == 'W')),
					h -> 2*u.location.getDirectDistance(h) - (carrierAt(u, h) ? 3 : 0)), false);
			return dest != null ? dest : u.location;
		}

		forPickup.remove(u);		//it has work on land again
		Hex home = home(u);
		if(order == Order.orderType.GARRISON)
		{
			Hex dest = nearest(u, h -> h.getDirectDistance(home) <= 2 && enemyAt(u, h, false));
			return dest != null ? dest : home;
		}

		// Units that cannot capture besiege a city from a free hex beside it, where they stay and
		// fight its defenders, rather than walk from one empty city to the next.
		Hex dest = nearest(u, h -> enemyAt(u, h, false) || (u.can_capture ? enemyCity(h)
				: (h.city == null && othersAt(h) == 0 && besides(h, this::enemyCity))));
		if(dest != null)
			return dest;
		if(! transports.isEmpty() && ! landLeft(u))
		{
			u.addNewOrder(null, Order.orderType.EMBARK);	//EMBARK asks autoTank again, with EMBARK in front
			return null;
		}
		// findUncontrolled leads to a hex beside land others hold; once there it would only shuffle
		// along that edge, so the unit steps in toward the strongest foreign control, where the
		// city that casts it stands, until the city comes into sight.
		if(besides(u.location, n -> view(n, 1) == 'L' && foreign(n)))
		{
			dest = reach(u, matches(h -> view(h, 1) == 'L' && foreign(h) && h.city == null && othersAt(h) == 0,
					h -> u.location.getDirectDistance(h) - 2*(h.totalControl() - h.playerControl[owner.teamID])), false);
			if(dest != null)
				return dest;
		}
		ArrayList<Hex> path = GameLogic.findUncontrolled(u);
		return (path != null && ! path.isEmpty()) ? path.get(0) : home;
	}//end autoTank

	//artillery: bombards an enemy in range and stays, otherwise moves like a land unit
	public Hex autoArt(CustomUnit u)
	{
		if(fire(u))
			return u.location;
		return autoTank(u);
	}

	//structures: built ones fire at an enemy in range; unbuilt ones go beside one of its cities
	public Hex autoStruct(CustomUnit u)
	{
		if(u.rooted)
		{
			fire(u);
			return u.location;
		}
		// Moving roots it, so it must leave the hex it stands on.
		Hex dest = nearest(u, h -> h != u.location && h.elev == Hex.elevation.LAND && h.structure == null && h.city == null && othersAt(h) == 0
				&& besides(h, n -> n.city != null && n.city.owner == owner));
		return dest != null ? dest : u.location;
	}

	//ships: enemies at sea or the water beside an enemy port, then unknown sea, then home
	public Hex autoShip(CustomUnit u)
	{
		Hex home = home(u);
		if(front(u) == Order.orderType.GARRISON)
			return home;

		Hex dest = nearest(u, h -> h.elev == Hex.elevation.WATER && (enemyAt(u, h, false)
				|| besides(h, n -> enemyCity(n) && n.city.owner != owner.myGame.neutralPlayer)));
		if(dest != null)
			return dest;
		if(! owner.seaExplored)
		{
			// findSea leads a ship out of port to open water. At sea it would only answer a
			// neighbour, so there it seeks unknown water, which marks the sea explored when done.
			ArrayList<Hex> path = (u.location.elev == Hex.elevation.WATER) ? GameLogic.findUnexplored(u) : GameLogic.findSea(u);
			if(path != null && ! path.isEmpty())
				return path.get(0);
		}
		return home;
	}//end autoShip

	//aircraft: the best enemy within fuel, else over land others hold, else home
	public Hex autoAir(CustomUnit u)
	{
		return flight(u, false);
	}

	//detonating units: the richest target within fuel, preferring cities and large stacks; a lone unit is not worth one
	public Hex autoBomber(CustomUnit u)
	{
		return flight(u, true);
	}

	//ships carrying land units
	public Hex autoTransport(CustomUnit u)
	{
		return cargo(u, true);
	}

	//aircraft carrying land units
	public Hex autoLifter(CustomUnit u)
	{
		return cargo(u, false);
	}

	//other units given PICKUP or DROPOFF: the nearest enemy city
	public Hex autoSiege(CustomUnit u)
	{
		Hex dest = nearest(u, this::enemyCity);
		return dest != null ? dest : u.location;
	}

	//fighters and bombers: targets scored, the nearest best tried with findAirPath for the stops
	private Hex flight(CustomUnit u, boolean bomber)
	{
		Hex home = home(u);
		boolean guard = front(u) == Order.orderType.GARRISON;
		Hex dest = reach(u, matches(h -> (! u.uses_fuel || u.location.getDirectDistance(h) <= u.fuel) && (! guard || h.getDirectDistance(home) <= 2)
				&& u.navigable(h) && (bomber ? blast(u, h) >= 2 : enemyAt(u, h, false)),
				h -> u.location.getDirectDistance(h) - (bomber ? 4*blast(u, h) : margin(u, h))), true);
		if(dest != null)
			return dest;
		if(! guard && ! bomber)		//look over land others hold, keeping fuel to come back
		{
			ArrayList<Hex> path = GameLogic.findUncontrolled(u);
			if(path != null && ! path.isEmpty() && (! u.uses_fuel || 2*u.location.getDirectDistance(path.get(0)) <= u.fuel))
				return path.get(0);
		}
		return home;
	}//end flight

	//transports: to the nearest unit waiting while there is room, then DROPOFF at a beacon
	private Hex cargo(CustomUnit u, boolean ship)
	{
		Order front = u.standingOrders.isEmpty() ? null : u.standingOrders.get(0);
		forPickup.removeIf(w -> w.location == null || w.owner != owner);

		Hex dest = null;
		if(u.unitHold.size() < u.holdCapacity && ! forPickup.isEmpty())
			dest = nearest(u, h -> dock(u, h, ship, s -> s.unitList.stream().anyMatch(forPickup::contains)));
		if(dest != null)
		{
			if(front != null)
				front.command = Order.orderType.PICKUP;
			return dest;
		}
		if(u.unitHold.isEmpty())		//nothing aboard and nobody to fetch: wait at home
			return home(u);

		if(front != null)
			front.command = Order.orderType.DROPOFF;
		dest = nearest(u, h -> dock(u, h, ship, land_beacons::contains));
		// With no beacon, new land; findNewContinent may answer the far end of its own land, where
		// nothing can be unloaded, so then it seeks the unknown parts where new land may lie.
		ArrayList<Hex> path = (dest == null) ? GameLogic.findNewContinent(u) : null;
		if(path != null && ! path.isEmpty())
		{
			ArrayList<Hex> home = new ArrayList<Hex>();
			for(City c : owner.cityList)
				if(! home.contains(c.location))
					home.addAll(land(c.location));
			Hex target = path.get(0);
			if(! (ship ? besides(target, n -> view(n, 1) == 'L' && n.playerControl[owner.teamID] == 0 && ! home.contains(n)) : ! home.contains(target)))
				path = null;
		}
		if(dest == null && (path == null || path.isEmpty()))
			path = GameLogic.findUnexplored(u);
		if(path != null && ! path.isEmpty())
			dest = path.get(0);
		return dest != null ? dest : home(u);
	}//end cargo

	//a hex where a transport meets a spot: the spot itself, or for a ship it cannot enter, water beside it
	private boolean dock(CustomUnit u, Hex h, boolean ship, Predicate<Hex> spot)
	{
		if(! ship)
			return spot.test(h);
		return (spot.test(h) && u.navigable(h)) || (h.elev == Hex.elevation.WATER && besides(h, spot));
	}

	//fires at the best enemy in range as long as it can; true when it fired
	private boolean fire(CustomUnit u)
	{
		boolean fired = false;
		for(int shot=0; shot<Math.max(1, u.maxAtks) && u.location != null && u.moves > 0 && u.attacks > 0; shot++)
		{
			ArrayList<Hex> targets = matches(h -> h != u.location && u.location.getDirectDistance(h) <= Math.max(1, u.range) && enemyAt(u, h, true),
					h -> u.location.getDirectDistance(h) - 2*h.unitList.size());
			if(targets.isEmpty())
				break;
			Order.processOrder(u, targets.get(0));
			fired = true;
		}
		return fired;
	}//end fire

	//is anything left to find or take on the land it stands on?
	private boolean landLeft(CustomUnit u)
	{
		for(Hex h : land(u.location))
			if(foreign(h) || enemyCity(h) || enemyAt(u, h, false) || besides(h, n -> view(n, 1) == 'X'))
				return true;
		return false;
	}

	//the known land joined to a hex (the hex itself included)
	private ArrayList<Hex> land(Hex from)
	{
		ArrayList<Hex> land = new ArrayList<Hex>();
		land.add(from);
		for(int i=0; i<land.size(); i++)
			for(Hex n : land.get(i).getNeighbors())
				if(view(n, 1) == 'L' && ! land.contains(n))
					land.add(n);
		return land;
	}

	//the path-checked finder: the first of the few nearest hexes passing the test that u can reach
	private Hex nearest(CustomUnit u, Predicate<Hex> test)
	{
		return reach(u, matches(test, h -> u.location.getDirectDistance(h)), false);
	}

	//every hex passing the test, best rank first
	private ArrayList<Hex> matches(Predicate<Hex> test, ToIntFunction<Hex> rank)
	{
		ArrayList<Hex> found = new ArrayList<Hex>();
		for(Hex[] column : owner.myGame.myMap.grid)
			for(Hex h : column)
				if(test.test(h))
					found.add(h);
		found.sort(Comparator.comparingInt(rank));
		return found;
	}

	//the hex to make for toward the first candidate with a route (index 0 of a path is its end)
	private Hex reach(CustomUnit u, ArrayList<Hex> candidates, boolean air)
	{
		for(int i=0; i<candidates.size() && i<TRIES; i++)
		{
			ArrayList<Hex> path = air ? GameLogic.findAirPath(u, candidates.get(i)) : GameLogic.findBestPath(u, candidates.get(i));
			if(path != null)
				return path.isEmpty() ? candidates.get(i) : path.get(0);
		}
		return null;
	}

	//is there a seen enemy on h (unit or structure) that u can attack, or bombard when asked?
	private boolean enemyAt(CustomUnit u, Hex h, boolean bombard)
	{
		if(! seen(h))
			return false;
		ArrayList<CustomUnit> there = new ArrayList<CustomUnit>(h.unitList);
		if(h.structure != null && h.structure.str > 0)
			there.add(h.structure);
		for(CustomUnit e : there)
			if(e.owner.teamID != owner.teamID && u.can_attack[e.getBaseType()] && (! bombard || u.can_bombard[e.baseType]))
				return true;
		return false;
	}

	//is h seen now, with its top unit not hidden from us (stealth, or in forest) unless a detector of ours is beside it?
	private boolean seen(Hex h)
	{
		if(view(h, 0) != 'v')
			return false;
		if(h.unitList.isEmpty())
			return true;
		CustomUnit top = h.unitList.get(0);
		if(top.revealed || owner == owner.myGame.neutralPlayer || ! (top.stealth || (h.hasForest && top.getBaseType() == CustomUnit.LAND)))
			return true;
		return besides(h, n -> (n.structure != null && n.structure.owner == owner && n.structure.detector)
				|| n.unitList.stream().anyMatch(d -> d.owner == owner && d.detector));
	}

	//attack less defence of u against the top enemy on h, as runAI judges a fight
	private int margin(CustomUnit u, Hex h)
	{
		CustomUnit e = h.unitList.isEmpty() ? h.structure : h.unitList.get(0);
		if(e == null)
			return 0;
		return u.base_attack[0][e.getBaseType()] - e.base_defense[0][u.baseType];
	}

	//worth of detonating u on h: seen enemies in the blast, more for an enemy's city; -1 if ours are in it
	private int blast(CustomUnit u, Hex h)
	{
		boolean city = enemyCity(h) && h.city.owner != owner.myGame.neutralPlayer;	//neutral cities do not blow up
		if(! city && ! enemyAt(u, h, false))
			return 0;
		int worth = city ? 3 : 0;
		for(Hex[] column : owner.myGame.myMap.grid)
			for(Hex n : column)
			{
				if(n.getDirectDistance(h) > u.radius || n.unitList.isEmpty())
					continue;
				if(n.unitList.stream().anyMatch(o -> o != u && o.owner.teamID == owner.teamID))
					return -1;
				if(seen(n))
					worth += n.unitList.stream().filter(o -> o != u).count();
			}
		return worth;
	}

	//a known city of another team
	private boolean enemyCity(Hex h)
	{
		return h.city != null && h.city.owner.teamID != owner.teamID && view(h, 1) != 'X';
	}

	//land where other teams hold control, as findUncontrolled and the unloading in nextOrder judge it:
	//an aggressive brain counts only land where its team holds none
	private boolean foreign(Hex h)
	{
		int ours = h.playerControl[owner.teamID];
		return ours < h.totalControl() && (ours == 0 || aggro <= 15 || defn >= 11);
	}

	//does a friendly transport with room for u stand on h?
	private boolean carrierAt(CustomUnit u, Hex h)
	{
		return h.unitList.stream().anyMatch(t -> t != u && t.owner == owner && t.can_house[CustomUnit.LAND] && t.unitHold.size() < t.holdCapacity);
	}

	//how many units of other players stand on h
	private long othersAt(Hex h)
	{
		return h.unitList.stream().filter(o -> o.owner != owner).count();
	}

	private boolean besides(Hex h, Predicate<Hex> test)
	{
		return h.getNeighbors().stream().anyMatch(test);
	}

	private char view(Hex h, int index)
	{
		return owner.myView[h.x][h.y].charAt(index);
	}

	private Order.orderType front(CustomUnit u)
	{
		return u.standingOrders.isEmpty() ? null : u.standingOrders.get(0).command;
	}

	private Hex home(CustomUnit u)
	{
		return u.base != null ? u.base : u.location;
	}
}//end AI
