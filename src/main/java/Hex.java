import java.io.Serializable;
import java.util.ArrayList;

/**
 * One cell of an offset hex grid: odd rows are shifted half a hex to the right.
 */
public class Hex implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The ordinals must equal CustomUnit.LAND and CustomUnit.SEA.
	 */
	enum elevation { LAND, WATER }

	int x;
	int y;
	int screenX;		//pixel spot where this hex and the units on it are drawn
	int screenY;
	elevation elev;
	boolean hasForest;
	boolean hasRiver;
	City city;
	CustomUnit structure;
	ArrayList<CustomUnit> unitList = new ArrayList<CustomUnit>();	//index 0 is the top of the stack
	HexMap overMap;
	int heurScore;		//pathfinding scores, written by GameLogic
	int distScore;
	int traveledScore;
	Hex pfindParent;
	int[] playerControl;	//control of each team, indexed by teamID

	Hex(int x, int y, HexMap overMap, int teams)
	{
		this.x = x;
		this.y = y;
		this.overMap = overMap;
		elev = elevation.LAND;
		playerControl = new int[teams];
		screenX = x*MapPanel.hexSize + (y%2)*MapPanel.hexSize/2 + MapPanel.hexSize/2;
		screenY = y*MapPanel.hexSize*3/4 + MapPanel.hexSize/2;
	}

	//a new list of the up to six adjacent hexes inside the map
	public ArrayList<Hex> getNeighbors()
	{
		ArrayList<Hex> neighbors = new ArrayList<Hex>();
		int shift = y%2;	//odd rows reach one column further right
		int[][] offsets = {{-1,0},{1,0},{shift-1,-1},{shift,-1},{shift-1,1},{shift,1}};
		for(int[] o : offsets)
		{
			int nx = x+o[0];
			int ny = y+o[1];
			if(nx >= 0 && ny >= 0 && nx < overMap.width && ny < overMap.height)
				neighbors.add(overMap.grid[nx][ny]);
		}
		return neighbors;
	}

	public boolean isAdjacent(Hex other)
	{
		return other != null && getDirectDistance(other) == 1;
	}

	//steps on the hex grid, through cube coordinates
	public int getDirectDistance(Hex other)
	{
		int q1 = x - (y - (y&1))/2;
		int q2 = other.x - (other.y - (other.y&1))/2;
		int dq = q2-q1;
		int dr = other.y-y;
		return (Math.abs(dq) + Math.abs(dr) + Math.abs(dq+dr))/2;
	}

	public int distOnScreen(Hex other)
	{
		return (int)Math.hypot(screenX-other.screenX, screenY-other.screenY);
	}

	public int totalControl()
	{
		int total = 0;
		for(int c : playerControl)
			total += c;
		return total;
	}

	//the control of whoever holds this hex
	public int activeControl()
	{
		int most = 0;
		for(int c : playerControl)
			most = Math.max(most, c);
		return most;
	}

	public void swapUnitsInStack(int a, int b, boolean net)
	{
		if(a < 0 || b < 0 || a >= unitList.size() || b >= unitList.size())
			return;
		CustomUnit temp = unitList.get(a);
		unitList.set(a, unitList.get(b));
		unitList.set(b, temp);
	}

	@Override
	public String toString()
	{
		return "(" + x + "," + y + ")";
	}
}
