import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * Anything on the map that a player owns: units, structures and cities.
 */
public abstract class Owned_Type implements Serializable {
	private static final long serialVersionUID = 1L;

	Player owner;
	int factionID;
	Hex location;
	String name;
	ImageIcon icon;

	public abstract boolean isCity();
}
