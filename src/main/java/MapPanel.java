import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultCaret;

/**
 * The screen view: draws the map as the local human knows it, turns mouse clicks into orders and
 * builds the window with its menus. Every player's screenView is this one instance.
 */
public class MapPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	static int hexSize = 32;		//Hex reads it for screenX/screenY
	static final int BLAST_TIME = 500;	//ms a detonation is shown
	static final Color WATER = new Color(40, 90, 190), LAND = new Color(70, 150, 60), FOREST = new Color(20, 80, 20),
			RIVER = new Color(90, 160, 255), FOG = new Color(0, 0, 0, 110), GRID = new Color(0, 0, 0, 60);

	Game game;
	Player viewPlayer;				//the local human, whose view is drawn
	volatile boolean draggingMouse = false;	//cleared by the code on a capture
	volatile boolean pickingPatrol = false;	//the next right click sets a patrol point
	volatile Hex focusHex;
	volatile Hex blastHex;
	volatile int blastRadius;
	volatile long blastStart;
	Hex pressHex, lastDragHex;		//Swing thread only: where the left button went down, and the hex it is on now
	JTextArea sidePanel = new JTextArea(20, 28);
	JTextArea messageLog = new JTextArea(6, 60);
	Timer timer;

	MapPanel(Game game)
	{
		this.game = game;
		setPreferredSize(new Dimension(game.myMap.width*hexSize + hexSize/2, game.myMap.height*hexSize*3/4 + hexSize/4));
		setBackground(Color.BLACK);
		setFocusable(true);
		sidePanel.setEditable(false);
		sidePanel.setFocusable(false);
		messageLog.setEditable(false);
		messageLog.setFocusable(false);
		((DefaultCaret) messageLog.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				requestFocusInWindow();
				Hex hex = hexAt(e.getPoint());
				if(hex == null)
					return;
				if(SwingUtilities.isLeftMouseButton(e))
				{
					pressHex = hex;
					lastDragHex = hex;
					game.act(() -> leftClick(hex));
				}
				else if(SwingUtilities.isRightMouseButton(e))
					game.act(() -> rightClick(hex));
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				Hex hex = hexAt(e.getPoint());
				if(lastDragHex == null || hex == null || hex == lastDragHex || ! SwingUtilities.isLeftMouseButton(e))
					return;
				lastDragHex = hex;
				game.act(() -> {
					if(draggingMouse && viewPlayer.active != null)
						Order.processOrder(viewPlayer.active, hex);
				});
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				if(! SwingUtilities.isLeftMouseButton(e))
					return;
				Hex hex = pressHex;
				boolean stayed = lastDragHex == pressHex;
				lastDragHex = null;
				game.act(() -> {	//after the steps already queued
					if(draggingMouse && stayed)
						selectNextInStack(hex);
					draggingMouse = false;
				});
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	//on the worker thread: select the top own unit, or start dragging the active one
	void leftClick(Hex hex)
	{
		CustomUnit active = viewPlayer.active;
		if(active != null && active.location == hex)
		{
			draggingMouse = true;
			setFocusHex(hex);
			return;
		}
		for(CustomUnit u : hex.unitList)
			if(u.owner == viewPlayer)
			{
				u.activate(false, false, false);
				setFocusHex(hex);
				return;
			}
		if(hex.city != null && hex.city.owner == viewPlayer)
			CityScreen.open(hex.city);
		setFocusHex(hex);
	}

	//a click again on the active unit's hex: the next of viewPlayer's units there, in unitList order
	void selectNextInStack(Hex hex)
	{
		int start = viewPlayer.unitList.indexOf(viewPlayer.active);
		for(int i=1; i<viewPlayer.unitList.size(); i++)
		{
			CustomUnit u = viewPlayer.unitList.get((start+i) % viewPlayer.unitList.size());
			if(u.location == hex)
			{
				u.activate(false, false, false);
				setFocusHex(hex);
				return;
			}
		}
	}

	//on the worker thread: a patrol point, or an order to the active unit
	void rightClick(Hex hex)
	{
		CustomUnit active = viewPlayer.active;
		if(active == null || game.gameOver)
			return;
		if(pickingPatrol)
		{
			pickingPatrol = false;
			active.addNewOrder(hex, Order.orderType.PATROL);
			carryOut(active, true);
		}
		else
			Order.processOrder(active, hex);
	}

	//the unit carries out its standing order as the turn loop does; a unit done for the turn hands over
	void carryOut(CustomUnit unit, boolean follow)
	{
		if(follow && unit.location != null)
			unit.followOrders();
		if(viewPlayer.active == unit && (unit.location == null || unit.moves <= 0 || Game.asleep(unit)))
			viewPlayer.nextUnit();
	}

	//the hex whose centre is nearest the point
	Hex hexAt(Point p)
	{
		Hex best = null;
		int bestDist = Integer.MAX_VALUE;
		for(Hex[] column : game.myMap.grid)
			for(Hex h : column)
			{
				int dist = (h.screenX-p.x)*(h.screenX-p.x) + (h.screenY-p.y)*(h.screenY-p.y);
				if(dist < bestDist)
				{
					bestDist = dist;
					best = h;
				}
			}
		return best;
	}

	//runs now on the Swing thread or without a screen, else later on the Swing thread
	void onSwing(Runnable r)
	{
		if(SwingUtilities.isEventDispatchThread() || GraphicsEnvironment.isHeadless())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	public void addMessage(MessageEvent m, boolean b)
	{
		addMessage(m.toString());
	}

	public void addMessage(String text)
	{
		String line = "Day " + game.days + ": " + text + "\n";
		onSwing(() -> messageLog.append(line));
	}

	public void centerViewOnHex(Hex h)
	{
		if(h == null || ! (getParent() instanceof JViewport))
			return;
		JViewport viewport = (JViewport) getParent();
		onSwing(() -> {
			int x = Math.max(0, Math.min(h.screenX - viewport.getWidth()/2, getWidth() - viewport.getWidth()));
			int y = Math.max(0, Math.min(h.screenY - viewport.getHeight()/2, getHeight() - viewport.getHeight()));
			viewport.setViewPosition(new Point(x, y));
		});
	}

	public void setFocusHex(Hex h)
	{
		focusHex = h;
	}

	public void deselect()
	{
		if(viewPlayer != null)
			viewPlayer.active = null;
		focusHex = null;
	}

	//shows a blast over the hexes within radius, waiting about half a second on the calling thread
	public void animateDetonation(Hex h, int radius)
	{
		blastRadius = radius;
		blastStart = System.currentTimeMillis();
		blastHex = h;
		if(isShowing() && ! SwingUtilities.isEventDispatchThread())
		{
			try
			{
				Thread.sleep(BLAST_TIME);
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		blastHex = null;
	}

	//the pointy-top hex around a centre
	Polygon hexShape(int cx, int cy)
	{
		int h = hexSize/2;
		int q = hexSize/4;
		return new Polygon(new int[] {cx, cx+h, cx+h, cx, cx-h, cx-h}, new int[] {cy-h, cy-q, cy+q, cy+h, cy+q, cy-q}, 6);
	}

	@Override
	protected void paintComponent(Graphics g0)
	{
		super.paintComponent(g0);
		Player vp = viewPlayer;
		if(vp == null)
			return;
		Graphics2D g = (Graphics2D) g0;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		try
		{
			paintMap(g, vp);
		}
		catch(RuntimeException e)
		{
			//the worker changed the map while it was drawn: drawn again on the next tick
		}
	}

	void paintMap(Graphics2D g, Player vp)
	{
		//terrain
		for(Hex[] column : game.myMap.grid)
			for(Hex h : column)
			{
				String view = vp.myView[h.x][h.y];
				Polygon shape = hexShape(h.screenX, h.screenY);
				if(view.charAt(1) == 'X')
				{
					g.setColor(Color.BLACK);
					g.fill(shape);
					continue;
				}
				g.setColor(view.charAt(1) == 'W' ? WATER : LAND);
				g.fill(shape);
				if(h.hasForest)
				{
					g.setColor(FOREST);
					g.fillOval(h.screenX-hexSize/3, h.screenY-hexSize/3, hexSize/4, hexSize/4);
				}
				if(h.hasRiver)
				{
					g.setColor(RIVER);
					g.setStroke(new BasicStroke(3));
					g.drawLine(h.screenX-hexSize/2, h.screenY+hexSize/5, h.screenX+hexSize/2, h.screenY+hexSize/5);
					g.setStroke(new BasicStroke(1));
				}
				if(view.charAt(0) != 'v')
				{
					g.setColor(FOG);
					g.fill(shape);
				}
				g.setColor(GRID);
				g.draw(shape);
			}

		//cities and structures where the terrain is known, darker where not seen now
		for(Hex[] column : game.myMap.grid)
			for(Hex h : column)
			{
				String view = vp.myView[h.x][h.y];
				if(view.charAt(1) == 'X')
					continue;
				City city = h.city;
				if(city != null)
				{
					g.setColor(view.charAt(0) == 'v' ? city.owner.myColor : city.owner.myColor.darker());
					g.fillRect(h.screenX-15, h.screenY-15, 30, 30);
					g.setColor(Color.BLACK);
					g.drawRect(h.screenX-15, h.screenY-15, 30, 30);
				}
				CustomUnit structure = h.structure;
				if(structure != null)
					drawIcon(g, structure.icon, h.screenX, h.screenY, Color.LIGHT_GRAY);
			}

		Hex focus = focusHex;
		if(focus != null)
		{
			g.setColor(Color.YELLOW);
			g.setStroke(new BasicStroke(2));
			g.draw(hexShape(focus.screenX, focus.screenY));
			g.setStroke(new BasicStroke(1));
		}

		//the top unit on each hex seen now, where the unit is drawn (animateMove moves it)
		for(Hex[] column : game.myMap.grid)
			for(Hex h : column)
			{
				if(vp.myView[h.x][h.y].charAt(0) != 'v')
					continue;
				int count = h.unitList.size();
				if(count == 0)
					continue;
				CustomUnit top = h.unitList.get(0);
				drawIcon(g, top.icon, top.screenX, top.screenY, top == vp.active ? Color.WHITE : Color.BLACK);
				if(count > 1)
				{
					g.setColor(Color.WHITE);
					g.drawString("" + count, top.screenX+5, top.screenY-2);
				}
			}

		Hex blast = blastHex;
		if(blast != null)
		{
			float f = Math.min(1f, (System.currentTimeMillis() - blastStart) / (float) BLAST_TIME);
			g.setColor(new Color(1f, 0.8f*(1-f), 0f, 0.8f*(1-f/2)));
			for(Hex[] column : game.myMap.grid)
				for(Hex h : column)
					if(h.getDirectDistance(blast) <= blastRadius)
						g.fill(hexShape(h.screenX, h.screenY));
		}
	}

	//a 25x25 icon centred on the spot, with a border
	void drawIcon(Graphics2D g, ImageIcon icon, int x, int y, Color border)
	{
		if(icon == null)
			return;
		g.drawImage(icon.getImage(), x-12, y-12, 25, 25, null);
		g.setColor(border);
		g.drawRect(x-13, y-13, 26, 26);
	}

	//the odds of attacking the enemy on top of a seen hex with the active unit
	@Override
	public String getToolTipText(MouseEvent e)
	{
		Player vp = viewPlayer;
		Hex h = hexAt(e.getPoint());
		if(vp == null || vp.active == null || vp.active.location == null || h == null || vp.myView[h.x][h.y].charAt(0) != 'v')
			return null;
		try
		{
			CustomUnit enemy = h.unitList.isEmpty() ? null : h.unitList.get(0);
			if(enemy == null || enemy.owner.teamID == vp.teamID)
				return null;
			String odds = GameLogic.analyzeCombat(vp.active, enemy);
			return "<html>" + odds.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>") + "</html>";
		}
		catch(RuntimeException ex)
		{
			return null;
		}
	}

	//the focus hex's stack and the active unit
	String sideText()
	{
		Player vp = viewPlayer;
		if(vp == null)
			return "";
		StringBuilder text = new StringBuilder("Day " + game.days + "\n");
		Hex h = focusHex;
		if(h != null && vp.myView[h.x][h.y].charAt(1) != 'X')
		{
			text.append("Hex " + h + (h.elev == Hex.elevation.WATER ? " water" : " land") + (h.hasForest ? ", forest" : "") + (h.hasRiver ? ", river" : "") + "\n");
			if(h.city != null)
				text.append("City: " + h.city + " (" + h.city.owner + ")\n");
			if(vp.myView[h.x][h.y].charAt(0) == 'v')
			{
				if(h.structure != null)
					text.append("Structure: " + h.structure + " (" + h.structure.owner + ")\n");
				for(CustomUnit u : h.unitList.toArray(new CustomUnit[0]))
					text.append("  " + u + (u.owner == vp ? "" : " [" + u.owner + "]") + "\n");
			}
		}
		CustomUnit active = vp.active;
		if(active != null)
		{
			String verbose = active.verboseString();
			int cut = verbose.indexOf("\nOrders:");
			if(cut >= 0)
				verbose = verbose.substring(0, cut);
			text.append("\nActive: " + active.name + "\n" + verbose + "\nOrders: " + GameLogic.getOrderString(active) + "\n");
		}
		else
			text.append("\nNo unit selected.\n");
		if(pickingPatrol)
			text.append("\nRight click the patrol point.\n");
		return text.toString();
	}

	//a menu item with an optional key
	void item(JMenu menu, String name, KeyStroke key, ActionListener action)
	{
		JMenuItem item = new JMenuItem(name);
		item.setAccelerator(key);
		item.addActionListener(action);
		menu.add(item);
	}

	//an item of the Orders menu: the order is given to the active unit on the worker thread
	void orderItem(JMenu menu, String name, int key, boolean follow, Consumer<CustomUnit> order)
	{
		item(menu, name, key == 0 ? null : KeyStroke.getKeyStroke(key, 0), e -> game.act(() -> {
			CustomUnit active = viewPlayer.active;
			if(active == null || active.location == null)
			{
				addMessage("No unit selected.");
				return;
			}
			order.accept(active);
			carryOut(active, follow);
		}));
	}

	//a check box bound to a flag
	void check(JMenu menu, String name, boolean value, Consumer<Boolean> setter)
	{
		JCheckBoxMenuItem box = new JCheckBoxMenuItem(name, value);
		box.addItemListener(e -> setter.accept(box.isSelected()));
		menu.add(box);
	}

	JMenuBar makeMenus()
	{
		JMenuBar bar = new JMenuBar();

		JMenu gameMenu = new JMenu("Game");
		item(gameMenu, "End turn", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), e -> game.act(game::endTurn));
		item(gameMenu, "Next unit", KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), e -> game.act(() -> viewPlayer.nextUnit()));
		gameMenu.addSeparator();
		item(gameMenu, "Quit", KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK), e -> System.exit(0));
		bar.add(gameMenu);

		JMenu orders = new JMenu("Orders");
		orderItem(orders, "Sleep", KeyEvent.VK_Z, false, u -> u.sleep());
		orderItem(orders, "Wake", 0, true, u -> {
			u.wake();
			viewPlayer.unitsAwaitingOrders.remove(u);	//it is the active unit already
		});
		orderItem(orders, "Skip turn", KeyEvent.VK_W, true, u -> u.addNewOrder(null, Order.orderType.SKIP));
		orderItem(orders, "Wait here", 0, false, u -> u.waitHere(false));
		orderItem(orders, "Delay", 0, false, u -> {
			u.delay();
			viewPlayer.nextUnit();
		});
		orderItem(orders, "Explore", KeyEvent.VK_E, true, u -> u.addNewOrder(null, Order.orderType.EXPLORE));
		orderItem(orders, "Patrol", KeyEvent.VK_P, false, u -> {
			pickingPatrol = true;
			addMessage("Right click the patrol point.");
		});
		orderItem(orders, "Refuel", KeyEvent.VK_F, true, u -> {
			ArrayList<Hex> path = GameLogic.findFuel(u);
			if(path == null || path.isEmpty())
				addMessage("No fuel found.");
			else
				u.addNewOrder(path.get(0), Order.orderType.REFUEL);
		});
		orderItem(orders, "Repair", KeyEvent.VK_R, true, u -> u.addNewOrder(null, Order.orderType.REPAIR));
		orderItem(orders, "Attack", KeyEvent.VK_A, true, u -> u.addNewOrder(null, Order.orderType.ATTACK));
		orderItem(orders, "Garrison", KeyEvent.VK_G, true, u -> u.addNewOrder(null, Order.orderType.GARRISON));
		orderItem(orders, "Embark", KeyEvent.VK_B, true, u -> u.addNewOrder(null, Order.orderType.EMBARK));
		orderItem(orders, "Pick up", KeyEvent.VK_L, true, u -> u.addNewOrder(null, Order.orderType.PICKUP));
		orderItem(orders, "Drop off", KeyEvent.VK_T, true, u -> u.addNewOrder(null, Order.orderType.DROPOFF));
		orderItem(orders, "Unload", 0, false, u -> u.unloadAll());
		bar.add(orders);

		AI brain = viewPlayer.myBrain;
		JMenu automate = new JMenu("Automate");
		check(automate, "Land units", brain.autoLand, v -> brain.autoLand = v);
		check(automate, "Sea units", brain.autoSea, v -> brain.autoSea = v);
		check(automate, "Air units", brain.autoAir, v -> brain.autoAir = v);
		check(automate, "Bombers", brain.autoBombers, v -> brain.autoBombers = v);
		check(automate, "Transports", brain.autoXports, v -> brain.autoXports = v);
		bar.add(automate);

		JMenu display = new JMenu("Display");
		check(display, "Show animations", DisplaySettings.showAnimation, v -> DisplaySettings.showAnimation = v);
		check(display, "Animate interesting moves only", DisplaySettings.interestingOnly, v -> DisplaySettings.interestingOnly = v);
		check(display, "Play sounds", DisplaySettings.playSound, v -> DisplaySettings.playSound = v);
		bar.add(display);
		return bar;
	}

	//the window: the map in its scroll pane, the side panel, the message log and the menus
	public void showWindow()
	{
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Hex Strategy");
			frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			frame.setJMenuBar(makeMenus());
			Dimension size = getPreferredSize();
			game.scrollPane.setPreferredSize(new Dimension(Math.min(size.width+20, 1000), Math.min(size.height+20, 700)));
			game.scrollPane.getVerticalScrollBar().setUnitIncrement(hexSize);
			game.scrollPane.getHorizontalScrollBar().setUnitIncrement(hexSize);
			frame.add(game.scrollPane, BorderLayout.CENTER);
			frame.add(new JScrollPane(sidePanel), BorderLayout.EAST);
			frame.add(new JScrollPane(messageLog), BorderLayout.SOUTH);
			ToolTipManager.sharedInstance().registerComponent(this);
			frame.pack();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
			requestFocusInWindow();

			timer = new Timer(40, e -> {
				repaint();
				try
				{
					String text = sideText();
					if(! text.equals(sidePanel.getText()))
						sidePanel.setText(text);
				}
				catch(RuntimeException ex)
				{
					//the worker changed a list while it was read: shown next time
				}
			});
			timer.start();
		});
	}
}
