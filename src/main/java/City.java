import java.io.Serializable;
import java.util.Random;

/**
 * A city on land. Its owner's team controls the hexes around it. A city of a non-neutral player
 * builds one unit type of its owner's faction at a time.
 */
public class City extends Owned_Type implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Random rand = new Random();

	int repBonus;		//repair structures nearby
	int fuelBonus;		//fuel structures nearby
	boolean airRelay;	//send refuelled aircraft on to airDest
	Hex airDest;
	int production = -1;	//type index being built in the owner's faction, -1 when idle
	int prodDays = 0;		//days spent on it so far

	City(String name, Player owner, Hex location)
	{
		this.name = name;
		this.owner = owner;
		this.factionID = owner.factionID;
		this.location = location;
		location.city = this;
		owner.cityList.add(this);
	}

	@Override
	public boolean isCity()
	{
		return true;
	}

	public void changeFaction(Player newOwner, boolean net)
	{
		Player oldOwner = owner;
		oldOwner.cityList.remove(this);
		newOwner.cityList.add(this);
		owner = newOwner;
		factionID = newOwner.factionID;

		// A captured city is idle.
		production = -1;
		prodDays = 0;

		location.overMap.updateControl();
		newOwner.updateViewAround(location);
		if(newOwner.screenView.viewPlayer.myView[location.x][location.y].charAt(0) == 'v')
			newOwner.screenView.addMessage(new MessageEvent(this, newOwner.name + " took " + name + " from " + oldOwner.name + "!", MessageEvent.msgType.COMBAT), false);
		oldOwner.checkDefeat();
	}

	//build this type from now on, starting over; the other game is told unless it told us
	public void setProduction(int type, boolean net)
	{
		production = type;
		prodDays = 0;
		if(owner.myGame.gameType == Game.gameMode.NETPVP && ! net)
			NetMessage.sendMessage("[c]" + factionID + "," + owner.cityList.indexOf(this) + "," + type, owner.socket);
	}

	//one more day on the production; at its current build time the unit goes on top of the stack
	public void advanceProduction()
	{
		if(production < 0)
			return;
		prodDays++;
		// escalation may have lowered the build time below the days already spent
		if(prodDays < DataAssets.unitTypes[factionID][production].buildTime)
			return;

		CustomUnit unit = new CustomUnit(production, owner, location, false);
		owner.unitList.add(unit);
		location.unitList.add(0, unit);
		prodDays = 0;
		if(! owner.isHuman && owner.myGame.gameType == Game.gameMode.SINGLE)	//a computer player chooses anew for each unit
			production = -1;
		if(owner == owner.screenView.viewPlayer)
			owner.screenView.addMessage(new MessageEvent(unit, name + " built " + unit.name + ".", MessageEvent.msgType.PROMOTE), false);
	}

	//a computer player's choice: a random type of its faction, weighted by buildScore
	public void chooseProduction(AI thinker)
	{
		CustomUnit[] types = DataAssets.unitTypes[factionID];
		long total = 0;
		for(CustomUnit t : types)
		{
			t.calcBuildScore(thinker);
			total += Math.max(0, t.buildScore);
		}

		int choice = 0;
		if(total <= 0)
			choice = rand.nextInt(types.length);
		else
		{
			long roll = (long)(rand.nextDouble() * total);
			while(choice < types.length-1 && roll >= Math.max(0, types[choice].buildScore))
			{
				roll -= Math.max(0, types[choice].buildScore);
				choice++;
			}
		}
		setProduction(choice, false);
	}

	//each day before healing: the owner's built REP and FUEL structures within 2 hexes, at most 6 each
	public void updateBonuses()
	{
		repBonus = 0;
		fuelBonus = 0;
		for(CustomUnit s : owner.structList)
		{
			if(! s.rooted || s.location == null || s.location.getDirectDistance(location) > 2)
				continue;
			if(s.structBonus == CustomUnit.REP)
				repBonus++;
			else if(s.structBonus == CustomUnit.FUEL)
				fuelBonus++;
		}
		repBonus = Math.min(repBonus, 6);		//heal divides by 7 - repBonus
		fuelBonus = Math.min(fuelBonus, 6);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
