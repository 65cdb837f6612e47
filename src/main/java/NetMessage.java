import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The network protocol: one line a message, sent to the other game, read there and replayed.
 */
public class NetMessage {
	//true on a worker thread while it replays a received message: the sender already did it all
	private static final ThreadLocal<Boolean> replaying = ThreadLocal.withInitial(() -> false);

	static void sendMessage(String msg, Socket socket)
	{
		if(replaying.get())		//a replay never answers back
			return;
		try
		{
			OutputStream out = socket.getOutputStream();
			out.write((msg + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		catch(IOException e)
		{
			System.out.println("Could not send " + msg + ": " + e.getMessage());
		}
	}

	//reads the peer's lines on a thread of its own and applies each on the game's worker thread
	static void listen(Game game, Socket socket)
	{
		Thread receiver = new Thread(() -> {
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while((line = in.readLine()) != null)
				{
					String msg = line;
					game.act(() -> apply(game, msg));
				}
			}
			catch(IOException e)
			{
				System.out.println("Connection lost: " + e.getMessage());
			}
			game.act(() -> game.mapPanel.addMessage("The other player has left the game."));
		}, "NetMessage receiver");
		receiver.setDaemon(true);
		receiver.start();
	}

	//replays one received message; a unit is its index in its owner's unitList, a player its factionID
	static void apply(Game game, String msg)
	{
		String tag = msg.substring(0, 3);
		if(tag.equals("[e]"))
		{
			game.peerEndedTurn();
			return;
		}

		String[] fields = msg.substring(3).split(",");
		int[] n = new int[fields.length];
		for(int i=0; i<fields.length; i++)
			n[i] = Integer.parseInt(fields[i].trim());
		Player owner = null;
		for(Player p : game.players)
			if(p.factionID == n[0])
				owner = p;

		replaying.set(true);
		try
		{
			if(tag.equals("[c]"))
			{
				owner.cityList.get(n[1]).setProduction(n[2], true);
				return;
			}

			CustomUnit unit = owner.unitList.get(n[1]);
			if(tag.equals("[m]"))
				unit.moveToHex(game.myMap.grid[n[2]][n[3]]);
			else if(tag.equals("[x]"))
				unit.explode(true);
			else if(tag.equals("[b]"))
				unit.embark(owner.unitList.get(n[2]), false);
			else if(tag.equals("[l]"))
				unit.unloadAll();
			else if(tag.equals("[w]"))
				unit.waitHere(true);
			else if(tag.equals("[d]"))
			{
				//the opponent belongs to the other player: the local one when the unit is the peer's
				Player peer = game.players.get(1 - game.mapPanel.viewPlayer.factionID);
				Player other = (owner == peer) ? game.mapPanel.viewPlayer : peer;
				unit.takeHit(n[3], other.unitList.get(n[2]), true);
			}
			else if(tag.equals("[p]"))
			{
				//the bonus rolled on the other side, applied as promote applies it
				unit.rank++;
				if(n[2] == 0)
				{
					unit.maxStr += n[3];
					unit.str += n[3];
				}
				else if(n[2] == 1)
					unit.maxSpd += n[3];
				else if(n[2] == 2)
					unit.power += n[3];
				else if(n[2] == 3)
					unit.maxAtks += n[3];
			}
			else
				System.out.println("Unknown message " + msg);
		}
		finally
		{
			replaying.set(false);
		}
	}
}
