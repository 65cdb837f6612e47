import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The window of one of the human's cities: what it builds and where it relays aircraft.
 * Game.cityScreen holds it while it is open.
 */
public class CityScreen extends JDialog {
	private static final long serialVersionUID = 1L;

	City city;
	Player owner;		//who owned the city when the window opened
	Game game;
	JList<String> typeList;
	JTextArea stats = new JTextArea(12, 24);
	JLabel current = new JLabel();
	JCheckBox relayBox = new JCheckBox("Air relay");
	JComboBox<City> destBox = new JComboBox<City>();
	Timer refresh = new Timer(500, e -> showProduction());	//the days change while it is open

	//opens the window on the Swing thread, from any thread, in place of an open one
	static void open(City city)
	{
		SwingUtilities.invokeLater(() -> new CityScreen(city));
	}

	//builds and shows the window; call on the Swing thread
	CityScreen(City city)
	{
		super(JOptionPane.getFrameForComponent(city.owner.screenView), city.name, false);
		this.city = city;
		owner = city.owner;
		game = owner.myGame;
		if(game.cityScreen != null)
			game.cityScreen.dispose();

		//the faction's types with their build time
		int f = city.factionID;
		String[] names = new String[DataAssets.numTypes[f]];
		for(int i=0; i<names.length; i++)
			names[i] = DataAssets.unitTypes[f][i].name + " (" + DataAssets.unitTypes[f][i].buildTime + " days)";
		typeList = new JList<String>(names);
		typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		typeList.addListSelectionListener(e -> showStats());
		stats.setEditable(false);
		stats.setLineWrap(true);
		stats.setWrapStyleWord(true);

		JButton build = new JButton("Build this");
		build.addActionListener(e -> {
			int type = typeList.getSelectedIndex();
			if(type >= 0)
				game.act(() -> {
					if(city.owner == owner)
						city.setProduction(type, false);
					SwingUtilities.invokeLater(this::showProduction);
				});
		});

		//air relay to one of the owner's other cities
		for(City c : owner.cityList)
			if(c != city)
			{
				destBox.addItem(c);
				if(c.location == city.airDest)
					destBox.setSelectedItem(c);
			}
		relayBox.setSelected(city.airRelay);
		relayBox.setEnabled(destBox.getItemCount() > 0);
		relayBox.addActionListener(e -> setRelay());
		destBox.addActionListener(e -> setRelay());

		JPanel bottom = new JPanel(new GridLayout(0, 1));
		bottom.add(current);
		bottom.add(build);
		JPanel relay = new JPanel();
		relay.add(relayBox);
		relay.add(destBox);
		bottom.add(relay);

		add(new JScrollPane(typeList), BorderLayout.WEST);
		add(new JScrollPane(stats), BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);

		typeList.setSelectedIndex(Math.max(city.production, 0));
		showProduction();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e)
			{
				refresh.stop();
				if(game.cityScreen == CityScreen.this)
					game.cityScreen = null;
			}
		});
		pack();
		setLocationRelativeTo(getOwner());
		game.cityScreen = this;
		refresh.start();
		setVisible(true);
	}

	//the selected type's stats, from an imaginary unit
	void showStats()
	{
		int type = typeList.getSelectedIndex();
		if(type < 0)
			return;
		CustomUnit sample = new CustomUnit(type, owner, city.location, true);
		stats.setText(sample.name + "\n" + sample.description + "\nBuild time: " + sample.buildTime + " days\n\n" + sample.verboseString());
		stats.setCaretPosition(0);
	}

	void showProduction()
	{
		if(city.owner != owner)
			current.setText(city.name + " was lost.");
		else if(city.production < 0)
			current.setText("Building nothing");
		else
			current.setText("Building " + DataAssets.unitTypes[city.factionID][city.production].name + ": day " + city.prodDays + " of " + DataAssets.unitTypes[city.factionID][city.production].buildTime);
	}

	void setRelay()
	{
		boolean on = relayBox.isSelected();
		City dest = (City)destBox.getSelectedItem();
		game.act(() -> {
			if(city.owner != owner)
				return;
			city.airRelay = on && dest != null;
			city.airDest = (on && dest != null) ? dest.location : null;
		});
	}
}
