/**
 * What the start reads from its arguments.
 */
public class Options {
	boolean fastStart = false;		//double movement in the first days
	int gridSize = 2;
	HexMap.terrainType climate = HexMap.terrainType.TEMPERATE;
	long seed = System.currentTimeMillis();
	int hostPort = -1;			//--host PORT: wait for the other player here
	String joinHost;			//--join HOST:PORT: connect to a hosting game
	int joinPort = -1;

	Options(String[] args)
	{
		for(int i=0; i<args.length; i++)
		{
			if(args[i].equals("--fast-start"))
				fastStart = true;
			else if(args[i].equals("--size"))
				gridSize = Integer.parseInt(args[++i]);
			else if(args[i].equals("--climate") && args[++i].equals("dry"))
				climate = HexMap.terrainType.DRY;
			else if(args[i].equals("--seed"))
				seed = Long.parseLong(args[++i]);
			else if(args[i].equals("--host"))
				hostPort = Integer.parseInt(args[++i]);
			else if(args[i].equals("--join"))
			{
				String[] address = args[++i].split(":");
				joinHost = address[0];
				joinPort = Integer.parseInt(address[1]);
			}
			else
				throw new IllegalArgumentException("Unknown option " + args[i]);
		}
	}
}
