import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class DataAssets
{
	/**
	 * Indexed [factionID][type_index]. These are the type templates every unit copies its stats
	 * from; escalate changes them in place, so each faction holds its own copies.
	 */
	static CustomUnit[][] unitTypes;
	static int[] numTypes;		//how many types each faction has

	/**
	 * One file a faction: the two playable factions share the army, the last faction is the neutral
	 * one.
	 */
	static final String[] unitFiles = { "/units/army.txt", "/units/army.txt", "/units/feral.txt" };

	//reads every faction's unit types from the classpath
	static void load()
	{
		unitTypes = new CustomUnit[unitFiles.length][];
		numTypes = new int[unitFiles.length];

		for(int f=0; f<unitFiles.length; f++)
		{
			ArrayList<CustomUnit> types = new ArrayList<CustomUnit>();
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(DataAssets.class.getResourceAsStream(unitFiles[f]), StandardCharsets.UTF_8));
				// Peek one character before each type: the file ends right after the last value.
				reader.mark(1);
				while(reader.read() != -1)
				{
					reader.reset();
					CustomUnit type = new CustomUnit(reader);
					type.type_index = types.size();		//escalate relies on this
					types.add(type);
					reader.mark(1);
				}
				reader.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}

			unitTypes[f] = types.toArray(new CustomUnit[0]);
			numTypes[f] = unitTypes[f].length;
		}
	}//end load
}//end DataAssets
