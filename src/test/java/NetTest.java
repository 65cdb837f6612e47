/*
 * Connects a host and a joiner game in one JVM over a loopback socket and checks that moves, hits,
 * promotions, production and turn ends on one side show up on the other; every read or action runs
 * on the acting game's worker.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Two real games in one JVM over a loopback socket: what one side does replays on the other.
 */
class NetTest {
	Game host;
	Game joiner;

	@BeforeEach
	void connect() throws Exception
	{
		Games.single(5);		//loads the data, animations and sound off
		int port;
		// Port 0 picks a free port, closed again before the host uses it.
		try(ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		String[] hosting = {"--seed", "5", "--host", "" + port};
		// The host's constructor runs on its own thread so the joiner can be built on this one at
		// the same time.
		FutureTask<Game> hostTask = new FutureTask<Game>(() -> new Game(new Options(hosting)));
		new Thread(hostTask).start();
		for(int i=0; joiner == null; i++)
		{
			try
			{
				joiner = new Game(new Options(new String[] {"--seed", "5", "--join", "127.0.0.1:" + port}));
			}
			catch(UncheckedIOException e)
			{
				// The join is retried every 100 ms while it fails, for about 5 seconds in all.
				if(i > 50)
					throw e;
				Thread.sleep(100);
			}
		}
		host = hostTask.get(10, TimeUnit.SECONDS);
		host.start();
	}

	@AfterEach
	void stop()
	{
		host.worker.shutdownNow();
		joiner.worker.shutdownNow();
	}

	<T> T on(Game game, Callable<T> action) throws Exception
	{
		// Runs the action on the game's worker and waits up to 10 seconds for its result.
		return game.worker.submit(action).get(10, TimeUnit.SECONDS);
	}

	//polls the game until the check holds
	void await(Game game, Callable<Boolean> check) throws Exception
	{
		// Up to 100 polls 50 ms apart, about 5 seconds, before the final check.
		for(int i=0; i<100 && ! on(game, check); i++)
			Thread.sleep(50);
		assertTrue(on(game, check));
	}

	//the host ends its turn, and the joiner's begins
	void hostEndsTurn() throws Exception
	{
		on(host, () -> {
			host.endTurn();
			return null;
		});
		// The joiner's turn has begun once its first unit has moves again.
		await(joiner, () -> joiner.mapPanel.viewPlayer.unitList.get(0).moves > 0);
	}

	@Test
	void bothSidesShareTheMapAndEachPlaysOneFaction()
	{
		assertEquals(Game.gameMode.NETPVP, joiner.gameType);
		assertSame(host.players.get(0), host.mapPanel.viewPlayer);
		assertSame(joiner.players.get(1), joiner.mapPanel.viewPlayer);
		assertFalse(joiner.players.get(0).isHuman);
		assertTrue(joiner.neutralPlayer.unitList.isEmpty());
		Hex a = host.players.get(1).cityList.get(0).location;
		Hex b = joiner.players.get(1).cityList.get(0).location;
		assertEquals(a.x + "," + a.y, b.x + "," + b.y);
	}

	@Test
	void aMoveAndAHitReplay() throws Exception
	{
		CustomUnit mover = host.players.get(0).unitList.get(0);
		Hex to = on(host, () -> {
			Hex free = Games.freeLandBeside(mover.location);
			mover.moveToHex(free);
			return free;
		});
		// Units are matched by their index in the owner's unitList, as the protocol addresses
		// them.
		await(joiner, () -> joiner.players.get(0).unitList.get(0).location == joiner.myMap.grid[to.x][to.y]);

		int str = on(joiner, () -> joiner.players.get(1).unitList.get(3).str);
		on(host, () -> {
			host.players.get(1).unitList.get(3).takeHit(2, mover, false);
			return null;
		});
		await(joiner, () -> joiner.players.get(1).unitList.get(3).str == str - 2);
	}

	@Test
	void aPromotionAndAProductionReplayWithoutARoll() throws Exception
	{
		CustomUnit tank = host.players.get(0).unitList.get(3);
		String stats = on(host, () -> {
			tank.promote();
			host.players.get(0).cityList.get(0).setProduction(2, false);
			return tank.maxStr + "," + tank.maxSpd + "," + tank.power + "," + tank.maxAtks;
		});
		// Production is set after the promotion, so once it shows on the joiner the promotion
		// should have arrived too; the stats must equal the host's roll.
		await(joiner, () -> joiner.players.get(0).cityList.get(0).production == 2);
		CustomUnit copy = on(joiner, () -> joiner.players.get(0).unitList.get(3));
		assertEquals(1, copy.rank);
		assertEquals(stats, copy.maxStr + "," + copy.maxSpd + "," + copy.power + "," + copy.maxAtks);
	}

	@Test
	void anOrderDuringThePeersTurnChangesNothingOnEitherSide() throws Exception
	{
		hostEndsTurn();
		CustomUnit late = joiner.players.get(1).unitList.get(0);
		Hex from = on(joiner, () -> {
			// The joiner ends its turn first, so the move and the production come during the
			// host's turn.
			joiner.endTurn();
			Hex start = late.location;
			late.moveToHex(Games.freeLandBeside(start));
			joiner.players.get(1).cityList.get(0).setProduction(2, false);
			return start;
		});
		await(host, () -> host.players.get(1).cityList.get(0).production == 2);
		// The unit must not have moved on either side; the production change serves as the sign
		// that the joiner's messages reached the host.
		assertSame(from, late.location);
		Hex copy = on(host, () -> host.players.get(1).unitList.get(0).location);
		assertEquals(from.x + "," + from.y, copy.x + "," + copy.y);
	}

	@Test
	void endTurnPassesTheTurnAndTheDay() throws Exception
	{
		hostEndsTurn();
		on(joiner, () -> {
			joiner.endTurn();
			return null;
		});
		await(host, () -> host.days == 2);
		assertEquals(2, (int) on(joiner, () -> joiner.days));
		assertTrue(on(host, () -> host.players.get(0).unitList.get(0).moves) > 0);
	}
}
