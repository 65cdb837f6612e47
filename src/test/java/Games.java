import java.util.ArrayList;

/**
 * Starts real games headless for the tests: the game's own setup, with animations and sound off.
 */
class Games {
	static Game single(long seed)
	{
		DataAssets.load();
		ImageAssets.load();
		AudioAssets.load();
		DisplaySettings.showAnimation = false;
		DisplaySettings.playSound = false;
		return new Game(new Options(new String[] {"--seed", "" + seed}));
	}

	//a plain land hex beside h: no city, forest, river or units
	static Hex freeLandBeside(Hex h)
	{
		for(Hex n : h.getNeighbors())
			if(n.elev == Hex.elevation.LAND && n.city == null && ! n.hasForest && ! n.hasRiver && n.unitList.isEmpty() && n.structure == null)
				return n;
		return null;
	}

	//a hex where a test can stand a unit apart from the others
	static Hex quietLand(Game g)
	{
		for(Hex[] column : g.myMap.grid)
			for(Hex h : column)
				if(h.elev == Hex.elevation.LAND && freeLandBeside(h) != null && h.city == null && h.unitList.isEmpty() && g.farFrom(h, 5, true))
					return h;
		throw new IllegalStateException("no quiet land on this map");
	}

	static CustomUnit place(Game g, String type, Player owner, Hex where)
	{
		CustomUnit u = g.addUnit(type, owner, where);
		u.addMoves();
		owner.updateViewAround(where);
		return u;
	}

	static ArrayList<CustomUnit> units(Player p, String name)
	{
		ArrayList<CustomUnit> found = new ArrayList<CustomUnit>();
		for(CustomUnit u : p.unitList)
			if(u.name.equals(name))
				found.add(u);
		return found;
	}
}
