import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JViewport;

public class CustomUnit extends Owned_Type implements Serializable{
	private static final long serialVersionUID = 3294243067527897714L;
	/**
	 * LAND, SEA and AIR index every three-element array here and must match Hex.elevation
	 * ordinals, because traversable[target.elev.ordinal()] and getBaseType compare them directly.
	 */
	final static int LAND = 0;
	final static int SEA = 1;
	final static int AIR = 2;

	//****************damage types************************************
	final static int EXPLOSIVE = 0;
	final static int RAPID = 1;
	final static int PIERCE = 2;
	final static int SLASH = 3;
	final static int BLUNT = 4;
	final static int FLAME = 5;
	final static int WATER = 6;
	final static int PLASMA = 7;
	final static int ELECTRIC = 8;
	final static int CLAW = 9;
	final static int ARROWS = 10;
	final static int ACID = 11;
	final static int ARCANE = 12;
	/**
	 * Also indexes ImageAssets.damageAsset when showing hits.
	 */
	int dmgType;
	//*************************************************************

	int baseType;					//Air, sea, or land unit?
	boolean traversable[];			//which element(s) can this unit ignore cost and traverse?
	boolean can_attack[];			//is this unit capable of attacking each element?
	boolean can_house[];			//can this unit house units on each element?
	boolean can_refuel[];
	boolean can_bombard[];
	boolean ignores_slow;
	int buildFaction;
	/**
	 * Indexed [row][element]. Combat margins use row 0 only.
	 */
	int base_attack[][];
	int base_defense[][];
	boolean detector;				//can this unit detect stealthed units?
	boolean stealth;				//can this unit go unnoticed?
	boolean amphibious;
	boolean revealed = false;
	boolean uses_fuel;				//does this unit use fuel to move?
	boolean range_only;				//can this unit not move and attack inside its range?
	float range_mult;				//multiplies effectiveness of range-only attacks by this much
	int buildTime;
	int range;						//range of an artillery unit
	int attacks;					//attacks remaining in a given turn
	int maxAtks;					//maximum attacks per turn
	int str;
	int maxStr;
	int moves;						//movement points remaining
	int maxSpd;
	int power;
	boolean detonates;				//does this unit detonate on impact?
	int radius;						//what does its blast radius destroy?
	boolean can_capture;			//can this unit capture a capital?
	boolean escalates;				//can this unit escalate?
	String[] escalationCode;		//instructions for this units' escalation rate
	/**
	 * 0 or 1 only; reorient toggles it.
	 */
	int orient;		//which way is this unit facing? (for animation)
	int kills;
	int rank;
	int fuel;
	int fuelCap;
	int screenX;		//pixel location to draw this unit
	int screenY;
	/**
	 * -1 means idle. navigable treats a unit mid-animation as seen even when stealthed.
	 */
	int animationFrame;		//which frame of animation is this unit on?
	int alertAnim;			//a counter for alert frames - added to animationFrame
	boolean animStagger;
	boolean interruptFlag;	//does this unit need to stop?
	/**
	 * Index 0 is the next step and the last entry the destination; see addNewOrder.
	 */
	ArrayList<Order> pathFinding;	//list of hexes leading to destination and which phase of the order to do at that hex
	/**
	 * Index 0 is the order being carried out.
	 */
	ArrayList<Order> standingOrders;				//last order this unit has been given - in case we need to recalculate
	ArrayList<CustomUnit> unitHold;
	int holdCapacity;
	Hex base;		//base of this structure, if applicable
	int type_index;		//id
	String description;	//unit description to tell user about the unit
	int buildScore;		//how much resources should this unit give AI to build? Higher is better.
	int buildRangeStart;	//how close can this unit be built to a city?

	/**
	 * Subtracted from type_index when indexing art and sound assets.
	 */
	int typeOffset = 0;
	boolean interesting;//when this unit does something, does something interesting happen?
	boolean rooted = false;		//is this unit rooted in place?
	boolean moving = false;
	int daysSinceAttack = 0;	//how long ago this unit attacked
	public static final int DOCK = 0;
	public static final int SHOP = 1;
	public static final int FIELD = 2;
	public static final int ACAD = 3;
	public static final int REP = 4;
	public static final int FUEL = 5;
	/**
	 * -1 means none. It is read from the type data only for structures (maxSpd 0).
	 */
	int structBonus = -1;		//what type is this structure type or built on?

	/**
	 * owner and location must be non-null; screen coordinates are read from location at once.
	 * imaginary units are not registered as AI transports.
	 */
	public CustomUnit(int type,Player owner, Hex location, boolean imaginary)
	{		
		this.owner = owner;
		factionID = owner.factionID;
		buildFaction = factionID;
		this.location = location;
		type_index = type;		
		base = location;
		interruptFlag = false;
		orient = 0;		//start facing right
		screenX = location.screenX;
		screenY = location.screenY;
		moves = 0;
		traversable = new boolean[3];
		can_attack = new boolean[3];
		can_house = new boolean[3];
		can_refuel = new boolean[3];
		can_bombard = new boolean[3];
		base_attack = new int[2][3];	//attacks partial on land, sea, and air - full on land and sea
		base_defense = new int[2][3];
		unitHold = new ArrayList<CustomUnit>();
		kills = 0;
		rank = 0;
		pathFinding = new ArrayList<Order>();
		standingOrders = new ArrayList<Order>();
		
		animationFrame = -1;	//no animation running
		// nextInt() may be negative, but %2 == 0 still holds for exactly the even values, so about
		// half the units stagger.
		animStagger = (new Random().nextInt()%2==0);		//animation stagger offset: half are off by this amount

		// All stats come from the owner's faction type table at type_index, which must be in range
		// for that faction.
		this.name = DataAssets.unitTypes[factionID][type_index].name;
		this.description = DataAssets.unitTypes[factionID][type_index].description;
		this.baseType = DataAssets.unitTypes[factionID][type_index].baseType;
		this.dmgType = DataAssets.unitTypes[factionID][type_index].dmgType;
		this.ignores_slow = DataAssets.unitTypes[factionID][type_index].ignores_slow;
		this.can_capture = DataAssets.unitTypes[factionID][type_index].can_capture;
		this.uses_fuel = DataAssets.unitTypes[factionID][type_index].uses_fuel;
		this.fuelCap = DataAssets.unitTypes[factionID][type_index].fuelCap;
		this.fuel = fuelCap;
		this.traversable = DataAssets.unitTypes[factionID][type_index].traversable;
		for(int i=0; i<3; i++)
		{
			this.can_attack[i] = DataAssets.unitTypes[factionID][type_index].can_attack[i];
			this.can_bombard[i] = DataAssets.unitTypes[factionID][type_index].can_bombard[i];
		}
		this.range_only = DataAssets.unitTypes[factionID][type_index].range_only;
		this.range = DataAssets.unitTypes[factionID][type_index].range;
		this.range_mult = DataAssets.unitTypes[factionID][type_index].range_mult;

		this.can_house = DataAssets.unitTypes[factionID][type_index].can_house;
		// can_house, can_refuel, traversable and base_attack/base_defense are the
		// type's own arrays, not copies, so writing to them here changes every unit of this type.
		// can_attack and can_bombard are copied element by element, which is why addMoves and
		// build may change them per unit.
		this.can_refuel = DataAssets.unitTypes[factionID][type_index].can_refuel;
		this.holdCapacity = DataAssets.unitTypes[factionID][type_index].holdCapacity;

		this.detector = DataAssets.unitTypes[factionID][type_index].detector;
		this.stealth = DataAssets.unitTypes[factionID][type_index].stealth;
		this.amphibious = DataAssets.unitTypes[factionID][type_index].amphibious;
		
		this.str = DataAssets.unitTypes[factionID][type_index].maxStr;
		this.maxStr = this.str;
		this.attacks = DataAssets.unitTypes[factionID][type_index].maxAtks;
		this.maxAtks = this.attacks;
		this.maxSpd = DataAssets.unitTypes[factionID][type_index].maxSpd;
		if(maxSpd == 0)
			this.structBonus = DataAssets.unitTypes[factionID][type_index].structBonus;

		this.power = DataAssets.unitTypes[factionID][type_index].power;
		this.detonates = DataAssets.unitTypes[factionID][type_index].detonates;
		this.radius = DataAssets.unitTypes[factionID][type_index].radius;
		this.buildTime = DataAssets.unitTypes[factionID][type_index].buildTime;
		this.base_attack = DataAssets.unitTypes[factionID][type_index].base_attack;
		this.base_defense = DataAssets.unitTypes[factionID][type_index].base_defense;
		this.escalates = DataAssets.unitTypes[factionID][type_index].escalates;
		this.escalationCode = DataAssets.unitTypes[factionID][type_index].escalationCode;

		if(can_house[LAND] && !imaginary)
		{
			owner.myBrain.transports.add(this);
		}		
		// A structure not yet built shows the builder art tinted to the owner. Neutral structures
		// show their own first 25x25 frame instead.
		if(maxSpd == 0 && !rooted)	//default for structures
		{
			if(owner != owner.myGame.neutralPlayer)
				icon = new ImageIcon(Colors.convertImage((BufferedImage)(ImageAssets.builderAssets[buildFaction].getImage()), owner.myColor));
			else
				icon = new ImageIcon(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage()).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE));
		}
		else
			icon = new ImageIcon(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage()).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE));	

		// Only detonating units start out flagged interesting; movement can set it later.
		this.interesting = detonates;
	}//end constructor

	public void addNewOrder(Hex target, Order.orderType command)
	{		
		Order myCommand = new Order();
		myCommand.command = command;
		myCommand.target = target;

		// addNewOrder resets interruptFlag on every call, including the recursive MOVE calls. This
		// lets the followOrders loop stop as soon as an order is issued while an enemy is
		// detected.
		interruptFlag = this.detectsEnemy();

		// Units aboard a transport also have a null location (embark clears it), so any order
		// given to them is dropped here.
		if(this.location == null)		//script created native unit - dummy unit only
			return;

		if(command == Order.orderType.DEFAULT)
		{		
			standingOrders.clear();
			ArrayList<Hex> path = GameLogic.findBestPath(this, target);

			if(path != null)
			{
				for(int i=0; i<path.size(); i++)
					addNewOrder(path.get(i), Order.orderType.MOVE);
			}
		}//end DEFAULT
		else if(command == Order.orderType.REFUEL)
		{
			ArrayList<Hex> path = GameLogic.findBestPath(this, target);
			clearMoveOrders();
			if(path != null)
			{					
				for(int i=0; i<path.size(); i++)
					addNewOrder(path.get(i), Order.orderType.MOVE);
				if(! standingOrders.isEmpty())	//bandaid for making sure refuel lands at the front
					if(standingOrders.get(0).command != Order.orderType.REFUEL)
						standingOrders.add(0, myCommand);	//add refuel order to stack
			}
			else
			{
				owner.screenView.addMessage(new MessageEvent(this,"Cannot refuel", MessageEvent.msgType.ERROR),false);
				return;
			}
		}
		else if(command == Order.orderType.EXPLORE)
		{
			clearMoveOrders();
			standingOrders.clear();
			ArrayList<Hex> path = GameLogic.findUnexplored(this);
			if(path != null && ! path.isEmpty())	//found somewhere to expand to
			{
				for(int i=0; i<path.size(); i++)
					addNewOrder(path.get(i), Order.orderType.MOVE);
			}
			else	//cannot go any further; explored everything
			{
				standingOrders.clear();	//nothing more to do - exploration complete

				if(owner.isHuman)
					owner.screenView.addMessage(new MessageEvent(this,name+" could not complete exploration order.", MessageEvent.msgType.ERROR),false);
				waitHere(false);		//set unit to sleep
			}
			if(! standingOrders.isEmpty())	//bandaid for making sure explore always lands at the front
			{
				if(standingOrders.get(0).command != Order.orderType.EXPLORE)	//don't lose the order we meant to add by exploring
					standingOrders.add(0, myCommand);	//add explore order to stack
			}
			else
				standingOrders.add(0, myCommand);	//add explore order to stack
		}//end EXPLORE
		else if(command == Order.orderType.ATTACK || command == Order.orderType.GARRISON)
		{
			clearMoveOrders();

			// Re-issuing the same command keeps the list as it is. Otherwise nextOrder, which
			// re-issues ATTACK or GARRISON every step, would wipe whatever follows.
			if(! standingOrders.isEmpty())	//adjust standing orders so that attack or garrison isn't constantly getting wiped out
			{
				if(standingOrders.get(0).command != command)	//completely new command					
				{
					standingOrders.clear();	//wipe out standing orders					
					standingOrders.add(0, myCommand);	//put this command first
					if(command == Order.orderType.GARRISON && ! rooted)
						base = location;
				}				
			}
			else
			{
				standingOrders.add(0, myCommand);	//put this command first
				if(command == Order.orderType.GARRISON && ! rooted)
					base = location;
			}

			// The target argument is not used for ATTACK or GARRISON; the destination comes from
			// the owner's AI. Order matters here: bombers, then structures, then artillery, before
			// plain land units.
			Hex dest = null;
			if(detonates)
			{
				dest = owner.myBrain.autoBomber(this);
			}
			else if(maxSpd<=0)		//default for structures
			{
				dest = owner.myBrain.autoStruct(this);
			}
			else if(baseType == LAND && range>1) //default for artillery
			{
				dest = owner.myBrain.autoArt(this);
			}
			else if(baseType == LAND) //default for land
			{
				dest = owner.myBrain.autoTank(this);
			}
			else if(baseType == SEA) //default for sea
			{
				dest = owner.myBrain.autoShip(this);
			}
			else if(baseType == AIR) //default for air
			{
				dest = owner.myBrain.autoAir(this);
			}
			else //default for universal units
				dest = owner.myBrain.autoTank(this);

			// With no destination the standing order is kept and the unit stays awake.
			if(dest == null)
				return;

			ArrayList<Hex> path = GameLogic.findBestPath(this, dest);

			if(path != null && ! path.isEmpty())
				for(int i=0; i<path.size(); i++)
					addNewOrder(path.get(i), Order.orderType.MOVE);
			else
			{
				waitHere(false);		//set unit to sleep
				return;
			}	
		}//end ATTACK
		else if(command == Order.orderType.PICKUP || command == Order.orderType.DROPOFF)
		{
			clearMoveOrders();
			// After this clear the command always becomes the only standing order.
			standingOrders.clear();
			if(! standingOrders.isEmpty())
			{
				if(standingOrders.get(0).command != command)	//two different cargo commands in a row
				{
					standingOrders.add(0, myCommand);	//add this order to stack
				}
			}
			else
				standingOrders.add(0, myCommand);	//add this order to stack

			ArrayList<Hex> path;
			if(baseType == SEA && can_house[LAND])		//ships
				path = GameLogic.findBestPath(this, owner.myBrain.autoTransport(this));
			else if(baseType == AIR && can_house[LAND])	//planes
				path = GameLogic.findBestPath(this, owner.myBrain.autoLifter(this));
			else 									//everything else
				path = GameLogic.findBestPath(this, owner.myBrain.autoSiege(this));

			if(path != null && ! path.isEmpty())	//found somewhere to go
			{
				clearMoveOrders();
				for(int i=0; i<path.size(); i++)	//set what to do later and add first path result to the pile
				{
					addNewOrder(path.get(i), Order.orderType.MOVE);
				}

				//order to exit will be taken care of in follow function
			}
			else	//no route found
			{
				waitHere(false);		//set unit to sleep
				return;
			}
		}//end PICKUP/DROPOFF
		else if(command == Order.orderType.EMBARK)
		{
			boolean nearTarget = false;
			if(location != null)
			{
				if(location.elev == Hex.elevation.LAND && (location.totalControl() < location.playerControl[owner.teamID]))
					nearTarget = true;
				else
				{
					for(Hex i : location.getNeighbors())
					{
						if(i.elev == Hex.elevation.LAND && i.totalControl() < i.playerControl[owner.teamID])
							nearTarget = true;
					}
				}
			}
			if(nearTarget && ! standingOrders.isEmpty() && standingOrders.get(0).command == Order.orderType.EMBARK)
			{
				standingOrders.remove(0);
				return;
			}

			if(! standingOrders.isEmpty())
			{
				if(standingOrders.get(0).command != Order.orderType.EMBARK)
					standingOrders.add(0, myCommand);	//add this command
			}
			else
				standingOrders.add(0, myCommand);	//add this command	

			if(! owner.myBrain.forPickup.contains(this))
				owner.myBrain.forPickup.add(this);

			// The destination is picked as for a land unit, whatever this unit's kind.
			Hex dest = owner.myBrain.autoTank(this);		//force land for embark
			if(dest == null)
				return;

			ArrayList<Hex> path = GameLogic.findBestPath(this, dest);

			if(path != null && ! path.isEmpty())
				for(int i=0; i<path.size(); i++)
					addNewOrder(path.get(i), Order.orderType.MOVE);
			else
			{
				waitHere(false);		//set unit to sleep
				return;
			}	
		}
		else if(command == Order.orderType.SLEEP)
		{
			// SLEEP goes on top without clearing anything, so wake() can drop it and resume the
			// orders beneath.
			standingOrders.add(0, myCommand);	//sleep order should rule over all others
		}
		else if(command == Order.orderType.SKIP)
		{
			// At most one SKIP sits at the front. addMoves drops it at the next turn start, and
			// nextOrder drops it after use.
			if(standingOrders.isEmpty() || (standingOrders.size()>0 && standingOrders.get(0).command != Order.orderType.SKIP))
				standingOrders.add(0, myCommand);	//do skip order last
			owner.unitsAwaitingOrders.remove(this);
		}
		else if(command == Order.orderType.PATROL)
		{
			if(target == location)	//trying to return to original location
				return;

			clearMoveOrders();
			ArrayList<Hex> path = GameLogic.findBestPath(this, target);

			if(path != null)
			{
				for(int i=0; i<path.size(); i++)
					addNewOrder(path.get(i), Order.orderType.MOVE);

				// The first patrol also queues a return leg to the hex the unit stands on now, so
				// the two points form the loop that nextOrder rotates.
				if(standingOrders.size()<1)
				{
					standingOrders.add(myCommand);
					//add return trip when done with coming here
					Order returnPatrol = new Order(Order.orderType.PATROL);
					returnPatrol.target = location;	//return to here
					standingOrders.add(returnPatrol);
					return;
				}
				// Later patrol points go in before the last entry, the return leg. A non-PATROL
				// order at the front is then dropped.
				standingOrders.add(standingOrders.size()-1,myCommand);

				if(standingOrders.get(0).command != Order.orderType.PATROL)
					standingOrders.remove(0);
			}
			else
				owner.screenView.addMessage(new MessageEvent(this,"Cannot find a route there.", MessageEvent.msgType.ERROR),false);
		}//end PATROL
		else if(command == Order.orderType.REPAIR)
		{
			if(this.str == this.maxStr && ! standingOrders.isEmpty() && standingOrders.get(0).command == Order.orderType.REPAIR)
			{
				standingOrders.remove(0);		//already healed, break out of repair loop
				return;
			}

			// Reads as (front is not REPAIR) or (list is empty), since && binds tighter than ||.
			if(! standingOrders.isEmpty() && standingOrders.get(0).command != Order.orderType.REPAIR || standingOrders.isEmpty())
			{
				standingOrders.add(0, myCommand);	//add order to do this when done with current
			}

			ArrayList<Hex> path = GameLogic.findFriendlyCity(this);
			clearMoveOrders();
			if(path != null)
			{
				for(int i=0; i<path.size(); i++)
					addNewOrder(path.get(i), Order.orderType.MOVE);
				if(! standingOrders.isEmpty() && standingOrders.get(0).command != Order.orderType.REPAIR)	//bandaid for making sure repair lands at the front
					standingOrders.add(0, myCommand);	//add repair order to stack
			}
			else
			{
				owner.screenView.addMessage(new MessageEvent(this,"Cannot repair.", MessageEvent.msgType.ERROR),false);
				// With no friendly city reachable, the REPAIR order just added at the front is
				// turned into ATTACK.
				standingOrders.get(0).command = Order.orderType.ATTACK;
				return;
			}	
		}//end REPAIR
		else
			pathFinding.add(0, myCommand);	//do this order before any others
	}//end addNewOrder
	
	//adds moves and sets all bombardable/attackable fields correctly
	public boolean addMoves()
	{
		// Runs once per turn. revealed is cleared so stealth checks apply again.
		revealed = false;

		// A badly hurt unit gets no more moves or attacks than its strength. Example: maxStr 10,
		// str 3; since 3 < 5.0, moves = min(3, maxSpd) and attacks = min(3, maxAtks). With str 5
		// the cap does not apply.
		if(str<maxStr/2.0f)
		{
			if(str<maxSpd)
				moves = str;		//if this unit is low health, reduce its movement - no escape after damage!
			else
				moves = maxSpd;
			if(str<maxAtks)
				attacks = str;
			else
				attacks = maxAtks;
		}
		else
		{
			moves = maxSpd;
			attacks = maxAtks;
		}
		// An unbuilt structure gets one move so that moving it triggers build(). Until then it
		// cannot fight, hide or detect; build() restores these from the type data.
		if(maxSpd == 0 && ! rooted)	//default for structures
		{
			moves = 1;
			can_bombard[LAND] = false;
			can_bombard[SEA] = false;
			can_bombard[AIR] = false;
			can_attack[LAND] = false;
			can_attack[SEA] = false;
			can_attack[AIR] = false;
			stealth = false;		//don't hide
			detector = false;		//don't detect
			amphibious = false;
		}

		// For rooted structures moves counts shots. It is zero when no attackable enemy is
		// detected, so the structure is skipped.
		if(rooted)	//structures can attack once even after moving/firing
		{
			if(detectsAttackableEnemy())
				moves = maxAtks;
			else		//don't waste firing if there isn't even an enemy in range
				moves = 0;
		}
		// Doubling ends once days reach 25 + gridSize*5. For example, gridSize 4 gives the first
		// 45 days. Structures and the neutral player are excluded.
		if(owner.myGame.myOptions.fastStart && maxSpd != 0 && owner != owner.myGame.neutralPlayer && owner.myGame.days<25+owner.myGame.myMap.gridSize*5)
			moves *= 2;		//if expand is possible, double movement points - useful for games with expand toggle

		// Fuel is topped up here only when the owner is the screen's view player.
		if(uses_fuel && owner.screenView.viewPlayer == owner)	//return to base and refuel
		{
			if(location != null && location.city != null && location.city.owner == owner)
				refuel();

			if(amphibious && location != null && (location.elev == Hex.elevation.WATER || location.hasRiver))
				refuel();
		}

		if(! standingOrders.isEmpty() && standingOrders.size()>0)	//if this unit skipped last round, make the skip order non-existent now
		{
			if(standingOrders.get(0).command == Order.orderType.SKIP)
				standingOrders.remove(0);
		}

		return true;
	}

	//follows orders until either out of moves or interrupted
	public boolean followOrders()
	{	
		// Units with attacks stop moving once all attacks are spent; units with maxAtks 0 are not
		// affected. The method returns false when no moves remain or the unit died, true
		// otherwise.
		if(attacks == 0 && maxAtks>0)//no attacks left, disallow further movement
			moves = 0;

		if(moves == 0)
		{
			owner.unitsAwaitingOrders.remove(this);
			return false;
		}

		owner.active = this;

		if(owner.isHuman)
			owner.screenView.setFocusHex(location);

		// SKIP suppresses the enemy interrupt so the unit can pass its turn next to an enemy.
		if(! standingOrders.isEmpty() && (! standingOrders.isEmpty() && standingOrders.get(0).command == Order.orderType.SKIP))
			interruptFlag = false;
		else
			interruptFlag = this.detectsEnemy();

		// An interrupt drops only the queued steps; standing orders survive to be re-planned.
		if(interruptFlag)
			pathFinding.clear();

		// owner.active == this ends the loop when another unit takes over, for example after
		// embark activates the transport or endUnitTurn calls nextUnit.
		while(str>0 && moves>0 && location != null && ! interruptFlag && owner.active == this && ! owner.myGame.gameOver)//while there are moves left in this unit's tank and while it is not yet adjacent to an enemy
		{
			if(! standingOrders.isEmpty())	//executes standing orders if we aren't asleep
			{			
				if(standingOrders.get(0).command != Order.orderType.SLEEP)
					nextOrder();
				else
					break;
			}//end if we have standing orders
			else if(! pathFinding.isEmpty())	//executes pathfinding orders if any remain
			{
				nextOrder();
			}
			else
				break;
		}//end while	

		if(location == null)
			return false;
		else
			return true;//return that this unit should not be delayed
	}//end followOrders

	//figures out the next order for this unit
	public void nextOrder()
	{		
		// A step has three parts: dispatch on the front standing order (which may queue moves),
		// take one queued step, then handle DROPOFF or REPAIR at the new spot.
		if(location == null)
			return;

		if(! standingOrders.isEmpty())
		{
			if(standingOrders.get(0).command == Order.orderType.SLEEP)
			{
				endUnitTurn();	//finish this units' turn
				return;
			}
			else if(standingOrders.get(0).command == Order.orderType.SKIP)
			{
				endUnitTurn();	//finish this units' turn
				moves = 0;	//avoids re-looping
				standingOrders.remove(0);
				return;
			}
			// Self-repair starts when str <= maxStr/3 in integer division. With maxStr 10 it
			// starts at str 3 or below. Units with maxStr under 3 never start it. It does not
			// start while already in an owned city.
			if(standingOrders.get(0).command != Order.orderType.REPAIR && this.maxStr>=3 && this.str<=(this.maxStr/3) && (location.city == null || (location.city != null && location.city.owner != owner)))
			{
				ArrayList<Hex> pathToPort = GameLogic.findFriendlyCity(this);
				if(pathToPort != null && ! pathToPort.isEmpty())	//if the unit is injured, go heal
				{
					addNewOrder(pathToPort.get(0), Order.orderType.REPAIR);
					return;		//repair should happen all at once (i.e. be unique)
				}
			}//end if health


			if(standingOrders.get(0).command == Order.orderType.EXPLORE)
			{
				if(uses_fuel)
				{
					ArrayList<Hex> pathToFuel = GameLogic.findFuel(this);
					// A refuel detour is taken when the trip to fuel is within 5 of the fuel left.
					// Example: fuel 12 sends the unit to refuel once the fuel path is 7 or more
					// hexes. A null path means no fuel exists anywhere, and the unit switches to
					// ATTACK.
					if(pathToFuel != null && ! pathToFuel.isEmpty() && pathToFuel.size() >= (this.fuel-5))	//shoot for a 5 hex buffer
						addNewOrder(pathToFuel.get(0), Order.orderType.REFUEL);
					else if(pathToFuel == null)	//no fuel to be found
						addNewOrder(null, Order.orderType.ATTACK);
					else
						addNewOrder(null, Order.orderType.EXPLORE);
				}
				else
					addNewOrder(null, Order.orderType.EXPLORE);
			}
			else if(standingOrders.get(0).command == Order.orderType.PICKUP && uses_fuel)
			{
				ArrayList<Hex> pathToFuel = GameLogic.findFuel(this);
				if(pathToFuel != null && ! pathToFuel.isEmpty() && pathToFuel.size() >= (this.fuel-5))	//shoot for a 5 hex buffer
					addNewOrder(pathToFuel.get(0), Order.orderType.REFUEL);
				else if(pathToFuel == null)	//no fuel to be found
					addNewOrder(null, Order.orderType.EXPLORE);
				else
					addNewOrder(null, Order.orderType.PICKUP);
			}
			else if(standingOrders.get(0).command == Order.orderType.DROPOFF && uses_fuel)
			{
				ArrayList<Hex> pathToFuel = GameLogic.findFuel(this);
				// Drop-off runs with only a 1 hex margin. The detour is skipped while the route is
				// shorter than the fuel left and ends where the team's control test fails.
				if(pathToFuel != null && pathToFuel.size() >= (this.fuel-1))
				{
					if(pathFinding.isEmpty() || pathFinding.size() >= (this.fuel-1) || pathFinding.get(pathFinding.size()-1).target.totalControl() <= pathFinding.get(pathFinding.size()-1).target.playerControl[owner.teamID])
						addNewOrder(pathToFuel.get(0), Order.orderType.REFUEL);
				}
				else
					addNewOrder(null, Order.orderType.DROPOFF);
			}
			else if(standingOrders.get(0).command == Order.orderType.REFUEL)
			{
				// A refuel heads for the nearest fuel again each step and is cancelled when none
				// can be found.
				ArrayList<Hex> pathToFuel = GameLogic.findFuel(this);
				if(pathToFuel != null && ! pathToFuel.isEmpty())
				{
					addNewOrder(pathToFuel.get(0), Order.orderType.REFUEL);
				}
				else		//no fuel to be found - cancel refuel order
				{
					standingOrders.remove(0);
				}
			}
			else if(standingOrders.get(0).command == Order.orderType.PATROL)
			{
				if(location == standingOrders.get(0).target)	//reached this patrol point
				{
					//push this order to the back so it can come around again
					Order justFinished;
					// The leading run of PATROL orders acts as a cycle. The finished point goes
					// after the last consecutive PATROL. For example, [P1,P2,P3] becomes
					// [P2,P3,P1], and [P1,P2,X] becomes [P2,P1,X], so the other orders stay behind
					// the loop.
					int lastPatrol = 0;
					for(int i=0; i<standingOrders.size(); i++)
					{
						if(standingOrders.get(i).command == Order.orderType.PATROL)
							lastPatrol = i;
						else
							break;					
					}
					justFinished = standingOrders.get(0);
					standingOrders.remove(0);
					standingOrders.add(lastPatrol, justFinished);
				}		
				else
				{
					ArrayList<Hex> path = GameLogic.findBestPath(this, standingOrders.get(0).target);

					clearMoveOrders();
					if(path != null)
					{
						for(int i=0; i<path.size(); i++)
							addNewOrder(path.get(i), Order.orderType.MOVE);
					}
					else
					{
						standingOrders.clear();	//stop patrolling, can't reach destination
						owner.screenView.addMessage(new MessageEvent(this, "Cannot complete patrol", MessageEvent.msgType.ERROR),false);
						activate(true, false, false);
					}
				}
			}//end PATROL	
			else if(uses_fuel)
			{
				ArrayList<Hex> pathToFuel = GameLogic.findFuel(this);
				// Same rule with a 3 hex margin. For example, fuel 10 diverts at a path of 7.
				// Units that can capture and are heading to a city keep going. An empty path means
				// already at fuel, so the current order is simply re-issued.
				if(pathToFuel != null && pathToFuel.size() >= (this.fuel-3))	//shoot for a 3 hex buffer
				{
					//don't send a new order if we're heading to capture a city
					if(pathFinding.isEmpty() || (pathFinding.get(pathFinding.size()-1).target.city == null || ! can_capture))
					{
						if(! pathToFuel.isEmpty())
							addNewOrder(pathToFuel.get(0), Order.orderType.REFUEL);
						else
							addNewOrder(null,standingOrders.get(0).command);
					}
				}
				else
					addNewOrder(null, standingOrders.get(0).command);
			}
			else if(standingOrders.get(0).command == Order.orderType.EMBARK)
			{
				addNewOrder(null, Order.orderType.EMBARK);
			}
			else
				addNewOrder(null, standingOrders.get(0).command);
		}//end if we have standing orders

		// The route is recomputed every step toward the last queued entry, so changes on the map
		// since the order was given are taken into account.
		if(! pathFinding.isEmpty() && pathFinding.get(0).command == Order.orderType.MOVE)		//recompute the path and take the next step
		{
			ArrayList<Hex> path = GameLogic.findBestPath(this, pathFinding.get(pathFinding.size()-1).target);

			clearMoveOrders();
			// A null path with EXPLORE current starts a new exploration. With other orders the
			// queue is dropped, and the unit is activated to wait for new orders.
			if(path != null)
				for(int i=0; i<path.size(); i++)
					addNewOrder(path.get(i), Order.orderType.MOVE);
			else if(! standingOrders.isEmpty())
			{
				//found no way to complete generated order 
				if(standingOrders.get(0).command == Order.orderType.EXPLORE)
				{
					addNewOrder(null, Order.orderType.EXPLORE);
					return;
				}
				pathFinding.clear();

				activate(true, false, false);
				return;
			}				
			// processOrder may move the unit or clear the queue, hence the second emptiness check.
			if(! pathFinding.isEmpty())
				Order.processOrder(this, pathFinding.get(0).target);

			if(! pathFinding.isEmpty())
				pathFinding.remove(0);
		}//end move

		if(location == null)
			return;

		if(! standingOrders.isEmpty())
		{
			if(standingOrders.get(0).command == Order.orderType.DROPOFF)
			{
				// An empty hold turns a drop-off back into a pickup run.
				if(unitHold.size() == 0)
				{
					addNewOrder(null, Order.orderType.PICKUP);
				}
				else if(baseType == SEA)
				{
					// Ships unload next to land that is a beacon, or any land if there are no
					// beacons. Aggressive owners (aggro > 15, defn < 11) unload only where they
					// hold no control. Others unload where the team holds less than the total.
					ArrayList<Hex> neighbors = this.location.getNeighbors();
					for(int i=0; i<neighbors.size(); i++)
					{
						if(neighbors.get(i).elev == Hex.elevation.LAND && (owner.myBrain.land_beacons.isEmpty() || (! owner.myBrain.land_beacons.isEmpty() && owner.myBrain.land_beacons.contains(neighbors.get(i)))))
						{

							if(owner.myBrain.aggro>15 && owner.myBrain.defn<11 && owner.myBrain.defn<11)
							{
								if(neighbors.get(i).playerControl[owner.factionID] == 0)
								{
									unloadAll();
									owner.nextUnit();
									return;
								}
							}
							else if(neighbors.get(i).playerControl[owner.factionID]<neighbors.get(i).totalControl())
							{
								unloadAll();
								owner.nextUnit();
								return;
							}
						}
					}
				}
				else if(baseType == AIR)
				{
					if(location.elev == Hex.elevation.LAND && (owner.myBrain.land_beacons.isEmpty() || (! owner.myBrain.land_beacons.isEmpty() && owner.myBrain.land_beacons.contains(location))))
					{
						if(owner.myBrain.aggro>15 && owner.myBrain.defn<11)
						{
							if(location.playerControl[owner.factionID] == 0)	//aggressive team, unload units immediately
							{
								unloadAll();
								owner.nextUnit();
								return;
							}
						}
						else if(location.playerControl[owner.factionID]<location.totalControl())
						{
							unloadAll();
							owner.nextUnit();
							return;
						}
					}
				}
			}
			else if(standingOrders.get(0).command == Order.orderType.REPAIR)
			{
				// Waiting ends the turn in the city so healing can proceed; the REPAIR order stays
				// until str reaches maxStr.
				if(location.city != null && location.city.owner == owner && this.str < this.maxStr)
					waitHere(false);
			}//end repair
		}//end if we have standing orders
	}//end nextOrder;

	/**
	 * Requires an adjacent destination and at least one move; otherwise only the failure text is
	 * printed.
	 */
	public void moveToHex(Hex destination)
	{
		// The message identifies the unit by faction and its index in owner.unitList, and is sent
		// before the move is checked.
		if(owner.myGame.gameType == Game.gameMode.NETPVP && owner.screenView.viewPlayer == owner)	//send network message
		{
			String msg = "[m]" + this.factionID + "," + owner.unitList.indexOf(this) + "," + destination.x + "," + destination.y; 
			NetMessage.sendMessage(msg, owner.socket);
		}

		if(location.isAdjacent(destination) && moves>0)
		{
			// A transport picks up everything sharing its hex before leaving. loadAll can leave
			// this unit with no location.
			if(can_house[LAND] || can_house[SEA] || can_house[AIR])
				if(location.unitList.size()>1)
					loadAll();
			if(location == null)		//ship unloading
				return;

			interesting = detonates;	//each step is judged afresh
			if(! unitHold.isEmpty())	//if there are units on board, this is an interesting action
				interesting = true;

			if(this.maxSpd == 0)	//structure being built - always interesting
				interesting = true;

			ArrayList<Hex> area = destination.getNeighbors();	//trying to move around something that's suspicious
			area.add(destination);
			area.remove(location);
			for(Hex i : area)
			{
				// An 'X' in the second character is treated as unscouted, as in navigable.
				if(owner.myView[i.x][i.y].charAt(1) != 'X')
				{						
					// The number between 'u' and 'd' in the view entry is read as the occupant
					// count. A missing marker throws here.
					int occupation = Integer.parseInt(owner.myView[i.x][i.y].substring(
							owner.myView[i.x][i.y].indexOf('u')+1,owner.myView[i.x][i.y].indexOf('d')));
					if(occupation >0)
						interesting = true;		//occupied hex nearby
				}
				else		//unscouted - interesting unknowns! (could be anything)
					interesting = true;
				if(i.city != null && i.city.owner != owner)
					interesting = true;
			}

			// Animation is considered only when the view player sees the start or the end hex.
			if(owner.screenView.viewPlayer.myView[location.x][location.y].charAt(0) == 'v' || owner.screenView.viewPlayer.myView[destination.x][destination.y].charAt(0) == 'v')
			{
				boolean inView = false;
				JViewport viewport = (JViewport) owner.screenView.getParent();				
				// The view counts as on-screen only inside a band inset by 3 hexes on every side.
				// Example: hexSize 20 and a viewport 800 wide at x 100 gives x from 160 to 840.
				int viewLeft = viewport.getViewPosition().x+3*owner.screenView.hexSize;
				int viewWidth = viewport.getWidth()-6*owner.screenView.hexSize;
				int viewTop = viewport.getViewPosition().y+3*owner.screenView.hexSize;
				int viewHeight = viewport.getHeight()-6*owner.screenView.hexSize;

				if(location != null)
				{
					if(location.screenX >= viewLeft && location.screenX <= viewLeft+viewWidth && location.screenY >= viewTop && location.screenY <= viewTop + viewHeight)					
						inView = true;
					else if(owner.screenView.viewPlayer == owner)
					{
						if(!DisplaySettings.interestingOnly || interesting)
						{
							owner.screenView.centerViewOnHex(location);
							inView = true;
						}
					}
					else if(owner.screenView.viewPlayer.teamID != owner.teamID)	//can the viewplayer see this?
					{
						boolean detected = false;
						if(! revealed && (stealth || location.hasForest))
						{
							ArrayList<Hex> adjacent = location.getNeighbors();
							for(int i=0; i<adjacent.size(); i++)
							{
								for(int f=0; f<adjacent.get(i).unitList.size(); f++)
								{
									if(adjacent.get(i).unitList.get(f).owner == owner.screenView.viewPlayer && adjacent.get(i).unitList.get(f).detector)
										detected = true;
								}
							}
						}
						if(! revealed && (stealth || destination.hasForest))
						{
							ArrayList<Hex> adjacent = destination.getNeighbors();
							for(int i=0; i<adjacent.size(); i++)
							{
								for(int f=0; f<adjacent.get(i).unitList.size(); f++)
								{
									if(adjacent.get(i).unitList.get(f).owner == owner.screenView.viewPlayer && adjacent.get(i).unitList.get(f).detector)
										detected = true;
								}
							}
						}
						if(! stealth && ! location.hasForest && ! destination.hasForest)
							detected = true;

						if(detected)//if an adjacent view player unit has a detection unit - don't draw invisible unit
						{
							owner.screenView.centerViewOnHex(location);
							interesting = true;
							inView = true;
						}
					}
				}

				if(owner.screenView.viewPlayer.teamID == owner.teamID && owner.screenView.viewPlayer.factionID != owner.factionID)	//players on the same team but different factions still aren't friends
					interesting = false;

				if(inView)
					interesting = true;

				// animateMove busy-waits on this thread before the unit is moved in the lists, so
				// location is still the start hex during the animation.
				if(DisplaySettings.showAnimation && (! DisplaySettings.interestingOnly || interesting))
					animateMove(destination);	//try to animate it if so
			}//end if a view player can see start and end
			// Index 0 is the top of the stack. Many checks read unitList.get(0) as the hex's
			// occupant, so the moving unit is shown and judged first.
			location.unitList.remove(this);
			destination.unitList.add(0,this);			

			// Each step costs 1. A non-air unit pays 1 more when it still has points and, unless
			// it ignores slowing, when forest or river is at either end or when it is amphibious
			// and off its base element. Example: 3 moves into forest leaves 1; 1 move into forest
			// leaves 0, with no extra charge.
			moves --;		

			if(baseType != AIR && moves>0)//beginning turn in forest on land is fine, but lose an extra point moving amongst them
			{									
				if(! ignores_slow && (destination.hasForest || destination.hasRiver || location.hasForest || location.hasRiver || (amphibious && destination.elev.ordinal() != baseType)))
				{
					moves--;
				}
			}

			location = destination;
			screenX = location.screenX;
			screenY = location.screenY;

			owner.updateViewAround(location);

			// Moving an unbuilt structure roots it where it arrives.
			if(this.maxSpd == 0)//structure being built
				this.build();

			// bring selection to focus hex if view player moved
			if(owner.screenView.viewPlayer == owner)
				owner.screenView.setFocusHex(location);

			// Land units board the first friendly transport with room on arrival. In network games
			// this happens only on the owner's screen.
			if(baseType == LAND)// attempt to board a transport if on land
			{				
				for(int i=0; i<destination.unitList.size(); i++)
				{
					if(destination.unitList.get(i).can_house[LAND] && destination.unitList.get(i).owner == owner 
							&& destination.unitList.get(i).unitHold.size()<destination.unitList.get(i).holdCapacity 
							&& (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner))
					{
						embark(destination.unitList.get(i), false);
						break;	//quit looking after embarking
					}
				}
			}

			if(location != null)	//not dead
			{
				//take the city upon landing if applicable
				if(location.city != null)
				{
					if(location.city.owner.teamID != owner.teamID && can_capture)
					{
						owner.screenView.draggingMouse = false;	//disallow multiple city captures per sighting

						// Capturing costs an attack, and using the last one ends the turn.
						attacks--;
						location.city.changeFaction(owner, true);

						if(attacks <= 0)
						{
							moves = 0;
							endUnitTurn();
						}
					}
					else if(location.city.owner.teamID != owner.teamID && location.city.factionID != owner.myGame.neutralPlayer.factionID && detonates)
					{
						detonate(location);	//bombard and kill city units, no capture
						return;
					}
				}

				//detonate if bombing inside of an occupied territory
				if(detonates && this.location != null && this.location.unitList.size()>1 && this.location.unitList.get(1).owner.teamID != owner.teamID)
				{
					detonate(this.location);
				}				
			}//end landed

			//fuel use and refueling
			if(uses_fuel && location != null)
			{
				// Fuel drops by one per step, except for amphibious units on water or a river.
				if(! amphibious || (amphibious && (location.elev != Hex.elevation.WATER && ! location.hasRiver)))
					fuel--;

				// myNeed is baseType with anything above 1 treated as air; it selects which
				// can_refuel flag applies.
				int myNeed = 0;	//helps narrow searches to this unit's type
				if(baseType == LAND)
					myNeed = LAND;
				else if(baseType == SEA)
					myNeed = SEA;
				else
					myNeed = AIR;

				if(location.city != null && location.city.factionID == factionID && uses_fuel)
				{
					refuel();
				}

				if(! location.unitList.isEmpty())
				{
					for(int i=0; i<location.unitList.size(); i++)
					{
						if(location.unitList.get(i).can_refuel[myNeed] && location.unitList.get(i) != this)
						{							
							if(location.unitList.get(i).uses_fuel)		//refuel self from other friendlies...
							{
								// The tanker pays the missing fuel before this unit fills up.
								// Example: fuelCap 20, fuel 5, tanker fuel 10. The tanker drops to
								// -5, this unit goes to 20, then takes the deficit back and ends
								// at 15, and the tanker is destroyed.
								location.unitList.get(i).fuel-=(this.fuelCap-this.fuel);
								refuel();
								if(location.unitList.get(i).fuel<1)		//the tanker ran dry
								{
									fuel += location.unitList.get(i).fuel;
									location.unitList.get(i).explode(false);
								}
							}
							else
								refuel();
						}
					} 
				}

				if(amphibious)		//refuel units on water
				{
					if(location.elev == Hex.elevation.WATER || location.hasRiver)
						refuel();
				}
			}//end refueling

			// Running dry is checked after all refuel chances at the new hex.
			if(uses_fuel && fuel <= 0)	//out of fuel
			{
				explode(false);	//ran out before reaching base
				endUnitTurn();
				return;
			}

			if(moves == 0) //use up moves if this is ending the path!
			{
				endUnitTurn();
			}
			return;
		}

		System.out.println("FAILED TO COMPLETE MOVE OPERATION\n"+owner.name +"'s "+ this.name +" "+owner.unitList.indexOf(this)+" at "+this.location+"\n"+"failed to move to "+destination);
	}//end moveToHex

	/**
	 * Mobile units go to the bottom of their stack so others show on top. Rooted structures
	 * instead leave the awaiting queue.
	 */
	public void endUnitTurn()
	{
		//move this unit to the back of the stack
		if(! this.rooted && location != null)
			location.swapUnitsInStack(location.unitList.size()-1, location.unitList.indexOf(this), false);
		else		//structures should always be asleep
			owner.unitsAwaitingOrders.remove(this);

		if(owner.active == this)
		{
			// A transport whose route is finished and that cannot reach any drop beacon unloads
			// beside land where the team holds less than the total control.
			if(location != null && baseType == SEA && can_house[LAND] && (pathFinding.isEmpty() || (! pathFinding.isEmpty() && pathFinding.get(0).target == location)) && ! canReachDrop())	//if you can't get anywhere, dump and go on your own
			{
				ArrayList<Hex> neighbors = location.getNeighbors();
				for(int i=0; i<neighbors.size(); i++)
				{
					if(neighbors.get(i).elev == Hex.elevation.LAND && neighbors.get(i).playerControl[owner.teamID]<neighbors.get(i).totalControl())
					{
						unloadAll();
						break;
					}
				}
			}
			else if(location != null && baseType == AIR && can_house[LAND] && (pathFinding.isEmpty() || (! pathFinding.isEmpty() && pathFinding.get(0).target == location)) && ! canReachDrop())	//if you can't get anywhere, dump and go on your own
			{
				if(location.playerControl[owner.teamID]<location.totalControl())
					unloadAll();
			}

			// Sea carriers under sea automation release aircraft every turn.
			if(baseType == SEA && can_house[AIR] && owner.myBrain.autoSea)		//disembark aircraft on every turn just in case
				unloadAll();

			if(! owner.unitsAwaitingOrders.isEmpty())
				owner.nextUnit();
			else if(location == null)
				owner.active = null;
		}		
	}//end endUnitTurn

	/**
	 * auto marks selection by code (no click sound, may run the AI). reverse queues the previous
	 * unit at the front. assisting comes from callHelp and skips runAI so the helper attacks as
	 * told.
	 */
	public void activate(boolean auto, boolean reverse, boolean assisting)		//reverse flag puts the previously active unit at the front of the queue
	{
		owner.unitsAwaitingOrders.remove(this);

		// A unit standing where it can no longer go is destroyed.
		if(! this.navigable(this.location))	//dissolve units left stranded
		{
			explode(false);
			endUnitTurn();
			return;
		}

		// The previously active unit is queued again only if it still has moves and no standing
		// orders.
		if(moves>0 && owner.active != null && owner.active.moves>0 && ! owner.active.equals(this) && owner.active.location != null)
		{
			if(owner.active.standingOrders.isEmpty())	//for better automation, automatically mark units that still needed to move for after this one
			{
				if(! owner.unitsAwaitingOrders.contains(owner.active))
				{
					if(! reverse)
						owner.unitsAwaitingOrders.add(owner.active);
					else		//units awaiting reverse orders are added to the front of the queue
						owner.unitsAwaitingOrders.add(0, owner.active);
				}		
			}
		}

		owner.active = this;

		if(owner.isHuman)
			owner.screenView.setFocusHex(location);

		if(! auto && DisplaySettings.playSound)
			AudioAssets.play(AudioAssets.selectSound);	//don't make clicking sounds if AI selected this unit

		// refuel the unit if the location is its city
		if(uses_fuel)
		{
			int myNeed = 0;	//helps narrow searches to this unit's type
			if(baseType == LAND)
				myNeed = LAND;
			else if(baseType == SEA)
				myNeed = SEA;
			else
				myNeed = AIR;

			if(location.city != null && location.city.factionID == factionID && uses_fuel)
			{
				refuel();
			}

			if(! location.unitList.isEmpty())
			{
				for(int i=0; i<location.unitList.size(); i++)
				{
					if(location.unitList.get(i).can_refuel[myNeed] && location.unitList.get(i) != this)
					{							
						if(location.unitList.get(i).uses_fuel)		//refuel self from other friendlies...
						{
							location.unitList.get(i).fuel-=(this.fuelCap-this.fuel);
							refuel();
							if(location.unitList.get(i).fuel<1)		//the tanker ran dry
							{
								fuel += location.unitList.get(i).fuel;
								location.unitList.get(i).explode(false);
							}
						}
						else
							refuel();
					}
				} 
			}
		}

		if(! rooted)
			location.swapUnitsInStack(0, location.unitList.indexOf(this),false);		//move unit to first position in hex
		else		//if rooted, check for bombardable unit before waking up
		{
			// Rooted structures wake with shots only when an attackable enemy is detected.
			if(! detectsAttackableEnemy())
			{
				moves = 0;
			}
			else
				moves = attacks;
		}

		// take the city upon landing if applicable
		if(location != null && location.city != null)
		{
			if(location.city.factionID != factionID && can_capture)
			{
				owner.screenView.draggingMouse = false;	//disallow multiple city captures per sighting

				location.city.changeFaction(owner, true);
				attacks--;
				if(attacks <= 0)
				{
					moves = 0;
					endUnitTurn();
				}
			}
			else if(location.city.factionID != factionID && location.city.factionID != owner.myGame.neutralPlayer.factionID && detonates)
			{
				detonate(location);	//bombard and kill city units, no capture
				return;
			}
		}//end take city

		if(auto && owner.isHuman)	//focus on hex automatically if accessing buttons
		{
			if(owner.screenView.viewPlayer == owner)// bring selection to focus hex if view player
			{
				owner.screenView.setFocusHex(location);

				if (owner.myGame.cityScreen == null ||
						(owner.myGame.cityScreen != null && ! owner.myGame.cityScreen.isVisible()))
				{
					JViewport viewport = (JViewport) owner.screenView.getParent();	
					int viewLeft = viewport.getViewPosition().x+3*owner.screenView.hexSize;
					int viewWidth = viewport.getWidth()-6*owner.screenView.hexSize;
					int viewTop = viewport.getViewPosition().y+3*owner.screenView.hexSize;
					int viewHeight = viewport.getHeight()-6*owner.screenView.hexSize;

					if(location != null && (location.screenX<viewLeft || location.screenX>viewLeft+viewWidth || location.screenY<viewTop || location.screenY>(viewTop+viewHeight)))
						owner.screenView.centerViewOnHex(location);
				}
			}

			if(location != null && ! assisting && (maxSpd != 0 || rooted) && ((owner.myBrain.autoBombers && detonates) || (owner.myBrain.autoXports && can_house[LAND]) || (owner.myBrain.autoLand && baseType == LAND) || (owner.myBrain.autoSea && baseType == SEA) || (owner.myBrain.autoAir && baseType == AIR && ! detonates)))
				this.runAI();
		}
	}//end activate

	@Override
	public String toString()
	{
		String text = "";

		text += name;
		text += " S"+str;
		text += " M"+moves;
		text += " A"+attacks;
		if(this.uses_fuel)
			text += " F"+fuel;
		if(! standingOrders.isEmpty())
			text += (" ("+standingOrders.get(0).getCode()+")");
		return text;
	}//end toString

	public String verboseString()
	{
		String text = "";
		text += "Strength: "+str +"/"+this.maxStr;
		text += "\nMoves left: "+moves+"/"+maxSpd;
		text += "\nAttacks left: "+attacks+"/"+maxAtks;
		text += "\nAttack Power: "+power;
		if(this.uses_fuel)
			text += "\nFuel left: "+fuel+"/"+fuelCap;
		if(this.holdCapacity>0)
			text += "\nUnits aboard: "+unitHold.size();
		if(this.detonates)
			text += "\nBlast Radius: "+radius;		
		text += "\nOrders: ";			//current active order (if applicable)
		if(standingOrders.isEmpty())
		{
			if(pathFinding.isEmpty())
				text += "Standing By";
			else
				text += "Moving";
		}
		else if(standingOrders.get(0).command == Order.orderType.SLEEP)
			text += "Asleep";
		else if(standingOrders.get(0).command == Order.orderType.EXPLORE)
			text += "Exploring";
		else if(standingOrders.get(0).command == Order.orderType.REFUEL)
			text += "Refueling";
		else if(standingOrders.get(0).command == Order.orderType.PATROL)
			text += "Patrolling";
		else if(standingOrders.get(0).command == Order.orderType.ATTACK)
			text += "Aggressive";
		else if(standingOrders.get(0).command == Order.orderType.GARRISON)
			text += "Guarding";
		else if(standingOrders.get(0).command == Order.orderType.EMBARK)
			text += "Boarding";
		else if(standingOrders.get(0).command == Order.orderType.PICKUP)
			text += "Loading";
		else if(standingOrders.get(0).command == Order.orderType.DROPOFF)
			text += "Transporting";
		else if(standingOrders.get(0).command == Order.orderType.SKIP)
			text += "Waiting...";
			
		return text;
	}//end verboseString

	//returns true if this unit can demo or move into the target, false otherwise
	public boolean navigable(Hex target)
	{
		if(target == null)		//make null pointer impossible to happen
			return false;

		// A rooted unit may only stay put. An unbuilt structure cannot go onto another base's
		// structure, nor onto a river unless it can traverse sea.
		if(rooted && target != location)//whoa, there.
			return false;

		//dissolve structure if in enemy territory
		else if(maxSpd == 0 && ((target.structure != null &&target.structure.base != base) || (target.hasRiver && ! traversable[SEA])))
			return false;

		//dummy markers left behind all over the map can go everywhere!
		else if(owner.myView[target.x][target.y].charAt(1) == 'X' && ! owner.myGame.editMode)
			return true;

		//only treat as a dummy map marker if not in edit mode
		else if(!owner.myGame.editMode && owner.myView[target.x][target.y].charAt(0) == 'n' && traversable[target.elev.ordinal()])
			return true;

		else if(can_house[LAND] && (target.city == null || (target.city != null && target.city.owner != owner)))
		{
			//prefer to deposit to a unit already in transit
			for(int i=0; i<target.unitList.size(); i++)
			{
				// A land-carrying transport prefers a friendly carrier of another kind with room.
				// It is blocked by a friendly transport of its own kind.
				if(target.unitList.get(i).owner == owner && target.unitList.get(i).can_house[baseType] 
						&& target.unitList.get(i).getBaseType() != baseType && target.unitList.get(i).unitHold.size()<target.unitList.get(i).holdCapacity)
					return true;
				else if(target.unitList.get(i) != this && target.unitList.get(i).owner.teamID == owner.teamID && target.unitList.get(i).can_house[LAND] && target.unitList.get(i).getBaseType() == baseType)
					return false;		//prevent unloading on top of another transport
			}

			//if no units are waiting for passengers, just can't unload on enemy city, that's all.
			boolean detected = false;
			if(owner.myView[target.x][target.y].charAt(0) == 'v' && ! target.unitList.isEmpty())
			{
				if(target.unitList.get(0).owner.teamID != owner.teamID)
				{
					for(int u=0; u<target.unitList.size(); u++)//check whether stealthed or forested units here can be detected
					{
						// Hidden units (stealth, or ground units in forest) that are not revealed
						// and not mid-animation count as seen only next to one of this owner's
						// detectors. The neutral player sees everything.
						if(! target.unitList.get(u).revealed && (target.unitList.get(u).stealth || (target.hasForest && target.unitList.get(u).getBaseType()==LAND)) && target.unitList.get(u).animationFrame == -1)
						{
							ArrayList<Hex> adjacent = target.getNeighbors();
							for(int i=0; i<adjacent.size(); i++)
							{
								for(int j=0; j<adjacent.get(i).unitList.size(); j++)
								{
									if(adjacent.get(i).unitList.get(j).owner == owner && adjacent.get(i).unitList.get(j).detector)
										detected = true;
								}
							}
						}
						else	//non-stealthed or already revealed units are detected
							detected = true;
					}
					if(owner == owner.myGame.neutralPlayer)
						detected = true;
				}
				else	//on your own team
					detected = true;

				if(detected)	//if stealthed enemy entrenched in this hex, prevent their victim from landing into the lion's mouth
				{
					for(int i=0; i<target.unitList.size(); i++)
					{
						// Landing is refused next to a seen enemy that this unit cannot attack,
						// when it has no strength, or when its attack minus their defense is below
						// -16. Example: attack 4 against defense 22 gives -18, which is refused.
						if(target.unitList.get(i).owner.teamID != owner.teamID && (! can_attack[target.unitList.get(i).getBaseType()] 
								|| str<=0 || (base_attack[0][target.unitList.get(i).getBaseType()] - target.unitList.get(i).base_defense[0][baseType]<-16)))
							return false;
					}			
				}
			}
		}//end house land

		if(can_house[SEA] && (target.city == null || (target.city != null && target.city.owner != owner)))
		{
			//prefer to deposit to a unit already in transit
			for(int i=0; i<target.unitList.size(); i++)
			{
				if(target.unitList.get(i).owner == owner && target.unitList.get(i).can_house[baseType] 
						&& target.unitList.get(i).getBaseType() != baseType && target.unitList.get(i).unitHold.size()<target.unitList.get(i).holdCapacity)
					return true;
			}

			for(int i=0; i<target.unitList.size(); i++)
			{
				if(target.unitList.get(i) != this && target.unitList.get(i).owner.teamID == owner.teamID && target.unitList.get(i).can_house[SEA] && target.unitList.get(i).getBaseType() == baseType)
					return false;		//prevent unloading on top of another transport
			}
		}//end house sea

		if(can_house[AIR] && (target.city == null || (target.city != null && target.city.owner != owner)))
		{
			//always prefer to dump on a unit already in transit
			for(int i=0; i<target.unitList.size(); i++)
				if(target.unitList.get(i).owner == owner && target.unitList.get(i).can_house[baseType] 
						&& target.unitList.get(i).getBaseType() != baseType && target.unitList.get(i).unitHold.size()<target.unitList.get(i).holdCapacity)
					return true;
			for(int i=0; i<target.unitList.size(); i++)
				if(target.unitList.get(i) != this && target.unitList.get(i).owner.teamID == owner.teamID && target.unitList.get(i).can_house[AIR] && target.unitList.get(i).getBaseType() == baseType)
					return false;		
		}//end house air

		//sea units
		if(getBaseType(target) == SEA)
		{
			// Applies to units that are sea units at the target, including amphibious units on
			// water.
			boolean detected = false;
			if(owner.myView[target.x][target.y].charAt(0) == 'v' && ! target.unitList.isEmpty())//check for detection of stealthed or hidden units
			{
				if(target.unitList.get(0).owner.teamID != owner.teamID)
				{
					for(int u=0; u<target.unitList.size(); u++)
					{
						if(! target.unitList.get(u).revealed && (target.unitList.get(u).stealth || (target.hasForest && target.unitList.get(u).getBaseType() == LAND)) && target.unitList.get(u).animationFrame == -1)
						{
							ArrayList<Hex> adjacent = target.getNeighbors();
							for(int i=0; i<adjacent.size(); i++)
							{
								for(int j=0; j<adjacent.get(i).unitList.size(); j++)
								{
									if(adjacent.get(i).unitList.get(j).owner == owner && adjacent.get(i).unitList.get(j).detector)
										detected = true;
								}
							}
						}
						else	//non-stealthed or already revealed units are detected
							detected = true;
					}
					if(owner == owner.myGame.neutralPlayer)
						detected = true;
				}
				else	//on your own team
					detected = true;

				if(detected)	//if stealthed enemy entrenched in this hex, prevent their victim from landing into the lion's mouth
				{
					for(int i=0; i<target.unitList.size(); i++)
					{						
						if(target.unitList.get(i).owner.teamID != owner.teamID && ! can_attack[target.unitList.get(i).getBaseType()])
							return false;
						if(target.unitList.get(i).owner.teamID == owner.teamID && target.unitList.get(i).owner != owner)
							return false;					
					}			
				}
			}			
			// Never enter a hex holding an allied player's unit. Outside cities, do not stack
			// visible friendly sea units unless this unit is a carrier they cannot house.
			for(int i=0; i<target.unitList.size(); i++)
			{
				//if you can see the unit there and it is already owned by you, pick another spot, but you can always move onto and into a city
				//never attempt to move onto an allied player's unit
				if(((owner.myView[target.x][target.y].charAt(0) == 'v' || owner.myGame.editMode) && target.unitList.get(i).getBaseType() == SEA && (! target.unitList.get(i).can_house[baseType] || (target.unitList.get(i).can_house[baseType] && can_house[baseType]))
						&& target.unitList.get(i).owner.teamID == owner.teamID && target.unitList.get(i) != this && (target.city == null)) 
						|| (owner.teamID == target.unitList.get(i).owner.teamID && owner != target.unitList.get(i).owner))
					return false;
			}
			// A sea unit may also enter a river, a city it can take or bomb, or a hex with a
			// transport that has room.
			if(traversable[target.elev.ordinal()])
			{
				return true;
			}			
			else if(target.city != null)
			{				
				if(target.city.owner != owner && !can_capture && !detonates)
					return false;				
				else
					return true;
			}	
			else if(target.hasRiver)
				return true;

			else
			{
				for(int i=0; i<target.unitList.size(); i++)
				{
					if(target.unitList.get(i).can_house[baseType] && target.unitList.get(i).unitHold.size()<target.unitList.get(i).holdCapacity)
						return true;//a transport with space is here
				}
				return false;
			}
		}//end sea unit movement

		else if(detonates && target.city != null && target.city.owner.teamID != owner.teamID)
			return true;

		else if(traversable[target.elev.ordinal()])			
		{
			// Even on its own element, a unit avoids a seen enemy it cannot attack and any allied
			// player's unit.
			if(owner.myView[target.x][target.y].charAt(0) == 'v')
			{				
				boolean detected = false;
				if(owner.myView[target.x][target.y].charAt(0) == 'v' && ! target.unitList.isEmpty())
				{
					if(target.unitList.get(0).owner.teamID != owner.teamID)
					{
						for(int u=0; u<target.unitList.size(); u++)
						{
							if(! target.unitList.get(u).revealed && (target.unitList.get(u).stealth || (target.hasForest && target.unitList.get(u).getBaseType() == LAND)) && target.unitList.get(u).animationFrame == -1)
							{
								ArrayList<Hex> adjacent = target.getNeighbors();
								for(int i=0; i<adjacent.size(); i++)
								{
									for(int j=0; j<adjacent.get(i).unitList.size(); j++)
									{
										if(adjacent.get(i).unitList.get(j).owner == owner && adjacent.get(i).unitList.get(j).detector)
											detected = true;
									}
								}
							}
							else	//non-stealthed or already revealed units are detected
								detected = true;
						}
						if(owner == owner.myGame.neutralPlayer)
							detected = true;
					}
					else	//on your own team
						detected = true;

					if(detected)	//if stealthed enemy entrenched in this hex, prevent their victim from landing into the lion's mouth
					{
						for(int i=0; i<target.unitList.size(); i++)
						{
							if(target.unitList.get(i).owner.teamID != owner.teamID && ! can_attack[target.unitList.get(i).getBaseType()])
								return false;
							if(target.unitList.get(i).owner.teamID == owner.teamID && target.unitList.get(i).owner != owner)
								return false;				
						}			
						return true;		//if these units can attack this enemy, or own units are on this hex, they can move here
					}
				}				
			}
			return true;
		}//units other than air and transports cannot set foot on the water or another player's territory
		else if(! detonates)
		{	
			// Off its element, a mobile non-bomber may only board a friendly transport with room
			// that cannot itself cross this unit's element.
			if(! target.unitList.isEmpty() && maxSpd>0 && target.unitList.get(0).owner == owner)	//only allow moving onto a friendly transport with space
			{				
				for(int i=0; i<target.unitList.size(); i++)
				{				
					if(target.unitList.get(i).can_house[baseType] && ! target.unitList.get(i).traversable[baseType] && target.unitList.get(i).unitHold.size()<target.unitList.get(i).holdCapacity)
						return true;
				}
				return false;	//you found no dropoff points
			}
			else
				return false;
		}
		else
		{
			if(owner.myView[target.x][target.y].charAt(0) == 'v')
			{				
				boolean detected = false;
				if(owner.myView[target.x][target.y].charAt(0) == 'v' && ! target.unitList.isEmpty())
				{
					if(target.unitList.get(0).owner.teamID != owner.teamID)
					{
						for(int u=0; u<target.unitList.size(); u++)
						{
							if(! target.unitList.get(u).revealed && (target.unitList.get(u).stealth || (target.hasForest && target.unitList.get(u).getBaseType() == LAND)) && target.unitList.get(u).animationFrame == -1)
							{
								ArrayList<Hex> adjacent = target.getNeighbors();
								for(int i=0; i<adjacent.size(); i++)
								{
									for(int j=0; j<adjacent.get(i).unitList.size(); j++)
									{
										if(adjacent.get(i).unitList.get(j).owner == owner && adjacent.get(i).unitList.get(j).detector)
											detected = true;
									}
								}
							}
							else	//non-stealthed or already revealed units are detected
								detected = true;
						}
						if(owner == owner.myGame.neutralPlayer)
							detected = true;
					}
					else	//on your own team
						detected = true;

					if(detected)	//bombers may only go where there is a worthy target
					{
						for(int i=0; i<target.unitList.size(); i++)
						{
							// A bomber off its element goes only where it sees a target: an enemy
							// of another element it can attack, most sea units, a land unit in its
							// own city, or any transport.
							if((target.unitList.get(i).owner.teamID != owner.teamID && can_attack[target.unitList.get(i).getBaseType()] && target.unitList.get(i).getBaseType() != baseType) || (target.unitList.get(i).getBaseType() == SEA && (! target.unitList.get(i).rooted || (target.unitList.get(i).rooted && ! target.unitList.get(i).can_attack[SEA]))) || (target.unitList.get(i).getBaseType() == LAND && target.city != null && target.city.owner == target.unitList.get(i).owner) || (target.unitList.get(i).can_house[LAND] || target.unitList.get(i).can_house[AIR] || target.unitList.get(i).can_house[SEA]))
								return true;

							if(target.unitList.get(i).owner.teamID == owner.teamID && target.unitList.get(i).owner != owner)
								return false;				
						}			
						return false;
					}
				}				
			}
			return false;
		}

		//note: false default. Any test against this target will need to explicitly return if the unit can go inside it
	}//end navigable

	/**
	 * Also destroys cargo, and any ground units sharing a water hex with a sinking land transport.
	 * The owner is defeated when no cities and no capturing units remain.
	 */
	public void explode(boolean net)	//destroys this unit and anything it carries
	{
		// The message is sent before the unit leaves owner.unitList, because it carries the unit's
		// index there. After removal indexOf would return -1. Calls made with net true (cargo,
		// blast victims, sunk passengers) send nothing.
		if(! net && owner.myGame.gameType == Game.gameMode.NETPVP && owner.unitList.indexOf(this) != -1)//send network message
		{		
			String msg = "[x]" + this.factionID + "," + owner.unitList.indexOf(this); 
			NetMessage.sendMessage(msg, owner.socket);
		}

		owner.myBrain.defUp();

		// The death animation runs while the unit is still on its hex, since it reorders that
		// stack.
		if(location != null && owner.screenView.viewPlayer.myView[location.x][location.y].charAt(0) == 'v' && DisplaySettings.showAnimation && owner.screenView.viewPlayer.myView[location.x][location.y].charAt(0) == 'v')
			this.animateDeath();

		if(owner.active == this)
		{
			owner.screenView.deselect();	//if viewplayer is ever in control
			endUnitTurn();
		}

		if(location != null)
		{
			if(owner.screenView.viewPlayer.myView[location.x][location.y].charAt(0) == 'v')
			{
				if(owner != owner.myGame.neutralPlayer)
					owner.screenView.addMessage(new MessageEvent(this,owner.name+"'s " + this.name +" was destroyed!", MessageEvent.msgType.DEATH), false);
				else
					owner.screenView.addMessage(new MessageEvent(this,"Feral " + this.name +" was destroyed!", MessageEvent.msgType.DEATH), false);
			}
		}

		owner.unitList.remove(this);
		owner.structList.remove(this);

		// Cleared while location is still set.
		if(rooted)
			this.location.structure = null;

		// The loop runs backwards with a bound check because each explode removes units from this
		// list.
		if(location != null && can_house[LAND] && location.elev == Hex.elevation.WATER)//sink all ground units on your stack
			for(int i=location.unitList.size()-1; i>=0; i--)
				if(i<=location.unitList.size()-1 && ! location.unitList.get(i).traversable[SEA] && location.unitList.get(i) != this)
					location.unitList.get(i).explode(true);

		if(location != null)
			location.unitList.remove(this);		

		// A null location is the "dead or aboard" marker that almost every method checks before
		// touching the map.
		location = null;
		owner.unitsAwaitingOrders.remove(this);
		owner.myBrain.transports.remove(this);
		owner.myBrain.forPickup.remove(this);

		if(! unitHold.isEmpty())	//blow up units still on your transportation
		{
			for(int i=unitHold.size()-1; i >=0; i--)
				unitHold.get(i).explode(true);
		}

		owner.checkDefeat();
	}//end explode

	public void addKill()		//promotes when kills reach a threshold
	{
		if(maxSpd == 0)
			return;

		kills++;	
		// Promotion needs 3+rank kills. Rank 0 needs 3 and rank 1 needs 4. Structures never count
		// kills. promote() changes nothing past rank 3.
		if(location != null && kills%(3+rank) == 0)
		{
			this.promote();
			kills = 0;
		}	
	}

	public boolean embark(CustomUnit destination, boolean fromLoadAll)
	{
		if(maxSpd > 0 && ! rooted)
		{
			// A unit with standing orders boards a transport on land only while EMBARK is current.
			if(! standingOrders.isEmpty() && destination.location.elev == Hex.elevation.LAND && standingOrders.get(0).command != Order.orderType.EMBARK)
				return false;
			else if(((destination.can_house[LAND] && baseType == LAND && ((! can_house[LAND]) || (destination.baseType != baseType))) ||
					(destination.can_house[AIR] && baseType == AIR && ((! can_house[AIR]) || (destination.baseType != baseType))) ||
					(destination.can_house[SEA] && baseType == SEA && ((! can_house[SEA]) || (destination.baseType != baseType))))
					&& destination.unitHold.size()<destination.holdCapacity)
			{
				owner.myBrain.forPickup.remove(this);
				// The unit leaves the map before joining the hold; a null location marks it as
				// aboard.
				if(location != null)
					location.unitList.remove(this);
				location = null;				

				if(! destination.unitHold.contains(this))
					destination.unitHold.add(this);

				if(! standingOrders.isEmpty() && standingOrders.get(0).command == Order.orderType.EMBARK)
				{
					standingOrders.remove(0);
				}
				pathFinding.clear();		//dump current orders

				if(uses_fuel)
					refuel();		//recharge as you are boarding
				owner.unitsAwaitingOrders.remove(this);

				if(owner.myGame.gameType == Game.gameMode.NETPVP && owner == owner.screenView.viewPlayer)//send network message
				{	
					String msg = "[b]" + this.factionID + "," + owner.unitList.indexOf(this) + "," + owner.unitList.indexOf(destination); 
					NetMessage.sendMessage(msg, owner.socket);
				}

				// From loadAll the transport is not activated, so it does not steal control during
				// its own loading loop.
				if(destination.moves>0 && ! fromLoadAll)
					destination.activate(true, false, false);
				else
					owner.nextUnit();

				if(owner.active != null && owner.active.location == null)	//active unit is aboard or dead
					owner.screenView.deselect();
				return true;
			}
			return false;
		}//end if you are in charge of a unit with movement points that you can move
		else
			return false;
	}

	//turn over moves for later, put at end of unitsAwaitingOrders
	public void delay()
	{
		if(moves>0 && standingOrders.isEmpty() && pathFinding.isEmpty())
			owner.unitsAwaitingOrders.add(owner.active);
	}

	public void unloadAll()
	{
		if(owner.myGame.gameType == Game.gameMode.NETPVP && owner.screenView.viewPlayer == owner)	//send network message
		{		
			String msg = "[l]" + this.factionID + "," + owner.unitList.indexOf(this); 
			NetMessage.sendMessage(msg, owner.socket);
		}

		// Backwards, with a size check, because activating an exiting unit can change the hold.
		for(int j = unitHold.size()-1; j >= 0; j--)
		{		
			if(j < unitHold.size())
			{
				CustomUnit exiting = unitHold.get(j);
				boolean canExit = false;
				// Cargo leaves a ship if any neighbor is open to it. It is placed on the ship's
				// own hex at the top of the stack.
				if(baseType == SEA)
				{
					ArrayList<Hex> neighbors = location.getNeighbors();
					for(int i=0; i<neighbors.size(); i++)
					{
						if(exiting.navigable(neighbors.get(i)) && exiting.moves>0)
							canExit = true;
					}
				}
				else if(exiting.navigable(location) && exiting.moves>0)
					canExit = true;

				if(canExit)
				{					
					exiting.location = location;
					exiting.screenX = location.screenX;
					exiting.screenY = location.screenY;
					location.unitList.add(0,exiting);
					exiting.wake();
					unitHold.remove(exiting);					
					// The last unit or two unloaded become active.
					if(unitHold.size()<=1)
						exiting.activate(true, false, false);		//disembarking unit should be active
				}
			}
		}

		if(unitHold.isEmpty())
			if(! standingOrders.isEmpty() && standingOrders.get(0).command == Order.orderType.DROPOFF)	//get back to work
				this.addNewOrder(null, Order.orderType.PICKUP);
	}

	public void loadAll()
	{		
		// In network games loading runs only on the owner's screen.
		if(owner.myGame.gameType == Game.gameMode.NETPVP && owner.screenView.viewPlayer != owner)
			return;

		for(int i=location.unitList.size()-1; i>=0; i--)	//put units into transport
		{
			if(can_house[LAND] || can_house[SEA] || can_house[AIR])
			{
				if(unitHold.size()<holdCapacity && i<location.unitList.size())
				{
					location.unitList.get(i).embark(this, true);
				}
			}
		}
		if(location == null)
		{
			return;
		}
		// Units still here that cannot stay on this hex are destroyed; the loop stops if this unit
		// dies.
		if(! location.unitList.isEmpty())	//dissolve units left behind that can't stay here
		{
			for(int i=location.unitList.size()-1; i >= 0 && location != null; i--)
			{
				if(! location.unitList.get(i).navigable(this.location))
					location.unitList.get(i).explode(false);
			}	
		}
	}

	//having decided to not move, set all movement to zero - not to be used after waking
	public void waitHere(boolean net)
	{
		// Sent before any checks, including for units already aboard.
		if(! net && owner.myGame.gameType == Game.gameMode.NETPVP)//send network message
		{		
			String msg = "[w]" + this.factionID + "," + owner.unitList.indexOf(this); 
			NetMessage.sendMessage(msg, owner.socket);
		}

		boolean boarded = false;
		if(location == null)
			return;

		// Waiting burns one fuel unless amphibious on water; it is refilled in an own-faction
		// city.
		if(uses_fuel && (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner))
		{
			if(! amphibious || (amphibious && (location.elev != Hex.elevation.WATER && ! location.hasRiver)))
			{
				fuel--;
				if(location.city != null && location.city.factionID == factionID)
				{
					refuel();
				}
			}
		}

		if(baseType == LAND && (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner))// attempt to board if on land
		{				
			for(int i=0; i<location.unitList.size(); i++)
			{
				if(location.unitList.get(i).can_house[LAND] && location.unitList.get(i).unitHold.size()<location.unitList.get(i).holdCapacity 
						&& location.unitList.get(i) != this)	//don't board self
				{
					boarded = embark(location.unitList.get(i),false);
					break;	//we have found transport - cancel search	
				}				
			}
		}

		if(baseType == AIR && (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner))// attempt to board if in the air
		{				
			for(int i=0; i<location.unitList.size(); i++)
			{
				if(location.unitList.get(i).can_house[AIR] && location.unitList.get(i).unitHold.size()<location.unitList.get(i).holdCapacity)
				{
					boarded = embark(location.unitList.get(i),false);
					break;	//we have found transport - cancel search	
				}				
			}
		}

		if(baseType == SEA && (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner))// attempt to board if at sea
		{				
			for(int i=0; i<location.unitList.size(); i++)
			{
				if(location.unitList.get(i).can_house[SEA] && location.unitList.get(i).unitHold.size()<location.unitList.get(i).holdCapacity)
				{
					boarded = embark(location.unitList.get(i),false);
					break;	//we have found transport - cancel search	
				}				
			}
		}

		if(uses_fuel && fuel <= 0)	//out of fuel
		{
			endUnitTurn();
			explode(false);	//ran out before reaching base
			return;
		}

		// Moves are kept only after boarding or when replaying a network wait.
		if(! boarded)
			if(! net)
				moves = 0;		//cannot board a unit
		endUnitTurn();
	}//wait here

	public void sleep()
	{
		owner.unitsAwaitingOrders.remove(this);
		addNewOrder(null, Order.orderType.SLEEP);
		endUnitTurn();
	}

	public void wake()
	{
		//add unit to the front of the order list so that it may be interrupted for other woken units
		//unit should not appear twice on this list
		if(! owner.unitsAwaitingOrders.contains(this))
			owner.unitsAwaitingOrders.add(0, this);
		else
		{
			owner.unitsAwaitingOrders.remove(this);
			owner.unitsAwaitingOrders.add(0, this);
		}

		// Only a SLEEP at the front is removed; the next standing order is then re-issued.
		if(! standingOrders.isEmpty() && standingOrders.get(0).command == Order.orderType.SLEEP)
		{
			standingOrders.remove(0);		//if we were asleep by choice, reactivation should clear out that order
			if(! standingOrders.isEmpty())
				addNewOrder(null, standingOrders.get(0).command);		//if there are other things left to do, process them
		}
	}

	public void takeHit(int damage, CustomUnit opponent, boolean net)
	{
		opponent.checkFlip(location);//face the target
		if(! rooted || maxAtks != 0)	//structures that can't fight don't turn
			this.checkFlip(opponent.location);//face the attacker
		// Damage is applied and sent before the miss check; a miss is damage 0 and changes
		// nothing.
		str -= damage;

		//send network message
		if(! net && owner.myGame.gameType == Game.gameMode.NETPVP)
		{		
			String msg = "[d]" + this.factionID + "," + owner.unitList.indexOf(this) + "," + opponent.owner.unitList.indexOf(opponent) + "," + damage; 
			NetMessage.sendMessage(msg, owner.socket);			
		}

		// Only ranged misses animate.
		if(damage == 0)//miss
		{
			if(! opponent.location.isAdjacent(this.location) || opponent.range_only)			//animate ranged misses
			{
				if(DisplaySettings.showAnimation && 
						(owner.screenView.viewPlayer.myView[opponent.location.x][opponent.location.y].charAt(0) == 'v' ||
								owner.screenView.viewPlayer.myView[location.x][location.y].charAt(0) == 'v'))				
					opponent.animateFiring();
			}
			return;
		}

		// A hit puts the unit on top of its stack. Rooted units restart their days-since-attack
		// count.
		if(! rooted)
			location.swapUnitsInStack(0, location.unitList.indexOf(this), false);
		else		//reset this counter for rooted units
			daysSinceAttack = 0;

		if(DisplaySettings.showAnimation && 
				(owner.screenView.viewPlayer.myView[opponent.location.x][opponent.location.y].charAt(0) == 'v' ||
						owner.screenView.viewPlayer.myView[location.x][location.y].charAt(0) == 'v'))		
		{
			opponent.animateFiring();
			animateDamage(opponent.dmgType, opponent.orient);
		}

		if(str<=0)
		{
			str = 0;
			// explode(true) sends no separate message; other clients replay the kill from the
			// damage message. Kills are credited only locally.
			explode(true);
			if(! net)
				opponent.addKill();		//network hits don't count this kill
		}
	}//end taking a hit

	public void heal()
	{		
		// str 0 resets the icon to the unit's own frame.
		if(str == 0)
			icon = new ImageIcon(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage()).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE));

		if(str<maxStr)
			str ++;

		//a bonus-enhanced repair center heals more often
		if(location.city != null && location.city.owner == owner && location.city.repBonus > 0)
		{
			// Extra healing happens on days divisible by 7-repBonus. For example, repBonus 2 gives
			// every 5th day. repBonus must stay below 7; at 7 the modulus is zero and throws.
			int healInterval = 7-location.city.repBonus;
			if(owner.myGame.days % healInterval == 0)
			{
				if(str<maxStr)
				{
					str++;
				}
			}
		}

		if(DisplaySettings.showAnimation && owner.screenView.viewPlayer.myView[location.x][location.y].charAt(0) == 'v')
		{			
			JViewport viewport = (JViewport) owner.screenView.getParent();				
			int viewLeft = viewport.getViewPosition().x+3*owner.screenView.hexSize;
			int viewWidth = viewport.getWidth()-6*owner.screenView.hexSize;
			int viewTop = viewport.getViewPosition().y+3*owner.screenView.hexSize;
			int viewHeight = viewport.getHeight()-6*owner.screenView.hexSize;

			if(location != null)
			{
				if(location.screenX >= viewLeft && location.screenX <= viewLeft+viewWidth && location.screenY >= viewTop && location.screenY <= viewTop + viewHeight)					
					this.animateHealing();
				else if(owner == owner.screenView.viewPlayer)
				{
					owner.screenView.centerViewOnHex(location);
					this.animateHealing();
				}
			}
		}//end Animation
	}//end heal

	public void build()
	{
		// Rooting reloads combat, stealth and detection from buildFaction's type data and
		// amphibious from factionID.
		rooted = true;
		for(int i=0; i<3; i++)
		{
			this.can_bombard[i] = DataAssets.unitTypes[buildFaction][type_index].can_bombard[i];
			this.can_attack[i] = DataAssets.unitTypes[buildFaction][type_index].can_attack[i];
		}
		this.stealth = DataAssets.unitTypes[buildFaction][type_index].stealth;
		this.detector = DataAssets.unitTypes[buildFaction][type_index].detector;
		this.amphibious = DataAssets.unitTypes[factionID][type_index].amphibious;		

		// A built structure lives in location.structure, not in the hex stack.
		location.unitList.remove(this);

		// The old structure is dropped from this owner's lists.
		if(location.structure != null)	//clear old structure
		{
			owner.unitList.remove(location.structure);
			owner.structList.remove(location.structure);
			owner.unitsAwaitingOrders.remove(location.structure);
			location.structure = null;
		}
		
		location.hasForest = false;

		owner.structList.add(this);
		location.structure = this;

		if(DisplaySettings.showAnimation && owner.screenView.viewPlayer.myView[location.x][location.y].charAt(0) == 'v')
		{	
			this.animateBuilding();
		}
		else
			icon = new ImageIcon(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage()).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE));
	}//end build

	//blast everything in range
	public void detonate(Hex target)
	{
		owner.screenView.addMessage(new MessageEvent(this,owner.name+" detonated a "+this.name+"!", MessageEvent.msgType.NUKE), false);

		ArrayList<Hex> destroyed = new ArrayList<Hex>();
		destroyed.add(target);
		// Each pass grows the area by one ring. i starts at the old size and counts down, so hexes
		// added during a pass are not expanded until the next pass. Radius 0 hits only the target;
		// radius 2 reaches up to 1+6+12 = 19 hexes.
		for(int rad = radius; rad>0; rad--)
		{
			for(int i=destroyed.size()-1; i>=0; i--)
			{
				ArrayList<Hex> nextLayer = destroyed.get(i).getNeighbors();
				for(int j=nextLayer.size()-1; j>=0; j--)
				{
					if(! destroyed.contains(nextLayer.get(j)))
						destroyed.add(nextLayer.get(j));
				}
			}
		}

		// epicenter keeps the hex for the view update after location is cleared.
		Hex epicenter = location;		
		location.unitList.remove(this);
		owner.updateView(location);

		if(DisplaySettings.showAnimation)
			owner.screenView.animateDetonation(location, radius);

		// location is cleared, and this unit is already off the stack, before the blast, so the
		// bomber is not among its own victims.
		location = null;
		for(int j=destroyed.size()-1; j>=0; j--)
		{
			Hex hex = destroyed.get(j);
			// Each hex's occupants are destroyed here, one after another, before its city changes
			// hands, so the game goes on from a settled map.
			if(hex.structure != null)
				hex.structure.explode(true);
			for(int i=hex.unitList.size()-1; i>=0; i--)
				hex.unitList.get(i).explode(true);

			// Every city in the area goes to the neutral player.
			if(destroyed.get(j).city != null)
			{
				destroyed.get(j).city.changeFaction(owner.myGame.neutralPlayer, true);			
			}
		}

		owner.updateView(epicenter);

		this.endUnitTurn();
	}//end detonate

	@Override
	public boolean isCity()
	{
		return false;
	}

	public void clearMoveOrders()
	{	
		pathFinding.clear();
	}

	//recharge fuel for this unit
	public void refuel()
	{
		fuel = fuelCap;
		
		// City bonus fuel can exceed the cap. Example: fuelCap 20 with fuelBonus 2 gives 32.
		if(location != null && location.city != null && location.city.owner == owner && location.city.fuelBonus > 0)	//bonus fueling
			fuel += (6*location.city.fuelBonus);
		
		// A finished refuel completes its order and resumes exploring. With no orders in an air
		// relay city, the unit is sent on to airDest.
		if(! standingOrders.isEmpty())
		{
			if(standingOrders.get(0).command == Order.orderType.REFUEL)
			{
				standingOrders.remove(0);
				if(! standingOrders.isEmpty())					
					if(standingOrders.get(0).command == Order.orderType.EXPLORE)
					{
						addNewOrder(null, Order.orderType.EXPLORE);		//resume exploring immediately
					}
			}
		}
		else if(location != null && location.city != null && location.city.airRelay)
		{
			Order.processOrder(this, location.city.airDest);
		}
	}

	//choose a sensible action for this AI to take:
	public void runAI()
	{		
		// Capture or detonate first, then react to detected neighboring enemies, then choose a new
		// standing order and follow it.
		owner.active = this;

		//select it on the screen
		if(owner.isHuman)
			owner.screenView.setFocusHex(location);

		if(location != null)
		{
			if(location.city != null)
			{
				if(location.city.factionID != factionID && can_capture)
				{
					owner.screenView.draggingMouse = false;	//disallow multiple city captures per sighting
					location.city.changeFaction(owner, true);
					attacks--;
					if(attacks <= 0)
					{
						moves = 0;
						endUnitTurn();
					}
				}
				else if(location.city.factionID != factionID && location.city.factionID != owner.myGame.neutralPlayer.factionID && detonates)
				{
					detonate(location);	//bombard and kill city units, no capture
					return;
				}
			}

			Random rand = new Random();
			ArrayList<Hex> neighbors = location.getNeighbors();
			for(int j=0; j<neighbors.size(); j++)
			{
				if(! neighbors.get(j).unitList.isEmpty() && neighbors.get(j).unitList.get(0).owner.teamID != owner.teamID)
				{
					boolean detected = false;
					if(! neighbors.get(j).unitList.get(0).revealed && (neighbors.get(j).unitList.get(0).stealth || neighbors.get(j).hasForest))
					{
						ArrayList<Hex> adjacent = neighbors.get(j).getNeighbors();
						for(int i=0; i<adjacent.size(); i++)
						{
							for(int f=0; f<adjacent.get(i).unitList.size(); f++)
							{
								if(adjacent.get(i).unitList.get(f).owner == owner && adjacent.get(i).unitList.get(f).detector)
									detected = true;
							}
						}
					}
					else
						detected = true;

					if(detected)		//fight, call for help, or flee
					{
						if(location != null)
						{
							boolean canAttack = false;
							for(int i=0; i<neighbors.get(j).unitList.size(); i++)
								if(can_attack[neighbors.get(j).unitList.get(i).getBaseType()])
									canAttack = true;
							// -16 is the same margin navigable uses. A worse matchup calls for
							// help and then tries to flee instead of attacking.
							if(canAttack && str>0 && base_attack[0][neighbors.get(j).unitList.get(0).getBaseType()] - neighbors.get(j).unitList.get(0).base_defense[0][baseType]>=-16)
								Order.processOrder(this, neighbors.get(j));		//attack the unit next to you	
							else if(location != null)
							{
								this.callHelp(neighbors.get(j).unitList.get(0));

								if(location == null)
								{
									owner.unitsAwaitingOrders.remove(this);		//the unit is dead
									return;
								}							

								if(this.can_house[LAND] && ! this.standingOrders.isEmpty() && this.standingOrders.get(0).command == Order.orderType.DROPOFF && GameLogic.findUncontrolled(this).size()<=moves)	//cut-and-run dropoff
								{
									ArrayList<Hex> dropPath = GameLogic.findUncontrolled(this);
									Order.processOrder(this, dropPath.get(0));
								}

								//try to flee this menace
								int diffX = neighbors.get(j).x-location.x;
								// Flight mirrors the enemy's offset. Example: at (5,5) with the
								// enemy at (6,5), the target is (4,5). The target must keep x and
								// y strictly inside the map edges, otherwise a random navigable
								// neighbor is tried.
								int diffY = neighbors.get(j).y-location.y;
								if(location.x-diffX>0 && location.x - diffX<(location.overMap.width-1) && location.y-diffY>0 && location.y-diffY<(location.overMap.height-1))
								{
									Hex fleeTarget = location.overMap.grid[location.x-diffX][location.y-diffY];
									if(navigable(fleeTarget))
										Order.processOrder(this,fleeTarget);
								}
								else		//otherwise move to any random navigable neighbor
								{
									Collections.shuffle(neighbors);
									for(Hex i : neighbors)
									{
										if(navigable(i) && location != null && str>0)
										{
											Order.processOrder(this, i);
											break;
										}
									}
								}
							}
						}
						else
						{
							owner.unitsAwaitingOrders.remove(this);				//the unit is dead
							return;
						}

					}//end override order creation
				}				
			}

			if(location == null)
			{
				owner.unitsAwaitingOrders.remove(this);				//the unit is dead
				return;
			}
			else	//re-evaluate this units' classification
			{
				if(owner == owner.myGame.neutralPlayer)
				{
					addNewOrder(null, Order.orderType.EXPLORE);
				}
				else if(detonates && owner.myBrain.autoBombers)
				{
					addNewOrder(null, Order.orderType.ATTACK);
				}
				else if(maxSpd == 0 && owner.myBrain.autoLand)
				{
					addNewOrder(null, Order.orderType.GARRISON);
				}
				else if(baseType == LAND && owner.myBrain.autoLand) 
				{
					if(location.playerControl[owner.teamID]>location.activeControl() || owner.myGame.days<30)
					{
						addNewOrder(null, Order.orderType.ATTACK);
					}
					if(can_house[LAND])
					{
						addNewOrder(null, Order.orderType.PICKUP);
					}
					else if(this.type_index==owner.myBrain.LAND_SCOUT)
					{
						addNewOrder(null, Order.orderType.ATTACK);
					}
					else			//when no order seems best, run the commands randomly at above bias
					{
						// The roll is in 0 to aggro+defn+19, and garrison wins on roll <= defn.
						// Example: aggro 10, defn 5 gives 35 outcomes, with garrison on 6 of them.
						int roll = rand.nextInt(owner.myBrain.aggro + owner.myBrain.defn+20);

						if(roll>owner.myBrain.defn)
							addNewOrder(null, Order.orderType.ATTACK);
						else
							addNewOrder(null, Order.orderType.GARRISON);
					}
				}
				else if(can_house[LAND] && owner.myBrain.autoXports)
				{
					addNewOrder(null, Order.orderType.PICKUP);
				}
				else if(this.type_index==owner.myBrain.SEA_SCOUT)
				{					
					int roll = rand.nextInt(owner.myBrain.aggro + owner.myBrain.defn+20);
					if(roll<=owner.myBrain.defn && ! can_capture)
					{
						addNewOrder(null, Order.orderType.GARRISON);
					}
					else if(rand.nextInt()%2 != 0 && ! can_capture)
					{
						addNewOrder(null, Order.orderType.EXPLORE);
					}
					else
					{
						addNewOrder(null, Order.orderType.ATTACK);
					}
				}
				else if(baseType == SEA && owner.myBrain.autoSea)
				{
					int roll = rand.nextInt(owner.myBrain.aggro + owner.myBrain.defn+20);

					if(roll<=owner.myBrain.defn && ! can_capture)
						addNewOrder(null, Order.orderType.GARRISON);
					else
						addNewOrder(null, Order.orderType.ATTACK);
				}
				else if(type_index==owner.myBrain.AIR_SCOUT)
				{	
					int roll = rand.nextInt(owner.myBrain.aggro + owner.myBrain.defn+20);
					if(roll>owner.myBrain.defn)
					{
						if(rand.nextInt() % 2 == 0)
							addNewOrder(null, Order.orderType.EXPLORE);
						else
							addNewOrder(null, Order.orderType.GARRISON);
					}	
				}
				else if(owner.myBrain.autoAir)
				{
					int roll = rand.nextInt(owner.myBrain.aggro + owner.myBrain.defn+20);
					if(can_capture)
						addNewOrder(null, Order.orderType.ATTACK);
					else if(roll>owner.myBrain.defn)
					{
						if(rand.nextInt() % 2 != 0 && ! can_capture && this.uses_fuel)
							addNewOrder(null, Order.orderType.GARRISON);
						else
							addNewOrder(null, Order.orderType.ATTACK);
					}
					else
						addNewOrder(null, Order.orderType.EXPLORE);
				}
			}//end reclassifying unit

			// true means the unit survived its moves, so it is taken out of the awaiting queue.
			if(followOrders() == true)
				owner.unitsAwaitingOrders.remove(this);
		}//end if unit still alive
		return;		
	}//end runAI()
	
	void animateMove(Hex destination)
	{
		checkFlip(destination);
		int spaces = maxSpd;
		if(spaces == 0)
			spaces = 1;
		// Time per step is 900/maxSpd ms, with at least 150. Example: maxSpd 3 gives 300 ms;
		// maxSpd 10 gives 90, raised to 150. Structures count as speed 1.
		long animationTime = 900/spaces;//length of the animation
		if(animationTime <150) //minimum animation speed
			animationTime = 150;
		long diff = 0;	//difference between adjusted end and start times
		double factor = 1;
		long startTime = System.currentTimeMillis();
		moving = true;
		while(diff<animationTime)
		{
			diff = (System.currentTimeMillis()-startTime);
			if(diff >0)
			{
				factor = (double)diff/animationTime;
				if(factor<=1)
				{
					// The drawn position moves from the start hex toward the destination by the
					// elapsed fraction of the time.
					screenX = location.screenX -(int)((location.screenX-destination.screenX)*factor);
					screenY= location.screenY -(int)((location.screenY-destination.screenY)*factor);
				}
			}
		}
		moving = false;
	}//end animateMove

void animateFiring()
{
	if(! rooted && this != this.location.unitList.get(0))
	 this.location.swapUnitsInStack(0, this.location.unitList.indexOf(this),false);
	
	if(DisplaySettings.playSound)
		AudioAssets.play(AudioAssets.fireSounds[buildFaction][type_index-typeOffset]);
	
	// Six frames of at least 50 ms each, in 10 ms sleeps; interrupts are ignored. The neutral
	// player's frames come from buildFaction.
	animationFrame = 0;
		while(animationFrame<6 && animationFrame>=0)	
		{			
			if(orient == 1)
			 if(factionID != owner.myGame.neutralPlayer.factionID)
			 	icon.setImage(GameLogic.flipIcon(ImageAssets.firingAssets[buildFaction][type_index-typeOffset][factionID][animationFrame].getImage()));
			 else
				 icon.setImage(GameLogic.flipIcon(ImageAssets.firingAssets[buildFaction][type_index-typeOffset][buildFaction][animationFrame].getImage()));
			else
			 if(factionID != owner.myGame.neutralPlayer.factionID)
				 icon.setImage(ImageAssets.firingAssets[buildFaction][type_index-typeOffset][factionID][animationFrame].getImage());
			 else
				 icon.setImage(ImageAssets.firingAssets[buildFaction][type_index-typeOffset][buildFaction][animationFrame].getImage());
			
			long startTime = System.currentTimeMillis();
			while(System.currentTimeMillis()-startTime<50)
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException ie){}
			animationFrame++;
		}//end animation loop

		animationFrame = -1;	

		// The still icon is restored facing the current orient.
		if(orient == 0)
			if(factionID != owner.myGame.neutralPlayer.factionID)
			 	icon.setImage(((BufferedImage)(ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage())).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE));	
			else
				 icon.setImage(((BufferedImage)(ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage())).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE));				
		else
			if(factionID != owner.myGame.neutralPlayer.factionID)
			 	icon.setImage(GameLogic.flipIcon(((BufferedImage)ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage()).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE)));
			else
				 icon.setImage(GameLogic.flipIcon(((BufferedImage)ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage()).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE)));				

	}//end animateFiring()

void animateBuilding()
{
	if(! rooted && this != this.location.unitList.get(0))
	 this.location.swapUnitsInStack(0, this.location.unitList.indexOf(this),false);
	
	if(DisplaySettings.playSound)
		AudioAssets.play(AudioAssets.buildSounds[buildFaction]);
	
		// The first five frames show builder art alone. The neutral player shows no builder
		// frames.
		animationFrame = 0;
		while(animationFrame<5 && animationFrame>=0)	//first five frames
		{
			if(orient == 1)
			{
				if(owner != owner.myGame.neutralPlayer)
					icon.setImage(Colors.convertImage((GameLogic.flipIcon(ImageAssets.buildingAssets[buildFaction][animationFrame].getImage())),owner.myColor));
			}
			else
				if(owner != owner.myGame.neutralPlayer)
					icon.setImage(Colors.convertImage(((BufferedImage)ImageAssets.buildingAssets[buildFaction][animationFrame].getImage()),owner.myColor));

			long startTime = System.currentTimeMillis();
			while(System.currentTimeMillis()-startTime<50)
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException ie){}

			animationFrame++;
		}//end first half

		BufferedImage frame = new BufferedImage(ImageAssets.SIZE, ImageAssets.SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D overlay = frame.createGraphics();

		// frame is not cleared between these frames, so each overlay draws over the previous ones.
		while(animationFrame<10 && animationFrame>=5)	//last five frames drawn over the finished unit
		{
			overlay.drawImage(ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage(),0,0, null);
			if(orient == 1)
			{
				if(owner != owner.myGame.neutralPlayer)
					overlay.drawImage(Colors.convertImage(GameLogic.flipIcon(ImageAssets.buildingAssets[buildFaction][animationFrame].getImage()),owner.myColor),0, 0, null);
			}
			else
			{
			if(owner != owner.myGame.neutralPlayer)
				overlay.drawImage(Colors.convertImage(((BufferedImage)ImageAssets.buildingAssets[buildFaction][animationFrame].getImage()),owner.myColor),0, 0, null);
			}
			
			icon.setImage(frame);

			long startTime = System.currentTimeMillis();
			while(System.currentTimeMillis()-startTime<50)
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException ie){}

			animationFrame++;
		}//end second half

		
		animationFrame = -1;
		if(factionID != owner.myGame.neutralPlayer.factionID)
		 	icon.setImage(((BufferedImage)(ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage())).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE));	
		else
			 icon.setImage(((BufferedImage)(ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage())).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE));	
	}//end animateBuilding()

//makes that little plus appear:
void animateHealing()
{
	if(! rooted && this != this.location.unitList.get(0))
	 this.location.swapUnitsInStack(0, this.location.unitList.indexOf(this),false);
	
	BufferedImage frame = new BufferedImage(ImageAssets.SIZE, ImageAssets.SIZE, BufferedImage.TYPE_INT_ARGB);
	Graphics2D overlay = frame.createGraphics();
	Image savedImage = this.icon.getImage();
	if(DisplaySettings.playSound)
		AudioAssets.play(AudioAssets.healSound);
	
	animationFrame = 0;
		while(animationFrame<10)
		{
			// Clearing each frame leaves only the saved icon and the current overlay; the saved
			// icon is put back at the end.
			overlay.setComposite(AlphaComposite.Clear);
			overlay.fillRect(0, 0, icon.getIconWidth(), icon.getIconHeight());
			overlay.setComposite(AlphaComposite.SrcOver);
			overlay.drawImage(savedImage,0,0,null);
			overlay.drawImage((GameLogic.flipIcon(ImageAssets.healingAsset[animationFrame].getImage())), 0, 0, null);
			icon.setImage(frame);
			long startTime = System.currentTimeMillis();
			while(System.currentTimeMillis()-startTime<50)
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException ie){}
			animationFrame++;
		}//end animation loop

		icon.setImage(savedImage);
		animationFrame = -1;

}//end animateHealing()

//shows the damage overlay on this unit
void animateDamage(int dType, int opponentOrient)
{
	if(! rooted && this != this.location.unitList.get(0))
	 this.location.swapUnitsInStack(0, this.location.unitList.indexOf(this),false);		
	
	BufferedImage frame = new BufferedImage(ImageAssets.SIZE, ImageAssets.SIZE, BufferedImage.TYPE_INT_ARGB);
	Graphics2D overlay = frame.createGraphics();
	Image savedImage = this.icon.getImage();
	
	if(DisplaySettings.playSound)
		AudioAssets.play(AudioAssets.hitSound);
	
	animationFrame = 0;
		while(animationFrame<5)
		{
			overlay.setComposite(AlphaComposite.Clear);
			overlay.fillRect(0, 0, icon.getIconWidth(), icon.getIconHeight());
			overlay.setComposite(AlphaComposite.SrcOver);
			overlay.drawImage(savedImage,0,0,null);
			// The overlay is mirrored to match the attacker's facing.
			if(opponentOrient == 1)
				overlay.drawImage(GameLogic.flipIcon(ImageAssets.damageAsset[dType][animationFrame].getImage()), 0, 0, null);
			else
				overlay.drawImage(ImageAssets.damageAsset[dType][animationFrame].getImage(), 0, 0, null);

			icon.setImage(frame);

			long startTime = System.currentTimeMillis();
			while(System.currentTimeMillis()-startTime<50)
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException ie){}

			animationFrame++;
		}//end animation loop

		icon.setImage(savedImage);

		animationFrame = -1;
}//end animateDamage()

void animateDeath()
{
	if(! rooted && ! location.unitList.isEmpty())
	if(this != this.location.unitList.get(0))
	 this.location.swapUnitsInStack(0, this.location.unitList.indexOf(this),false);		
	
	if(DisplaySettings.playSound)
		AudioAssets.play(AudioAssets.expSounds[buildFaction][type_index-typeOffset]);
	// The icon is not restored because the unit is removed right after.
	animationFrame = 0;
		while(animationFrame<10)
		{
			if(orient == 1)
			 if(factionID != owner.myGame.neutralPlayer.factionID)
			 	icon.setImage(GameLogic.flipIcon(ImageAssets.explosionAssets[buildFaction][type_index-typeOffset][factionID][animationFrame].getImage()));
			 else
				 icon.setImage(GameLogic.flipIcon(ImageAssets.explosionAssets[buildFaction][type_index-typeOffset][buildFaction][animationFrame].getImage()));
			else
			 if(factionID != owner.myGame.neutralPlayer.factionID)
				 icon.setImage(ImageAssets.explosionAssets[buildFaction][type_index-typeOffset][factionID][animationFrame].getImage());
			 else
				 icon.setImage(ImageAssets.explosionAssets[buildFaction][type_index-typeOffset][buildFaction][animationFrame].getImage());		

			long startTime = System.currentTimeMillis();
			while(System.currentTimeMillis()-startTime<50)
			try
			{
				Thread.sleep(10);			
			}
			catch(InterruptedException ie){}

			animationFrame++;
		}//end animation loop
}//end animateDeath()

//swap facing and flip the icon
void reorient()
{
	// orient toggles between 0 and 1, and the current image is mirrored to match.
	if(orient == 0)
		orient++;
	else
		orient--;
	icon.setImage(GameLogic.flipIcon(icon.getImage()));
}//end reorient

void checkFlip(Hex target)	//flip artwork to face the target
{
	// Only the sign of dx+dy matters. Facing 0 flips when it is positive, facing 1 flips back when
	// it is negative, and zero keeps the facing. Example: (3,3) to (4,3) gives 1.
	if(orient == 0)
	 {
		if((target.x - location.x)+(target.y - location.y)>0)
			reorient();
	 }
	else
	{
		if((target.x - location.x)+(target.y - location.y)<0)
			reorient();
	}
}//end checkFlip

void promote()
{
	if(rank<3)	
	{
		rank++;
		int bonus = 0;
		String statStr = "";
		int stat;		//random stat advancement, depending on unit type
		// Units with no more attacks than speed never roll the attacks bonus.
		if(maxAtks<=maxSpd)
			stat = new java.util.Random().nextInt(3);
		else
			stat = new java.util.Random().nextInt(4);
			

		if(stat == 0)
		{
			statStr = "Strength";
			// The bonus is the stat divided by 5, rounded up, and at least 1. Example: maxStr 12
			// gives 3; 0 gives 1. Strength also heals by the bonus.
			bonus = (maxStr+4)/5;
			if(bonus == 0)
				bonus = 1;

			maxStr+=bonus;
			str += bonus;
		}
		else if(stat == 1)
		{
			statStr = "Speed";
			bonus = (maxSpd+4)/5;
			if(bonus == 0)
				bonus = 1;
			maxSpd+=bonus;
		}
		else if(stat == 2)
		{
			statStr = "Power";
			bonus = (power+4)/5;
			if(bonus == 0)
				bonus = 1;
			power+=bonus;
		}
		else if(stat == 3)
		{
			statStr = "Attacks";
			bonus = (maxAtks+4)/5;
			if(bonus == 0)
				bonus = 1;
			maxAtks+=bonus;
		}
		
		if(owner.isHuman)
			owner.screenView.addMessage(new MessageEvent(this,name + " was promoted! +"+bonus+" bonus to "+statStr+"!", MessageEvent.msgType.PROMOTE), false);	
		
		// Other clients get the stat index and bonus, so they do not roll again.
		if(owner.myGame.gameType == Game.gameMode.NETPVP && owner.screenView.viewPlayer == owner)//send network message
		{		
			String msg = "[p]" + this.factionID + "," + owner.unitList.indexOf(this) + "," + stat + "," + bonus; 
			NetMessage.sendMessage(msg, owner.socket);
		}
	}
}//end promote

//builds a new CustomUnit object from the passed-in buffered reader
public CustomUnit(BufferedReader source)
{
	// Values are read in this fixed order, one per line. Air capability is not read; it follows
	// from baseType. structBonus is present only for structures, and escalationCode only when
	// escalates is true.
	traversable = new boolean[3];
	can_attack = new boolean[3];
	can_house = new boolean[3];
	can_refuel = new boolean[3];
	can_bombard = new boolean[3];
	base_attack = new int[2][3];	//attacks on land, sea, and air - full on land and sea
	base_defense = new int[2][3];

	try
	{
		name = nextValue(source);
		description = nextValue(source);
		baseType = Integer.parseInt(nextValue(source));
		dmgType = Integer.parseInt(nextValue(source));
		ignores_slow = Boolean.parseBoolean(nextValue(source));
		can_capture = Boolean.parseBoolean(nextValue(source));
		uses_fuel = Boolean.parseBoolean(nextValue(source));
		fuelCap = Integer.parseInt(nextValue(source));
		fuel = fuelCap;
		traversable[LAND] = Boolean.parseBoolean(nextValue(source));
		traversable[SEA] = Boolean.parseBoolean(nextValue(source));
		if(baseType == AIR)
			traversable[AIR] = true;
		else
			traversable[AIR] = false;

		can_attack[LAND] = Boolean.parseBoolean(nextValue(source));
		can_attack[SEA] = Boolean.parseBoolean(nextValue(source));
		can_attack[AIR] = Boolean.parseBoolean(nextValue(source));

		can_bombard[LAND] = Boolean.parseBoolean(nextValue(source));
		can_bombard[SEA] = Boolean.parseBoolean(nextValue(source));
		can_bombard[AIR] = Boolean.parseBoolean(nextValue(source));
		range_only = Boolean.parseBoolean(nextValue(source));
		range = Integer.parseInt(nextValue(source));
		range_mult = Float.parseFloat(nextValue(source));

		can_house[LAND] = Boolean.parseBoolean(nextValue(source));
		can_house[SEA] = Boolean.parseBoolean(nextValue(source));
		can_house[AIR] = Boolean.parseBoolean(nextValue(source));

		can_refuel[LAND] = Boolean.parseBoolean(nextValue(source));
		can_refuel[SEA] = Boolean.parseBoolean(nextValue(source));
		can_refuel[AIR] = Boolean.parseBoolean(nextValue(source));
		holdCapacity = Integer.parseInt(nextValue(source));

		detector = Boolean.parseBoolean(nextValue(source));
		stealth = Boolean.parseBoolean(nextValue(source));
		amphibious = Boolean.parseBoolean(nextValue(source));

		str = Integer.parseInt(nextValue(source));
		maxStr = this.str;
		attacks = Integer.parseInt(nextValue(source));
		maxAtks = this.attacks;
		maxSpd = Integer.parseInt(nextValue(source));
		if(maxSpd == 0)
			this.structBonus = Integer.parseInt(nextValue(source));

		power = Integer.parseInt(nextValue(source));
		detonates = Boolean.parseBoolean(nextValue(source));
		radius = Integer.parseInt(nextValue(source));
		buildTime = Integer.parseInt(nextValue(source));
		// Attack and defense are read per element, row 0 then row 1 for land, sea and air. Row 0
		// is the one used in the combat margins elsewhere.
		base_attack[0][LAND] = Integer.parseInt(nextValue(source));
		base_attack[1][LAND] = Integer.parseInt(nextValue(source));				
		base_attack[0][SEA] = Integer.parseInt(nextValue(source));
		base_attack[1][SEA] = Integer.parseInt(nextValue(source));
		base_attack[0][AIR] = Integer.parseInt(nextValue(source));
		base_attack[1][AIR] = Integer.parseInt(nextValue(source));

		base_defense[0][LAND] = Integer.parseInt(nextValue(source));
		base_defense[1][LAND] = Integer.parseInt(nextValue(source));				
		base_defense[0][SEA] = Integer.parseInt(nextValue(source));
		base_defense[1][SEA] = Integer.parseInt(nextValue(source));
		base_defense[0][AIR] = Integer.parseInt(nextValue(source));
		base_defense[1][AIR] = Integer.parseInt(nextValue(source));
		
		escalates = Boolean.parseBoolean(nextValue(source));
		if(escalates)
		{
			escalationCode = nextValue(source).split(",");
		}		
	}
	catch(IOException e)
	{
		// Only IOException is caught. A bad number throws out of the constructor, and an I/O error
		// leaves the fields read so far.
		JOptionPane.showMessageDialog(null, "Error loading unit data: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		e.printStackTrace();		
	}	
	
	interesting = detonates;
}//end CustomUnit(BufferedReader)

//Builds a unit of the provided name for the provided player on the provided grid space. Tries to add to that player's army.
public CustomUnit(String typeName, Player owner, Hex location, boolean imaginary)
{
	this.owner = owner;
	factionID = owner.factionID;
	buildFaction = factionID;
	this.location = location;

	// The last type with a matching name wins. With no match type_index stays 0.
	for(int i=0; i<DataAssets.numTypes[factionID]; i++)
	{
		if(Objects.equals(DataAssets.unitTypes[factionID][i].name, typeName))
			type_index = i;
	}

	base = location;
	interruptFlag = false;
	orient = 0;		//start facing right
	// This constructor accepts a null location; the one taking a type index does not.
	if(location != null)
	{
	screenX = location.screenX;
	screenY = location.screenY;
	}
	moves = 0;
	traversable = new boolean[3];
	can_attack = new boolean[3];
	can_house = new boolean[3];
	can_refuel = new boolean[3];
	can_bombard = new boolean[3];
	base_attack = new int[2][3];	//attacks partial on land, sea, and air - full on land and sea
	base_defense = new int[2][3];
	unitHold = new ArrayList<CustomUnit>();
	kills = 0;
	rank = 0;
	pathFinding = new ArrayList<Order>();
	standingOrders = new ArrayList<Order>();
	
	animationFrame = -1;	//no animation running
	animStagger = (new java.util.Random().nextInt()%2==0);		//animation stagger offset: half are off by this amount

	this.name = DataAssets.unitTypes[factionID][type_index].name;
	this.description = DataAssets.unitTypes[factionID][type_index].description;
	this.baseType = DataAssets.unitTypes[factionID][type_index].baseType;

	this.dmgType = DataAssets.unitTypes[factionID][type_index].dmgType;
	this.ignores_slow = DataAssets.unitTypes[factionID][type_index].ignores_slow;
	this.can_capture = DataAssets.unitTypes[factionID][type_index].can_capture;
	this.uses_fuel = DataAssets.unitTypes[factionID][type_index].uses_fuel;
	this.fuelCap = DataAssets.unitTypes[factionID][type_index].fuelCap;
	this.fuel = fuelCap;
	this.traversable = DataAssets.unitTypes[factionID][type_index].traversable;

	for(int i=0; i<3; i++)
	{
		this.can_attack[i] = DataAssets.unitTypes[factionID][type_index].can_attack[i];
		this.can_bombard[i] = DataAssets.unitTypes[factionID][type_index].can_bombard[i];
	}
	this.range_only = DataAssets.unitTypes[factionID][type_index].range_only;
	this.range = DataAssets.unitTypes[factionID][type_index].range;
	this.range_mult = DataAssets.unitTypes[factionID][type_index].range_mult;

	this.can_house = DataAssets.unitTypes[factionID][type_index].can_house;
	this.can_refuel = DataAssets.unitTypes[factionID][type_index].can_refuel;
	this.holdCapacity = DataAssets.unitTypes[factionID][type_index].holdCapacity;

	this.detector = DataAssets.unitTypes[factionID][type_index].detector;
	this.stealth = DataAssets.unitTypes[factionID][type_index].stealth;	
	this.amphibious = DataAssets.unitTypes[factionID][type_index].amphibious;

	this.str = DataAssets.unitTypes[factionID][type_index].maxStr;
	this.maxStr = this.str;
	this.attacks = DataAssets.unitTypes[factionID][type_index].maxAtks;
	this.maxAtks = this.attacks;
	this.maxSpd = DataAssets.unitTypes[factionID][type_index].maxSpd;
	if(maxSpd == 0)
		this.structBonus = DataAssets.unitTypes[factionID][type_index].structBonus;
	this.power = DataAssets.unitTypes[factionID][type_index].power;
	this.detonates = DataAssets.unitTypes[factionID][type_index].detonates;

	this.radius = DataAssets.unitTypes[factionID][type_index].radius;
	this.buildTime = DataAssets.unitTypes[factionID][type_index].buildTime;
	this.base_attack = DataAssets.unitTypes[factionID][type_index].base_attack;	
	this.base_defense = DataAssets.unitTypes[factionID][type_index].base_defense;
	this.escalates = DataAssets.unitTypes[factionID][type_index].escalates;
	this.escalationCode = DataAssets.unitTypes[factionID][type_index].escalationCode;

	if(can_house[LAND] && ! imaginary)
	{
		owner.myBrain.transports.add(this);
	}		
	if(maxSpd == 0 && ! rooted)	//default for structures
	{
		if(owner != owner.myGame.neutralPlayer)
			icon = new ImageIcon(Colors.convertImage((BufferedImage)(ImageAssets.builderAssets[buildFaction].getImage()), owner.myColor));
		else
			icon = new ImageIcon(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage()).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE));
	}
	else
		icon = new ImageIcon(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index-typeOffset][factionID].getImage()).getSubimage(0, 0, ImageAssets.SIZE, ImageAssets.SIZE));	

	interesting = detonates;
}//end constructor

//reads the next line that isn't a '*' comment line
public String nextValue(BufferedReader source) throws IOException
{
	// Lines starting with '*' are skipped. An empty line throws on charAt(0), and running out of
	// lines gives a null input, so every value must be present.
	String input = "";
	do {
		input = source.readLine();
	} while (input.charAt(0)=='*');
	return input;
}

public void escalate(int fID, int day)
{
	if(escalationCode == null)
		return;
	
	int turnMod = 0;
	int buildUp = 0;
	int radUp = 0;
	int rangeUp = 0;
	int strUp = 0;
	int movUp = 0;
	int atkUp = 0;
	int powUp = 0;
	
	// Each comma-separated token is one letter and an integer. Unknown letters are ignored, and an
	// empty token throws.
	for(int i=0; i<escalationCode.length; i++)
	{		
		if(escalationCode[i].charAt(0) == 'b')
			buildUp = Integer.parseInt(escalationCode[i].substring(1));
		else if(escalationCode[i].charAt(0) == 'R')
			radUp = Integer.parseInt(escalationCode[i].substring(1));
		else if(escalationCode[i].charAt(0) == 'r')
			rangeUp = Integer.parseInt(escalationCode[i].substring(1));
		else if(escalationCode[i].charAt(0) == 's')
			strUp = Integer.parseInt(escalationCode[i].substring(1));
		else if(escalationCode[i].charAt(0) == 'm')
			movUp = Integer.parseInt(escalationCode[i].substring(1));
		else if(escalationCode[i].charAt(0) == 'a')
			atkUp = Integer.parseInt(escalationCode[i].substring(1));
		else if(escalationCode[i].charAt(0) == 'p')
			powUp = Integer.parseInt(escalationCode[i].substring(1));
		else if(escalationCode[i].charAt(0) == 't')
			turnMod = Integer.parseInt(escalationCode[i].substring(1));
	}//end reading code
	
	// turnMod must be present and non-zero, otherwise day%0 throws. Example: code "t5,p1" raises
	// the type's power by 1 on every 5th day.
	if(day%turnMod == 0)
	{
		// Changes go to the shared type data, so only units created afterwards see them; this
		// unit's own fields are untouched.
		DataAssets.unitTypes[fID][type_index].buildTime += buildUp;
		DataAssets.unitTypes[fID][type_index].radius += radUp;
		DataAssets.unitTypes[fID][type_index].range += rangeUp;
		DataAssets.unitTypes[fID][type_index].power += powUp;
		DataAssets.unitTypes[fID][type_index].maxSpd += movUp;
		DataAssets.unitTypes[fID][type_index].maxStr += strUp;
		DataAssets.unitTypes[fID][type_index].maxAtks += atkUp;
		
		// buildTime is never lowered below |buildUp|. Radius may reach 0; range, power, strength,
		// speed and attacks stay at least 1.
		if(DataAssets.unitTypes[fID][type_index].buildTime < Math.abs(buildUp)) DataAssets.unitTypes[fID][type_index].buildTime = Math.abs(buildUp);
		if(DataAssets.unitTypes[fID][type_index].radius < 0) DataAssets.unitTypes[fID][type_index].radius = 0;
		if(DataAssets.unitTypes[fID][type_index].range < 1) DataAssets.unitTypes[fID][type_index].range = 1;
		if(DataAssets.unitTypes[fID][type_index].power < 1) DataAssets.unitTypes[fID][type_index].power = 1;
		if(DataAssets.unitTypes[fID][type_index].maxStr < 1) DataAssets.unitTypes[fID][type_index].maxStr = 1;
		if(DataAssets.unitTypes[fID][type_index].maxSpd < 1) DataAssets.unitTypes[fID][type_index].maxSpd = 1;
		if(DataAssets.unitTypes[fID][type_index].maxAtks < 1) DataAssets.unitTypes[fID][type_index].maxAtks = 1;
	}
}//end escalate

//determines how good this unit is to build (higher is better), taking into account power, health, build time, can bombard, can detect, and movement
void calcBuildScore(AI thinker)
{
	buildScore = power+maxAtks+range;
	if(maxSpd<=0)
		buildScore -= 3;
	if(detonates)			//bonus based on blast radius
		buildScore += 1+((radius+2)*2);
	buildScore += maxSpd/3f;
	buildScore += maxStr;
	if(stealth)
		buildScore ++;
	if(detector)
		buildScore ++;
	if(ignores_slow)
		buildScore ++;
	if(amphibious)
		buildScore -= 2;
	if(traversable[LAND])
		buildScore ++;
	if(traversable[SEA])
		buildScore ++;
	if(!can_attack[LAND] || !can_attack[SEA] || !can_attack[AIR])			//down-rank units that can't attack every element
		buildScore --;
	if(range>1 && (!can_bombard[LAND] || !can_bombard[SEA] || !can_bombard[AIR]))
		buildScore --;
	if(can_refuel[LAND] || can_refuel[SEA] || can_refuel[AIR])
		buildScore ++;	
	// Land transports scoring under 12 drop to 1 before the other bonuses.
	if(can_house[LAND] && buildScore<12)
		buildScore=1;
	
	if(structBonus != -1)
		buildScore +=8;
	else if(maxSpd == 0 && maxAtks == 0)		//structure without attacks
		buildScore +=3;
	
	if(can_capture)
	{
		if(traversable[LAND] && ! traversable[SEA])
			buildScore *= 1.85f;
		else if(traversable[SEA] && ! traversable[LAND])
			buildScore *= 3.75f;
		else if(traversable[SEA] && traversable[LAND] && ! amphibious)
			buildScore *= 4;
		else if(amphibious)
			buildScore *= 1.85f;
	}
	
	// A dry map scores units that cannot cross land at 1.
	if(thinker.owner.myGame.myMap.myClimate == HexMap.terrainType.DRY && ! traversable[LAND])
		buildScore = 1;		//don't build units that can't cross land on a dry map
	
	// buildScore is an int, so every compound float step truncates. Example: power 4, maxAtks 1,
	// range 1 gives 6. maxSpd 4 adds 1.33, which truncates to 7. maxStr 10 gives 17, then 1700.
	// With buildTime 4 that is 1700/2.0 = 850. buildTime must be above 0, or the division gives
	// infinity, which casts to Integer.MAX_VALUE.
	buildScore *= 100;		//create a little bit of precision
	buildScore /= (buildTime/2.0f);
	if(can_capture)
		buildScore *= 1.5f;
}//end calcBuildScore

/**
 * True if any beacon can be reached, or a neighbor of one for units that cannot walk on land. With
 * no beacons it is always false.
 */
boolean canReachDrop()
{
	if(owner.myBrain.land_beacons == null)
		return false;
	if(owner.myBrain.land_beacons.isEmpty())
		return false;
	
	for(Hex i : owner.myBrain.land_beacons)
	{
		if(! this.traversable[LAND])
		{
			for(Hex j : i.getNeighbors())
				if(GameLogic.findBestPath(this, j) != null)
					return true;
		}
		else
			if(GameLogic.findBestPath(this, i) != null)
				return true;
	}
	return false;
}//end canReachDrop()

public boolean detectsEnemy()
{
	boolean detected = false;
	if(location != null)
	{
		ArrayList<Hex> neighbors = location.getNeighbors();
		// With range above 1, hexes within range are scanned from a square of side 2*(range+1).
		// The upper bounds are exclusive.
		if(this.range>1)
		{
			int r = range+1;
			for(int x = location.x-r; x<location.x+r; x++)
			{
				if(x<0)
					continue;
				if(x>=owner.myView.length)
					break;
				for(int y = location.y-r; y<location.y+r; y++)
				{
					if(y<0)
						continue;
					if(y>=owner.myView[x].length)
						break;
					if(! neighbors.contains(owner.myGame.myMap.grid[x][y]) && location.getDirectDistance(owner.myGame.myMap.grid[x][y])<=range)
						neighbors.add(owner.myGame.myMap.grid[x][y]);
				}
			}
		}//end if can see far
		for(int j=0; j<neighbors.size(); j++)
		{
			if(! neighbors.get(j).unitList.isEmpty() && neighbors.get(j).unitList.get(0).owner.teamID != owner.teamID)
			{
				// Hidden top units count only next to this owner's detector unit or structure.
				// Otherwise a top enemy on a visible hex counts.
				if(! neighbors.get(j).unitList.get(0).revealed && (neighbors.get(j).unitList.get(0).stealth || neighbors.get(j).hasForest))
				{
					ArrayList<Hex> adjacent = neighbors.get(j).getNeighbors();
					for(int i=0; i<adjacent.size(); i++)
					{
						if(adjacent.get(i).structure != null && adjacent.get(i).structure.owner == owner && adjacent.get(i).structure.detector)
						{
							detected = true;
							break;
						}
						
						for(int f=0; f<adjacent.get(i).unitList.size(); f++)
						{							
							if(adjacent.get(i).unitList.get(f).owner == owner && adjacent.get(i).unitList.get(f).detector)
							{
								detected = true;
								break;
							}
						}
					}
				}
				else if(owner.myView[neighbors.get(j).x][neighbors.get(j).y].charAt(0) == 'v')
				{
					detected = true;
					break;
				}
			}	
		}
	}
	return detected;
}//end detectsEnemy()

/**
 * Same scan as detectsEnemy, but the top enemy must also be of an element this unit can attack.
 */
public boolean detectsAttackableEnemy()
{
	boolean detected = false;
	if(location != null)
	{
		ArrayList<Hex> neighbors = location.getNeighbors();
		if(this.range>1)
		{
			int r = range+1;
			for(int x = location.x-r; x<location.x+r; x++)
			{
				if(x<0)
					continue;
				if(x>=owner.myView.length)
					break;
				for(int y = location.y-r; y<location.y+r; y++)
				{
					if(y<0)
						continue;
					if(y>=owner.myView[x].length)
						break;
					if(! neighbors.contains(owner.myGame.myMap.grid[x][y]) && location.getDirectDistance(owner.myGame.myMap.grid[x][y])<=range)
						neighbors.add(owner.myGame.myMap.grid[x][y]);
				}
			}
		}//end if can see far
		for(int j=0; j<neighbors.size(); j++)
		{
			if(! neighbors.get(j).unitList.isEmpty() && neighbors.get(j).unitList.get(0).owner.teamID != owner.teamID)
			{
				if(! neighbors.get(j).unitList.get(0).revealed && (neighbors.get(j).unitList.get(0).stealth || neighbors.get(j).hasForest))
				{
					ArrayList<Hex> adjacent = neighbors.get(j).getNeighbors();
					for(int i=0; i<adjacent.size(); i++)
					{
						if(adjacent.get(i).structure != null && adjacent.get(i).structure.owner == owner && adjacent.get(i).structure.detector && can_attack[neighbors.get(j).unitList.get(0).getBaseType()])
						{
							detected = true;
							break;
						}
						
						for(int f=0; f<adjacent.get(i).unitList.size(); f++)
						{							
							if(adjacent.get(i).unitList.get(f).owner == owner && adjacent.get(i).unitList.get(f).detector && can_attack[neighbors.get(j).unitList.get(0).getBaseType()])
							{
								detected = true;
								break;
							}
						}
					}
				}
				else if(owner.myView[neighbors.get(j).x][neighbors.get(j).y].charAt(0) == 'v' && can_attack[neighbors.get(j).unitList.get(0).getBaseType()])
				{
					detected = true;
					break;
				}
			}	
		}
	}
	return detected;
}//end detectsAttackableEnemy()

//Calls friendly units to come and help with an enemy
public void callHelp(CustomUnit enemy)
{
	// Starts with this unit. A helper must have moves and strength, reach the enemy within
	// moves+range, and beat the current best attack-minus-defense margin. It acts only at a margin
	// of 0 or more.
	CustomUnit best = this;
	for(CustomUnit h : owner.unitList)	//pick the unit in reach that is most effective against this foe
	{
		if(h.moves>0 && h.str>0 && h.location != null && h.can_attack[enemy.getBaseType()] && h.location.getDirectDistance(enemy.location)<h.moves+h.range && (h.base_attack[0][enemy.getBaseType()] - enemy.base_defense[0][h.getBaseType()] > best.base_attack[0][enemy.getBaseType()] - enemy.base_defense[0][best.getBaseType()]))
		{
			best = h;
		}
	}
	if(best.base_attack[0][enemy.getBaseType()] - enemy.base_defense[0][best.getBaseType()]>=0 && best.can_attack[enemy.getBaseType()])
	{
		best.activate(true, false, true);
		Order.processOrder(best, enemy.location);
	}
}//end callHelp

public int getBaseType()
{		
	// Amphibious ground or sea units take the element of the hex they stand on, except in a city,
	// where their own baseType counts.
	if(amphibious && baseType != AIR && location != null)
	{
		if(location.city != null)
			return baseType;
		return location.elev.ordinal();
	}
	else
		return baseType;
}//end getBaseType

/**
 * Same rule, judged at dest instead of the current hex.
 */
public int getBaseType(Hex dest)
{
	if(amphibious && baseType != AIR && dest != null)
	{
		if(dest.city != null)
			return baseType;
		return dest.elev.ordinal();
	}
	else
		return baseType;
}//end getBaseType at destination
}//end CustomUnit
