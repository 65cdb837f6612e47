import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * A square map of hexes generated from a seed: land and water regions, with forest and rivers on
 * land.
 */
public class HexMap implements Serializable {
	private static final long serialVersionUID = 1L;

	enum terrainType { TEMPERATE, DRY }

	int width;
	int height;
	int gridSize;
	Hex[][] grid;
	terrainType myClimate;

	HexMap(int gridSize, terrainType climate, long seed, int teams)
	{
		this.gridSize = gridSize;
		myClimate = climate;
		width = 10 + 5*gridSize;
		height = width;
		grid = new Hex[width][height];
		Random rand = new Random(seed);

		for(int x=0; x<width; x++)
			for(int y=0; y<height; y++)
			{
				grid[x][y] = new Hex(x, y, this, teams);
				if(climate == terrainType.TEMPERATE)
					grid[x][y].elev = Hex.elevation.WATER;
			}

		//grow land regions from random seeds until a little over half the map is land
		if(climate == terrainType.TEMPERATE)
		{
			ArrayList<Hex> land = new ArrayList<Hex>();
			for(int i=0; i<3+gridSize; i++)
			{
				Hex start = grid[2+rand.nextInt(width-4)][2+rand.nextInt(height-4)];
				start.elev = Hex.elevation.LAND;
				land.add(start);
			}
			while(land.size() < width*height*11/20)
			{
				ArrayList<Hex> neighbors = land.get(rand.nextInt(land.size())).getNeighbors();
				Hex next = neighbors.get(rand.nextInt(neighbors.size()));
				if(next.elev == Hex.elevation.WATER)
				{
					next.elev = Hex.elevation.LAND;
					land.add(next);
				}
			}
		}

		for(int x=0; x<width; x++)
			for(int y=0; y<height; y++)
				if(grid[x][y].elev == Hex.elevation.LAND && rand.nextInt(100) < 15)
					grid[x][y].hasForest = true;

		//rivers wander a few steps across land
		for(int i=0; i<2+gridSize; i++)
		{
			Hex step = grid[rand.nextInt(width)][rand.nextInt(height)];
			for(int j=0; j<6 && step.elev == Hex.elevation.LAND; j++)
			{
				step.hasRiver = true;
				ArrayList<Hex> neighbors = step.getNeighbors();
				step = neighbors.get(rand.nextInt(neighbors.size()));
			}
		}
	}

	//each city adds 4 less the distance to its owner team's control on the hexes within 3 steps
	void updateControl()
	{
		for(Hex[] column : grid)
			for(Hex h : column)
				java.util.Arrays.fill(h.playerControl, 0);

		for(Hex[] column : grid)
			for(Hex c : column)
			{
				if(c.city == null)
					continue;
				for(Hex[] other : grid)
					for(Hex h : other)
					{
						int dist = c.getDirectDistance(h);
						if(dist <= 3)
							h.playerControl[c.city.owner.teamID] += 4-dist;
					}
			}
	}
}
