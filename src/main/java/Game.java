import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JScrollPane;

/**
 * One game: the map, the players and the turn loop. The setup is apart from the window, so a game
 * can run headless.
 */
public class Game {
	enum gameMode { SINGLE, NETPVP }

	Player neutralPlayer;
	Options myOptions;
	int days = 1;
	HexMap myMap;
	boolean gameOver = false;
	boolean editMode = false;		//no map editor belongs to this game
	gameMode gameType = gameMode.SINGLE;
	CityScreen cityScreen;			//the open city window, if any
	ArrayList<Player> players = new ArrayList<Player>();
	MapPanel mapPanel;				//every player's screenView
	JScrollPane scrollPane;
	boolean waitingForPeer = false;	//NETPVP: the local turn is over until the peer's [e]
	//game actions run one at a time here, so that the animations, which wait on their thread, are seen
	final ExecutorService worker = Executors.newSingleThreadExecutor();

	Game(Options options)
	{
		myOptions = options;
		boolean joining = options.joinHost != null;
		if(joining || options.hostPort != -1)
			gameType = gameMode.NETPVP;
		Random rand = new Random(options.seed);
		myMap = new HexMap(options.gridSize, options.climate, options.seed, 3);
		mapPanel = new MapPanel(this);
		scrollPane = new JScrollPane(mapPanel);

		//the host (or the single player) is Blue, the joiner Red
		Player blue = new Player("Blue", 0, 0, ! joining, this);
		Player red = new Player("Red", 1, 1, joining, this);
		neutralPlayer = new Player("Neutral", 2, 2, false, this);
		players.add(blue);
		players.add(red);
		players.add(neutralPlayer);
		mapPanel.viewPlayer = joining ? red : blue;
		if(gameType == gameMode.NETPVP)		//the peer's own side automates; here it only replays
		{
			AI peerBrain = players.get(1 - mapPanel.viewPlayer.factionID).myBrain;
			peerBrain.autoLand = false;
			peerBrain.autoSea = false;
			peerBrain.autoAir = false;
			peerBrain.autoBombers = false;
			peerBrain.autoXports = false;
		}

		//capitals far apart, then neutral cities at least 3 steps from any other
		ArrayList<Hex> land = new ArrayList<Hex>();
		for(Hex[] column : myMap.grid)
			for(Hex h : column)
				if(h.elev == Hex.elevation.LAND)
					land.add(h);
		Hex first = land.get(rand.nextInt(land.size()));
		Hex second = first;
		for(Hex h : land)
			if(h.getDirectDistance(first) > second.getDirectDistance(first))
				second = h;
		new City("Blue Capital", blue, first);
		new City("Red Capital", red, second);
		int made = 0;
		for(int tries=0; tries<1000 && made<4+2*options.gridSize; tries++)
		{
			Hex h = land.get(rand.nextInt(land.size()));
			if(farFrom(h, 3, true))
				new City("City " + (++made), neutralPlayer, h);
		}

		for(Player p : new Player[] {blue, red})
		{
			Hex capital = p.cityList.get(0).location;
			for(String unit : new String[] {"Infantry", "Infantry", "Scout", "Tank", "Artillery"})
				addUnit(unit, p, capital);
		}

		//a few feral creatures away from the capitals, none in a network game
		for(int tries=0; gameType == gameMode.SINGLE && tries<1000 && neutralPlayer.unitList.size()<3+options.gridSize; tries++)
		{
			Hex h = myMap.grid[rand.nextInt(myMap.width)][rand.nextInt(myMap.height)];
			if(h.unitList.isEmpty() && h.city == null && farFrom(h, 5, false))
				addUnit(h.elev == Hex.elevation.LAND ? (rand.nextBoolean() ? "Wolf" : "Bear") : "Sea Serpent", neutralPlayer, h);
		}

		myMap.updateControl();
		for(Player p : players)
			p.refreshView();

		if(gameType == gameMode.NETPVP)
			connect(options);
	}

	//NETPVP: the host waits for the joiner, the joiner connects; every player sends through the one socket
	void connect(Options options)
	{
		Socket socket;
		try
		{
			if(options.joinHost == null)
			{
				try(ServerSocket server = new ServerSocket(options.hostPort))
				{
					System.out.println("Waiting for the other player on port " + options.hostPort);
					socket = server.accept();
				}
			}
			else
				socket = new Socket(options.joinHost, options.joinPort);
			socket.setTcpNoDelay(true);
		}
		catch(IOException e)
		{
			throw new UncheckedIOException("Could not connect: " + e.getMessage(), e);
		}
		for(Player p : players)
			p.socket = socket;

		//the host moves first: the joiner waits, and the host's units get their moves here
		if(options.joinHost != null)
		{
			waitingForPeer = true;
			act(this::beginPeerTurn);
		}
		NetMessage.listen(this, socket);
	}

	//starts the first turn, unless the peer's turn comes first
	void start()
	{
		if(! waitingForPeer)
			act(() -> beginTurn(mapPanel.viewPlayer));
	}

	//is h more than dist steps from the capitals, or from every city?
	boolean farFrom(Hex h, int dist, boolean everyCity)
	{
		for(Player p : players)
			for(City c : p.cityList)
				if((everyCity || p != neutralPlayer) && c.location.getDirectDistance(h) <= dist)
					return false;
		return true;
	}

	CustomUnit addUnit(String type, Player owner, Hex where)
	{
		CustomUnit unit = new CustomUnit(type, owner, where, false);
		owner.unitList.add(unit);
		where.unitList.add(unit);
		return unit;
	}

	//runs a game action on the worker thread, after the ones before it
	void act(Runnable action)
	{
		worker.submit(() -> {
			if(gameOver)
				return;
			try
			{
				action.run();
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
			}
			mapPanel.repaint();
		});
	}

	//views refreshed, moves given, standing orders carried out, the rest wait for orders
	void beginTurn(Player p)
	{
		giveMoves(p);
		//orders first: a unit ending its turn activates the next waiting one, so the queue comes after
		for(CustomUnit u : new ArrayList<CustomUnit>(p.unitList))
			if(! gameOver && u.location != null && u.moves > 0 && ! asleep(u) && (! u.standingOrders.isEmpty() || ! u.pathFinding.isEmpty()))
				u.followOrders();
		//the human's units of an automated class act on their own, whatever stands before them in
		//the queue (activate tells them apart); then the queue is made anew and its first selected
		if(p.isHuman)
			for(CustomUnit u : queueFreeUnits(p))
				if(! gameOver && p.unitsAwaitingOrders.contains(u))
				{
					p.active = null;		//so that activate queues nobody again behind it
					u.activate(true, false, false);
				}
		queueFreeUnits(p);
		p.active = null;
		p.nextUnit();
	}

	//queues every unit of p still free to move, and answers a copy of the queue
	ArrayList<CustomUnit> queueFreeUnits(Player p)
	{
		p.unitsAwaitingOrders.clear();
		for(CustomUnit u : p.unitList)
			if(u.location != null && u.moves > 0 && ! asleep(u))
				p.unitsAwaitingOrders.add(u);
		return new ArrayList<CustomUnit>(p.unitsAwaitingOrders);
	}

	//a turn's start for any player: views refreshed, nobody waiting, moves for every unit
	void giveMoves(Player p)
	{
		p.refreshView();
		p.unitsAwaitingOrders.clear();
		p.active = null;
		for(CustomUnit u : new ArrayList<CustomUnit>(p.unitList))
			u.addMoves();
	}

	static boolean asleep(CustomUnit u)
	{
		return ! u.standingOrders.isEmpty() && u.standingOrders.get(0).command == Order.orderType.SLEEP;
	}

	//the local player ends the turn: the others play, a new day comes and the local turn begins
	void endTurn()
	{
		Player me = mapPanel.viewPlayer;
		if(gameType == gameMode.NETPVP && waitingForPeer)	//already ended
			return;
		me.active = null;
		me.unitsAwaitingOrders.clear();
		mapPanel.deselect();
		if(gameType == gameMode.NETPVP)		//the peer plays next; its [e] begins the local turn
		{
			waitingForPeer = true;
			for(CustomUnit u : me.unitList)
				u.moves = 0;		//no moving during the peer's turn
			NetMessage.sendMessage("[e]", me.socket);
			if(me.factionID != 0)	//faction 0's turn begins now
				newDay();
			beginPeerTurn();
			return;
		}
		for(Player p : players)
		{
			if(p == me || (p.defeated && p != neutralPlayer) || gameOver)	//the neutral side plays the units of the defeated
				continue;
			beginTurn(p);
			p.myBrain.takeTurn();
		}
		newDay();
		beginTurn(me);
	}

	//NETPVP: the peer's turn begins, its units get moves here too so that its moves replay
	void beginPeerTurn()
	{
		giveMoves(players.get(1 - mapPanel.viewPlayer.factionID));
	}

	//NETPVP: the peer sent [e], the local turn begins (a new day first when the local player is faction 0)
	void peerEndedTurn()
	{
		if(! waitingForPeer)
			return;
		waitingForPeer = false;
		for(CustomUnit u : players.get(1 - mapPanel.viewPlayer.factionID).unitList)
			u.moves = 0;		//as the peer's own units stopped in its endTurn, so its late orders change nothing
		if(mapPanel.viewPlayer.factionID == 0)
			newDay();
		beginTurn(mapPanel.viewPlayer);
	}

	//every unit type escalates, cities produce, and units in their owner's cities heal
	void newDay()
	{
		days++;
		for(int f=0; f<DataAssets.numTypes.length; f++)
			for(int i=0; i<DataAssets.numTypes[f]; i++)
				DataAssets.unitTypes[f][i].escalate(f, days);
		for(Player p : players)
			for(City c : new ArrayList<City>(p.cityList))
			{
				c.updateBonuses();
				if(p != neutralPlayer)
					c.advanceProduction();
			}
		for(Player p : players)
			for(CustomUnit u : new ArrayList<CustomUnit>(p.unitList))
				if(u.location != null && u.location.city != null && u.location.city.owner == p)
					u.heal();
	}

	public static void main(String[] args)
	{
		Options options = new Options(args);
		DataAssets.load();
		ImageAssets.load();
		AudioAssets.load();
		Game game = new Game(options);
		game.mapPanel.showWindow();
		game.start();
	}
}
