import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * A side in the game: the human, a computer player or the neutral one.
 */
public class Player implements Serializable {
	private static final long serialVersionUID = 1L;

	String name;
	int factionID;
	int teamID;
	boolean isHuman;
	boolean defeated = false;
	boolean seaExplored = false;
	Color myColor;
	AI myBrain;
	Game myGame;
	MapPanel screenView;
	/**
	 * What this player knows of each hex: 'v' seen now or 'n', then a terrain letter ('X' never
	 * seen), then "u" the unit count and "d" the day it was last seen, e.g. "vLu2d14".
	 */
	String[][] myView;
	ArrayList<CustomUnit> unitList = new ArrayList<CustomUnit>();
	ArrayList<CustomUnit> structList = new ArrayList<CustomUnit>();
	ArrayList<CustomUnit> unitsAwaitingOrders = new ArrayList<CustomUnit>();
	ArrayList<City> cityList = new ArrayList<City>();
	CustomUnit active;
	transient Socket socket;

	Player(String name, int factionID, int teamID, boolean isHuman, Game game)
	{
		this.name = name;
		this.factionID = factionID;
		this.teamID = teamID;
		this.isHuman = isHuman;
		myGame = game;
		myColor = Colors.factionColors[factionID];
		screenView = game.mapPanel;
		myView = new String[game.myMap.width][game.myMap.height];
		for(int x=0; x<myView.length; x++)
			for(int y=0; y<myView[x].length; y++)
				myView[x][y] = "nXu0d0";
		myBrain = new AI(this);
	}

	//h and every hex within 2 steps are seen now
	public void updateViewAround(Hex h)
	{
		for(Hex[] column : myGame.myMap.grid)
			for(Hex other : column)
				if(h.getDirectDistance(other) <= 2)
				{
					myView[other.x][other.y] = "v" + myView[other.x][other.y].substring(1);
					updateView(other);
				}
	}

	public void updateView(Hex h)
	{
		char terrain = (h.elev == Hex.elevation.LAND) ? 'L' : 'W';
		myView[h.x][h.y] = myView[h.x][h.y].charAt(0) + "" + terrain + "u" + h.unitList.size() + "d" + myGame.days;
	}

	//at the start of a turn: nothing is seen now, then everything around own units and cities is
	public void refreshView()
	{
		for(int x=0; x<myView.length; x++)
			for(int y=0; y<myView[x].length; y++)
				myView[x][y] = "n" + myView[x][y].substring(1);
		for(CustomUnit u : unitList)
			if(u.location != null)
				updateViewAround(u.location);
		for(CustomUnit s : structList)
			if(s.location != null)
				updateViewAround(s.location);
		for(City c : cityList)
			updateViewAround(c.location);
	}

	public void nextUnit()
	{
		if(unitsAwaitingOrders.isEmpty())
			active = null;
		else
			unitsAwaitingOrders.get(0).activate(true, false, false);
	}

	//no cities and no capturing units left: out of the game, its units pass to the neutral player
	public void checkDefeat()
	{
		if(! defeated && cityList.size()==0)	//you have been knocked out of the game
		{
			boolean stillIn = false;
			for(CustomUnit i : unitList)	//if capturing units remain, you are not yet eliminated
			{
				if(i.can_capture)
				{
					stillIn = true;
					break;
				}
			}
			if(! stillIn)
			{
				defeated = true;
				announce(name + " has been defeated!");
				offerSurrender(myGame.neutralPlayer);
			}
		}//end checking defeat condition
	}

	//a dialog, printed where there is no screen
	static void announce(String text)
	{
		if(GraphicsEnvironment.isHeadless())
			System.out.println(text);
		else
			JOptionPane.showMessageDialog(null, text);
	}

	//the defeated player's remaining units and structures pass to another player
	public void offerSurrender(Player to)
	{
		for(CustomUnit u : new ArrayList<CustomUnit>(unitList))
		{
			unitList.remove(u);
			structList.remove(u);
			unitsAwaitingOrders.remove(u);
			u.owner = to;
			u.factionID = to.factionID;
			to.unitList.add(u);
			if(u.rooted)
				to.structList.add(u);
		}
		active = null;

		Player winner = null;
		for(Player p : myGame.players)
		{
			if(p == myGame.neutralPlayer || p.defeated)
				continue;
			if(winner != null && winner.teamID != p.teamID)
				return;
			winner = p;
		}
		myGame.gameOver = true;
		announce((winner == null ? "Nobody" : winner.name) + " has won the game!");
	}

	@Override
	public String toString()
	{
		return name;
	}
}
