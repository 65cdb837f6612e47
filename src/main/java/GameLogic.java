/*
 * Static rules for a turn-based hex game. The code resolves and previews combat between units,
 * picks a target from a defended stack, finds routes with a recursive best-first search, and runs
 * flood-fill searches for sea, fuel, friendly cities, unexplored or uncontrolled land and new
 * continents. Each flood-fill ends in findBestPath, and several hand off to another search when
 * they find nothing: findSea and findUncontrolled fall back to findUnexplored, which falls back to
 * exploreArea. Pathfinding keeps its scores and parent links on the shared Hex objects, so
 * findBestPath resets the whole grid before each search, and searches must not interleave. It ends
 * with small utilities for flipping icons, naming a unit's current order and copying files.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.swing.JViewport;

/**
 * Declared abstract and holding only static methods, so it cannot be instantiated directly and is
 * used by calling its methods on the class.
 */
public abstract class GameLogic {

	/**
	 * The roll works against two thresholds: a roll below drawThreshold repels the attacker, a
	 * roll below winThreshold is a mutual exchange, and anything higher is a clean success. Every
	 * modifier shifts both thresholds, so subtracting favours the attacker and adding favours the
	 * defender.
	 */
	public static void resolveCombat(CustomUnit attacker, CustomUnit defender)
	{		
		// Executes combat between the two given units.
		
		// If the attacker has no moves left, do nothing.
		if (attacker.moves <= 0)
		{
			// Returns before the defender is revealed, so a unit with no moves left spends nothing
			// and changes nothing.
			return;
		}
		// If the attacker has no attacks left or cannot attack, do nothing.
		if (attacker.attacks <= 0 && (attacker.rooted || attacker.maxSpd > 0))
		{
			// Only a unit with no attacks left that is both unrooted and has maxSpd of zero or
			// less gets past this check without attacks.
			return;
		}
		
		// Defender is revealed before combat is resolved.
		defender.revealed = true;

		// With the base values, rolls 0 to 32 are repels, 33 to 65 are exchanges and 66 to 99 are
		// successes, roughly a third each.
		final int CHANCE_BASE = 33;
		final int CHANCE_MAX = 100;

		Random rnd = new Random();
		int drawThreshold = CHANCE_BASE;
		int winThreshold = CHANCE_BASE * 2;
		
		// Factoring in rank bonuses...

		drawThreshold -= attacker.rank * 5 - defender.rank * 5;
		winThreshold -= attacker.rank * 5 - defender.rank * 5;
		
		// These may be overridden below, and every later lookup into base_attack, base_defense and
		// can_attack uses the overridden values, not getBaseType.
		int attackerBase = attacker.getBaseType();
		int defenderBase = defender.getBaseType();
		
		// Amphibious units outside of rivers fight as the environment they are currently in.
		
		if (attacker.getBaseType() != CustomUnit.AIR && attacker.amphibious && !attacker.location.hasRiver)
		{
			if (attacker.location.elev == Hex.elevation.WATER)
			{
				attackerBase = CustomUnit.SEA;
			}
			else if (attacker.location.elev == Hex.elevation.LAND)
			{
				attackerBase = CustomUnit.LAND;
			}
		}
		
		if (defender.getBaseType() != CustomUnit.AIR && defender.amphibious && !defender.location.hasRiver)
		{
			if (defender.location.elev == Hex.elevation.WATER)
			{
				defenderBase = CustomUnit.SEA;
			}
			else if (defender.location.elev == Hex.elevation.LAND)
			{
				defenderBase = CustomUnit.LAND;
			}
		}
				
		// Terrain adjustments are symmetric: forest under the attacker lowers both thresholds by
		// 10, while forest under the defender raises them by the same amount.
		if (attacker.location.hasForest && attackerBase != CustomUnit.AIR)
		{
			drawThreshold -= 10;
			winThreshold -= 10;
		}
		// Units that cannot traverse sea fight worse from a river hex, and their opponents gain
		// the same 10 points when they defend on one.
		if (attacker.location.hasRiver && !attacker.traversable[CustomUnit.SEA])
		{
			drawThreshold += 10;
			winThreshold += 10;
		}
		
		// Defender location was already read in the amphibious check above, so this check only
		// guards the terrain and roll steps that follow.
		if (defender.location == null)
		{
			return;
		}
		
		if (defender.location.hasForest && defenderBase != CustomUnit.AIR)
		{
			drawThreshold += 10;
			winThreshold += 10;
		}
		if (defender.location.hasRiver && !defender.traversable[CustomUnit.SEA])
		{
			drawThreshold -= 10;
			winThreshold -= 10;
		}

		// Helpless buildings are very easy to hit.
		if (defender.maxSpd <= 0 && (defender.power == 0 || !defender.rooted))
		{
			// Subtracting 200 puts both thresholds below zero in most setups, so every roll from 0
			// to 99 lands in the success band unless other modifiers add the points back.
			drawThreshold -= 200;
			winThreshold -= 200;
		}
		
		// Helpless buildings attacking get a big penalty.
		if (attacker.maxSpd <= 0 && (attacker.power == 0 || !attacker.rooted))
		{
			// Adding 200 pushes the draw threshold above 99 in most setups, so nearly every roll
			// becomes a repel.
			drawThreshold += 200;
			winThreshold += 200;
		}

		// Yields a value from 0 to 99 inclusive; the roll is taken before the detonation check
		// even though a detonation does not use it.
		int roll = rnd.nextInt(CHANCE_MAX);
		
		String result = "";
		
		// If the unit is a detonator, and conditions for detonation are met, the unit detonates.
		if (attacker.detonates && attacker.can_attack[defenderBase] && (defenderBase != attackerBase ||
				(defenderBase == CustomUnit.SEA && (!defender.rooted || !defender.can_attack[CustomUnit.SEA])) ||
				(defenderBase == CustomUnit.LAND && defender.location.city != null && defender.location.city.owner == defender.owner) ||
				defender.can_house[CustomUnit.LAND] || defender.can_house[CustomUnit.AIR] || defender.can_house[CustomUnit.SEA]))
		{
			// Detonators move into the target's tile instead of fighting.
			attacker.moveToHex(defender.location);
			// Detonation ends combat here, so no message is produced, no roll is used and no move
			// or attack is deducted by this method.
			return;
		}
		
		// Row 0 of each table shifts the win threshold and row 1 shifts the draw threshold, for
		// example base_attack[0][defenderBase] of 20 lowers a win threshold of 66 to 46.
		winThreshold = winThreshold - attacker.base_attack[0][defenderBase];
		drawThreshold = drawThreshold - attacker.base_attack[1][defenderBase];
		
		// Indexed by the attacker's effective base, so defensive strength depends on what kind of
		// unit is attacking, not on the defender's own type.
		winThreshold = winThreshold + defender.base_defense[0][attackerBase];
		drawThreshold = drawThreshold + defender.base_defense[1][attackerBase];
		
		// Units which can't attack this base are helpless against it.
		if (defender.can_attack[attackerBase] == false && defender.location.isAdjacent(attacker.location))
		{
			// Applies only at adjacency, so a defender that cannot strike back is penalised in
			// melee but not against ranged fire from farther away.
			winThreshold -= 100;
			drawThreshold -= 100;
		}
		if (attacker.can_attack[defenderBase] == false)
		{
			// An attacker hitting a base it cannot attack gets +200, which puts the draw threshold
			// above 99 in most setups and makes a repel almost certain.
			winThreshold += 200;
			drawThreshold += 200;
		}
				
		// Sea units in port fight at a disadvantage.
		if (attackerBase == CustomUnit.SEA && attacker.location.city != null)
		{
			// The port penalty is mirrored: a sea attacker in a city pays 30 points, and a sea
			// defender in a city gives the attacker 30 points.
			drawThreshold += 30;
			winThreshold += 30;
		}
		if (defenderBase == CustomUnit.SEA && defender.location.city != null)
		{
			drawThreshold -= 30;
			winThreshold -= 30;
		}

		int atkDamage = 0;
		int defDamage = 0;
		
		// Power may be replaced by remaining strength when a unit is below half strength, for
		// example maxStr 10, str 4 and power 3 gives an effective power of 4.
		int atkPower = attacker.power;
		int defPower = defender.power;
		
		// Units below half strength hit with their remaining strength if it exceeds their power.
		
		if (attacker.str < (attacker.maxStr/ 2.0f) && attacker.power < attacker.str)
		{
			atkPower = attacker.str;
		}
		if (defender.str < (defender.maxStr / 2.0f) && defender.power < defender.str)
		{
			defPower = defender.str;
		}
				
		// Units of the game's neutral player are described as feral in the combat message, and
		// every other unit is named with its owner.
		if (attacker.owner != attacker.owner.myGame.neutralPlayer)
		{
			result = attacker.owner.name + "'s " + attacker.name;
		}
		else
		{
			result = "A feral " + attacker.name;
		}
		
		if (roll < drawThreshold)
		{
			// Integer division, so a defender power of 5 deals 2 and a power of 1 deals 0 before
			// the floor of 1 below raises it.
			atkDamage = defPower / 2; // If we were defeated, we take half of whatever power they had.
			// Sea units caught on land take double damage.
			if (attackerBase == CustomUnit.SEA)
			{
				if (attacker.location.elev == Hex.elevation.LAND)	atkDamage *= 2;
			}
			// An immobile unrooted attacker that is repelled takes damage equal to its whole
			// remaining strength, replacing the value computed above.
			if (attacker.maxSpd == 0 && !attacker.rooted)	atkDamage = attacker.str;
			
			// This floor only sets the damage value; whether the attacker actually takes it
			// depends on the counterattack check further down.
			if (atkDamage < 1)	atkDamage = 1;
			
			if (defender.owner != defender.owner.myGame.neutralPlayer)
			{
				// Adjacency without range_only selects the melee wording, and any other case is
				// described as ranged fire.
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only)
				{
					result += " was repelled by " + defender.owner.name + "'s " + defender.name + "!";
				}
				else result += " fired on " + defender.owner.name + "'s " + defender.name + ", but missed!";
			}
			else
			{
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only)
				{
					result += " was repelled by a feral " + defender.name + "!";
					
				}
				else result += " fired on a feral " + defender.name + ", but missed!";
			}
		}
		else if (roll < winThreshold)	// If we didn't repel but the defender didn't destroy us either.
		{
			// Both sides take half of the other's effective power, and each is doubled when that
			// side is a sea unit standing on land.
			atkDamage = defPower / 2; // Both sides take half of the other's power.
			defDamage = atkPower / 2;
			
			if (defenderBase == CustomUnit.SEA)
			{
				if (defender.location.elev == Hex.elevation.LAND)	defDamage *= 2;
			}	
			
			if (attackerBase == CustomUnit.SEA)
			{
				if (attacker.location.elev == Hex.elevation.LAND)	atkDamage *= 2;
			}
			
			if (atkDamage < 1)	atkDamage = 1;
			if (defDamage < 1)	defDamage = 1;
			
			if (defender.owner != defender.owner.myGame.neutralPlayer)
			{
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only)
				{
					// The wording reflects whether the defender can strike back, and the same
					// can_attack test later decides whether the attacker takes its damage.
					if (defender.can_attack[attackerBase])
					{
						result += " engaged " + defender.owner.name + "'s " + defender.name + " in a heated battle!";
					}
					else result += " harrassed " + defender.owner.name + "'s " + defender.name + "!";
				}
				else result += " bombarded " + defender.owner.name + "'s " + defender.name + " with moderate success.";
			}
			else
			{
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only)
				{
					if (defender.can_attack[attackerBase])
					{
						result += " engaged a feral " + defender.name + " in a heated battle!";
					}
					else result += " harrassed a feral " + defender.name + "!";
				}
				else result += " bombarded a feral " + defender.name + " with moderate success.";
			}
		}
		else	// Success for the attacker = Defender takes damage equal to the attacker's power rating.
		{
			// Full effective power with no floor of 1, so an attacker whose effective power is
			// zero deals no damage even on success.
			defDamage = atkPower;
			
			if (defenderBase == CustomUnit.SEA)
			{
				if (defender.location.elev == Hex.elevation.LAND)	defDamage *= 2;
			}
			// An immobile unrooted defender loses its whole remaining strength, overriding the
			// doubling for sea units on land just above.
			if (defender.maxSpd == 0 && !defender.rooted)	defDamage = defender.str;

			if (defender.owner != defender.owner.myGame.neutralPlayer)
			{
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only)
				{
					result += " successfully attacked " + defender.owner.name + "'s " + defender.name + "!";
				}
				else result += " successfully bombarded " + defender.owner.name + "'s " + defender.name + "!";
			}
			else
			{
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only)
				{
					result += " successfully attacked a feral " + defender.name + "!";
				}
				else result += " successfully bombarded a feral " + defender.name + "!";
			}
		}
		
		// Taking attack actions uses a move and deducts an attack.
		
		attacker.moves--;
		// Both counters drop before damage is applied, so the turn-ending checks at the end of the
		// method already see the reduced values.
		attacker.attacks--;
		
		// The camera is moved only when the view player's map has 'v' as the first character at
		// the attacker's or the defender's hex.
		if (attacker.owner.screenView.viewPlayer.myView[attacker.location.x][attacker.location.y].charAt(0) == 'v'
			 || attacker.owner.screenView.viewPlayer.myView[defender.location.x][defender.location.y].charAt(0) == 'v')
		{
			JViewport viewport = (JViewport)attacker.owner.screenView.getParent();
			// The usable area is the viewport shrunk by three hexes on each side, for example
			// hexSize 20 trims 60 pixels per edge and 120 from the width and height.
			int viewLeft = viewport.getViewPosition().x + attacker.owner.screenView.hexSize * 3;
			int viewWidth = viewport.getWidth() - attacker.owner.screenView.hexSize * 6;
			int viewTop = viewport.getViewPosition().y + attacker.owner.screenView.hexSize * 3;
			int viewHeight = viewport.getHeight() - attacker.owner.screenView.hexSize * 6;
						
			if (attacker.location != null && (attacker.location.screenX < viewLeft || attacker.location.screenX > viewLeft + viewWidth || attacker.location.screenY < viewTop || attacker.location.screenY > viewTop + viewHeight))
			{
				attacker.owner.screenView.centerViewOnHex(attacker.location);
			}
		}
		// The range multiplier is applied after the message is built, so the text never reflects
		// it, and the result stays an int.
		if (attacker.location.isAdjacent(defender.location) == false)
		{
			defDamage *= attacker.range_mult;
		}
		
		// The combat message is posted only when the attacker's own hex has 'v' first in the view
		// player's map, even if the defender's hex is the one that qualified for centring.
		if (attacker.owner.screenView.viewPlayer.myView[attacker.location.x][attacker.location.y].charAt(0) == 'v')
		{
			attacker.owner.screenView.addMessage(new MessageEvent(attacker, result, MessageEvent.msgType.COMBAT), false);
		}
		
		// Stored before takeHit because later steps test defender.location for null, and the
		// advance below still needs the hex the defender was standing on.
		Hex defenderTile = defender.location;
		
		defender.takeHit(defDamage, attacker, false);

		// Counter damage needs a surviving defender that still has a hex, melee adjacency without
		// range_only, and a defender able to attack the attacker's effective base; otherwise
		// atkDamage is discarded.
		if (atkDamage > 0 && defender.location != null && defender.str > 0)
		{
			if (attacker.location.isAdjacent(defender.location) && !attacker.range_only && defender.can_attack[attackerBase])
			{
				attacker.takeHit(atkDamage, defender, false);
			}
		}	
		
		// The attacker may advance only into a hex it can navigate, and only when its own location
		// is still set after any counterattack.
		if (attacker.location != null && !attacker.range_only && attacker.navigable(defenderTile))
		{
			// The hex must be empty of units, adjacent and free of any structure not on the
			// attacker's team; the extra move and fuel are granted before moveToHex is called.
			if (defenderTile.unitList.isEmpty() && defenderTile.isAdjacent(attacker.location) && (defenderTile.structure == null ||
				 (defenderTile.structure != null && defenderTile.structure.owner.teamID == attacker.owner.teamID)))
			{
				attacker.moves++;
				attacker.fuel++;
				attacker.moveToHex(defenderTile);
			}
			else
			{
				// When no advance happens, the attacker's surroundings in its owner's view are
				// refreshed from its current hex.
				attacker.owner.updateViewAround(attacker.location);
			}
		}		
		// Running out of attacks zeroes moves and ends the unit's turn even if it still had moves
		// left.
		if (attacker.attacks <= 0)
		{
			attacker.moves = 0;
		
			attacker.endUnitTurn();
		}

		// Fuel users pay one fuel per attack on top of any movement, and the unit explodes when
		// this brings fuel to exactly zero.
		if (attacker.uses_fuel)
		{
			attacker.fuel--;
			
			if (attacker.fuel == 0)
			{
				attacker.endUnitTurn();
				attacker.explode(false);
			}
		}

		// Repeated after the fuel step so that a unit that advanced, and so regained a move, still
		// stops once its attacks are used up.
		if (attacker.attacks <= 0)
		{
			attacker.moves = 0;
		}
		if (attacker.moves <= 0)
		{
			attacker.endUnitTurn();
		}
		
		return;
	}

	// Different from combat resolving, does nothing but decide randomly which target in the stack was hit.
	public static CustomUnit selectStackTarget(CustomUnit attacker, Hex target)
	{
		// The first pass collects a living enemy-team structure plus every unit whose base the
		// attacker can hit; if none qualify, the second pass collects units that can hit the
		// attacker instead.
		Random rnd = new Random();
		
		ArrayList<CustomUnit> possibleTargets = new ArrayList<CustomUnit>();
		
		// Structures are added without a can_attack check, only needing strength above zero and a
		// team different from the attacker's.
		if (target.structure != null)
		{
			if (target.structure.str > 0 && target.structure.owner.teamID != attacker.owner.teamID)
			{
				possibleTargets.add(target.structure);
			}
		}
		
		for (int i = 0; i < target.unitList.size(); i++)
		{
			if (attacker.can_attack[target.unitList.get(i).getBaseType()])
			{
				possibleTargets.add(target.unitList.get(i));
			}
		}
		
		// With two or more candidates, each is chosen with equal probability; for example, three
		// candidates each have a one in three chance.
		if (possibleTargets.size() > 1)
		{
			return possibleTargets.get(rnd.nextInt(possibleTargets.size()));
		}
		else if (possibleTargets.size() == 1)
		{
			return possibleTargets.get(0);
		}
		else
		{
			// Nothing in the stack can be attacked, so fall back to the units that can attack the attacker.
			
			if (target.structure != null)
			{
				if (target.structure.str > 0 && target.structure.owner.teamID != attacker.owner.teamID)
				{
					possibleTargets.add(target.structure);
				}
			}
			
			// Fallback for a stack with no attackable member: picks among units able to attack the
			// attacker's base, so the strike lands on whatever could fight back.
			for (int i = 0; i < target.unitList.size(); i++)
			{
				if (target.unitList.get(i).can_attack[attacker.getBaseType()])
				{
					possibleTargets.add(target.unitList.get(i));
				}
			}
			
			if (possibleTargets.size() > 1)
			{
				return possibleTargets.get(rnd.nextInt(possibleTargets.size()));
			}
			else if (possibleTargets.size() == 1)
			{
				return possibleTargets.get(0);
			}
			
		}

		// Null means the stack held nothing either pass accepted, so callers must handle a missing
		// target.
		return null;
	}

	/**
	 * Returns the hexes from the destination back toward the seeker in the order findNextNode
	 * fills them, or null when no route is found; an empty list means the destination is the
	 * seeker's own hex.
	 */
	public static ArrayList<Hex> findBestPath(CustomUnit seeker, Hex destination)
	{
		// A unit with no location or a null destination gets no path, before any map state is
		// touched.
		if (seeker.location == null || destination == null)
		{
			return null;
		}
		// A destination the unit cannot stay on is rejected unless the first view character there
		// is 'n', in which case the search is still attempted.
		if (!seeker.navigable(destination) && seeker.owner.myView[destination.x][destination.y].charAt(0) != 'n')
		{
			// If the unit's base type cannot legally stay at that hex.

			return null;
		}

		// The open list seeds the search; the closed list and path are filled by the recursive
		// step and shared across every recursion level.
		ArrayList<Hex> path = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();
		ArrayList<Hex> closed = new ArrayList<Hex>();

		int distance = 0;
		
		open.add(seeker.location);
				
		// Wipe the scores left over on the map from the last pathfind call.
		
		for (int x = 0; x < seeker.location.overMap.width; x++)
		{
			for (int y = 0; y < seeker.location.overMap.height; y++)
			{
				seeker.location.overMap.grid[x][y].heurScore = Integer.MAX_VALUE;
				seeker.location.overMap.grid[x][y].distScore = Integer.MAX_VALUE;
				seeker.location.overMap.grid[x][y].traveledScore = Integer.MAX_VALUE;
				
				seeker.location.overMap.grid[x][y].pfindParent = null;
			}
		}

		// The start hex gets a travelled score of zero, so its heuristic equals the direct
		// distance alone.
		seeker.location.distScore = seeker.location.getDirectDistance(destination);
		seeker.location.traveledScore = distance;
		seeker.location.heurScore = seeker.location.distScore + seeker.location.traveledScore;
		
		// The recursion writes into path directly, so the same list object is returned only when
		// findNextNode reports success.
		if (findNextNode(distance, seeker, seeker.location, destination, open, closed, path))
		{
			return path;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Flood-fills outward from the seeker across navigable hexes and, at the first explored water
	 * hex reached, returns the first non-empty path to any of that hex's neighbours.
	 */
	public static ArrayList<Hex> findSea(CustomUnit seeker)
	{
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();
		ArrayList<Hex> path = null;
			
		open.add(seeker.location);

		while (!open.isEmpty())
		{
			for (int i = open.size() - 1; i >= 0; i--)
			{
				// removeAll can shrink the open list in the middle of this loop, so stale indices
				// are skipped and handled on the next pass of the outer while.
				if (i < open.size())
				{
					ArrayList<Hex> neighbors = open.get(i).getNeighbors();
					// The water test reads the game's actual map rather than the player's view,
					// but only for hexes whose second view character is not 'X'.
					if (seeker.navigable(open.get(i)) && seeker.owner.myView[open.get(i).x][open.get(i).y].charAt(1) != 'X' &&
						seeker.owner.myGame.myMap.grid[open.get(i).x][open.get(i).y].elev == Hex.elevation.WATER)						
					{
						// Try to path to a neighbor of this known water hex.
						
						for (int j = 0; j < neighbors.size(); j++)
						{
							path = findBestPath(seeker, neighbors.get(j));
							
							if (path != null && !path.isEmpty())
							{
								return path;
							}
						}
					} 
										
					// Neighbours already checked can be added again here, but removeAll strips
					// them out straight away, so each hex is expanded at most once.
					for (int x = neighbors.size() - 1; x >= 0; x--)
					{
						if (seeker.navigable(neighbors.get(x)) && !open.contains(neighbors.get(x)))
						{
							open.add(neighbors.get(x));
						}
					}
					
					// Switch to closed array.
					checked.add(open.get(i));
					// Removes the expanded hex and any re-added checked hexes from open in one
					// step.
					open.removeAll(checked);
				}
			}
		}
		
		// When no reachable water yields a path, exploring unknown territory is the next option.
		return findUnexplored(seeker);
	}
	
	/**
	 * Flood-fills the whole map without any navigability filter and returns a route to the first
	 * hex that can refuel the seeker: water or river for amphibious units, an owned city, or a hex
	 * whose first unit is owned by the seeker and holds another unit with can_refuel for its base.
	 */
	public static ArrayList<Hex> findFuel(CustomUnit seeker)
	{
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();
		
		open.add(seeker.location);
		// myNeed follows the base type, with any value other than LAND or SEA mapped to AIR.
		int myNeed;
		// Any base other than LAND or SEA is mapped to AIR, so indexing can_refuel cannot go
		// beyond these three slots.
		if (seeker.getBaseType() == CustomUnit.LAND)
		{
			myNeed = CustomUnit.LAND;
		}
		else if (seeker.getBaseType() == CustomUnit.SEA)
		{
			myNeed = CustomUnit.SEA;
		}
		else
		{
			myNeed = CustomUnit.AIR;
		}

		while (!open.isEmpty())
		{
			for (int i = open.size() - 1; i >= 0; i--)
			{
				// The seeker's own hex is tested first, so an amphibious unit already on water or
				// river gets the path findBestPath gives for its current hex.
				if (seeker.amphibious && (open.get(i).elev == Hex.elevation.WATER || open.get(i).hasRiver))
				{
					return findBestPath(seeker, open.get(i));
				}
				else if (open.get(i).city != null && open.get(i).city.owner == seeker.owner)
				{
					return findBestPath(seeker, open.get(i));
				}
				else if (!open.get(i).unitList.isEmpty() && (open.get(i).unitList.get(0).owner == seeker.owner))
				{
					// Ownership is judged by the first unit in the stack only, and the seeker
					// itself never counts as a refuelling source.
					for (int j = 0; j < open.get(i).unitList.size(); j++)
					{
						if (open.get(i).unitList.get(j).can_refuel[myNeed] && open.get(i).unitList.get(j) != seeker)
						{
							return findBestPath(seeker, open.get(i));
						}
					}
				}
				
				// Neighbours are added with no duplicate or navigability check; removeAll of the
				// checked list clears all copies of expanded hexes.
				open.addAll(open.get(i).getNeighbors());

				// Switch to closed array.
				checked.add(open.get(i));
				open.removeAll(checked);
				
				// Clamps the index after removeAll shrinks the list; once open is empty this drops
				// the loop below zero and ends the pass.
				if (i >= open.size())	i = open.size() - 1;
			}
		}
		// The first matching hex ends the search even when findBestPath returns null for it, so
		// null here or above both mean no route.
		return null;
	}
	
	/**
	 * Flood-fills over navigable hexes and returns a route to the first owned city that
	 * findBestPath can reach; unreachable cities are passed over and the search continues.
	 */
	public static ArrayList<Hex> findFriendlyCity(CustomUnit seeker)
	{
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();

		open.add(seeker.location);

		while (!open.isEmpty())
		{
			for (int i = open.size() - 1; i >= 0; i--)
			{
				// findBestPath runs twice for a qualifying city, once to test reachability and
				// once for the returned list.
				if (open.get(i).city != null && open.get(i).city.owner == seeker.owner && findBestPath(seeker, open.get(i)) != null)
				{
					return findBestPath(seeker, open.get(i));
				}
				else
				{
					for (Hex h : open.get(i).getNeighbors())
					{
						// Checking both the closed list and navigability keeps the fill within the
						// area the unit can actually enter.
						if (!checked.contains(h) && seeker.navigable(h))
						{
							open.add(h);
						}
					}
				}

				// Switch to closed array.
				checked.add(open.get(i));
				open.removeAll(checked);
				
				if (i >= open.size())	i = open.size() - 1;
			}
		}

		return null;	// Entire area has been explored and no city was found. Nothing to do.
	}
	
	/**
	 * Works backwards from the destination, repeatedly choosing a fuel source nearer to it as an
	 * intermediate stop until the remaining stop is within fuelCap of the seeker, then pathfinds
	 * to that stop. Early returns give the list of stops gathered so far ending with the current
	 * destination, not a hex-by-hex route.
	 */
	public static ArrayList<Hex> findAirPath(CustomUnit seeker, Hex destination)
	{
		int maxLegDist = 0;	// The max distance the largest leg of a flight can be (fuel cap).

		// We look for fuel sources near the destination. Later legs of the flight have first priority.
		// Then we look near those leg targets. This process continues until we reach closer than our limit from the unit's position.

		ArrayList<Hex> fuelSources = new ArrayList<Hex>();	// This array holds all viable fueling options for the trip.
		ArrayList<Hex> path = new ArrayList<Hex>();			// The literal trip, in stops.

		int myNeed;
		
		if (seeker.getBaseType() == CustomUnit.LAND)
		{
			myNeed = CustomUnit.LAND;	
		}
		else if (seeker.getBaseType() == CustomUnit.SEA)
		{
			myNeed = CustomUnit.SEA;	
		}
		else
		{
			myNeed = CustomUnit.AIR;
		}

		// Owned cities count as fuel sources, except one standing on the seeker's current hex.
		for (int i = 0; i < seeker.owner.cityList.size(); i++)
		{
			if (seeker.owner.cityList.get(i).location != seeker.location)
			{
				fuelSources.add(seeker.owner.cityList.get(i).location);
			}
		}
		// Unit locations are added as is, so null locations and the seeker's own hex can enter the
		// list; the null test below skips the former.
		for (int i = 0; i < seeker.owner.unitList.size(); i++)	
		{
			if (seeker.owner.unitList.get(i).can_refuel[myNeed])
			{
					fuelSources.add(seeker.owner.unitList.get(i).location);
			}
		}
		
		// maxLegDist starts at 0, so the loop always runs at least once unless the destination is
		// the seeker's own hex.
		while (destination.getDirectDistance(seeker.location) > maxLegDist)
		{
			int bestLegDist = Integer.MAX_VALUE;
			Hex bestLeg = null;
			// Set inside the loop, so from the first pass on, each leg is bounded by the unit's
			// fuel capacity.
			maxLegDist = seeker.fuelCap;
			
			for (int i = 0; i < fuelSources.size(); i++)
			{
				// A candidate must be the closest to the current destination so far, within
				// fuelCap of it, and closer to it than the seeker is.
				if (fuelSources.get(i) != null && fuelSources.get(i).getDirectDistance(destination) < bestLegDist && 
					fuelSources.get(i).getDirectDistance(destination) < maxLegDist &&
					destination.getDirectDistance(fuelSources.get(i)) < seeker.location.getDirectDistance(destination))
				{
					bestLegDist = fuelSources.get(i).getDirectDistance(destination);
					bestLeg = fuelSources.get(i);
				}
			}
			
			if (bestLeg != null)
			{
				// With the seeker 15 hexes from the destination and a source 4 from it, fuel of 20
				// gives 19, which returns just the destination; fuel of 6 makes the source the new
				// destination.
				if (seeker.location.getDirectDistance(destination) + destination.getDirectDistance(bestLeg) > seeker.fuel)
				{			
					path.add(bestLeg);

					fuelSources.remove(bestLeg);
					// The chosen stop is removed from the candidates so later passes cannot pick
					// it again.
					destination = bestLeg;
				}
				else
				{
					path.add(destination);
					return path;
				}
			}
			else
			{
				// No suitable stop along the way.
				path.add(destination);
				return path;
			}
		}

		// Reached only once the latest stop lies within fuelCap of the seeker; the last stop added
		// is the one nearest the seeker.
		if (path != null && !path.isEmpty())
		{
			return findBestPath(seeker, path.get(path.size() - 1));		// Set the last stop of the flight to pathfind to.
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Flood-fills over navigable hexes, shuffling the frontier on each outer pass, and returns the
	 * first non-empty path to a hex whose second view character is 'X'.
	 */
	public static ArrayList<Hex> findUnexplored(CustomUnit seeker)
	{
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();
		ArrayList<Hex> path = null;

		open.add(seeker.location);

		while (!open.isEmpty())
		{
			Collections.shuffle(open);
			// So the unit isn't always wandering the same paths when exploring.
			
			for (int i = open.size() - 1; i >= 0; i--)
			{
				if (i < open.size())
				{					
					// The hex must be navigable itself, and a path must actually exist;
					// unreachable unexplored hexes are skipped and the fill carries on past them.
					if (seeker.navigable(open.get(i)) && seeker.owner.myView[open.get(i).x][open.get(i).y].charAt(1) == 'X')
					{
						path = findBestPath(seeker, open.get(i));

						if (path != null && !path.isEmpty())
						{
							return path;
						}
					}
					
					if (open.get(i) == null)
					{
						System.out.println("WTF just happened lol");
					}
					
					
					ArrayList<Hex> neighbors = open.get(i).getNeighbors();
					
					for (int x = neighbors.size() - 1; x >= 0; x--)
					{
						if (seeker.navigable(neighbors.get(x)) && !open.contains(neighbors.get(x)))
						{
							open.add(neighbors.get(x));
						}
					}
					
					// Switch to closed array.
					checked.add(open.get(i));
					open.removeAll(checked);
				}
			}
		}
		
		if (seeker.getBaseType() == CustomUnit.SEA)
		{
			// A ship that finds nothing reachable left to explore marks the sea as explored.
			
			seeker.owner.seaExplored = true;
		}

		// Called only after the whole reachable area has been searched without a result.
		return exploreArea(seeker);
	}
	
	/**
	 * Scans a square around the seeker for the reachable hex that has gone longest unseen,
	 * preferring a shorter path when a new hex is at least as old, then returns a route to it. It
	 * sends the unit for fuel first when fuel is low, or to a friendly city when nothing
	 * qualifies.
	 */
	public static ArrayList<Hex> exploreArea(CustomUnit seeker)	// Triggered when findUnexplored loop fails.
	{
		int oldest = -1;
		Hex target = null;
		int searchRange = 7;
		
		// The window covers from 7 below to 6 above the seeker's coordinate, for example x from 3
		// to 16 when the seeker is at x 10.
		for (int x = seeker.location.x - searchRange; x < seeker.location.x + searchRange; x++)
		{
			// Column and row 0 are skipped and the loops stop before the last index, so hexes on
			// the outer edge of the view array are never chosen.
			if (x < 1)
			{
				continue;
			}
			else if (x >= seeker.owner.myView.length - 1)
			{
				break;
			}

			for (int y = seeker.location.y - searchRange; y < seeker.location.y + searchRange; y++)
			{
				if (y < 1)
				{
					continue;
				}
				else if (y >= seeker.owner.myView[x].length - 1)
				{
					break;
				}

				// Days since this hex was last seen.
				int age = Integer.parseInt(seeker.owner.myView[x][y].substring(seeker.owner.myView[x][y].indexOf('d') + 1));
				// The view string must hold a 'd' followed only by a day number, or parseInt
				// throws; age is the current day minus that value.
				age = seeker.owner.myGame.days - age;
				
				// Each accepted candidate costs up to three full pathfinds, including recomputing
				// the current target's path for the comparison.
				if (age >= oldest && findBestPath(seeker, seeker.owner.myGame.myMap.grid[x][y]) != null)
				{
					if (target != null)
					{
						if (findBestPath(seeker, seeker.owner.myGame.myMap.grid[x][y]).size() < findBestPath(seeker, target).size())
						{
							oldest = age;
							target = seeker.owner.myGame.myMap.grid[x][y];
						}
					}
					else
					{
						oldest = age;
						target = seeker.owner.myGame.myMap.grid[x][y];
					}
				}
			}	
		}
		
		// Low fuel takes priority over any target found; for example, fuelCap 10 sends the unit to
		// refuel at fuel 4 or below.
		if (seeker.uses_fuel && seeker.fuel <= (seeker.fuelCap/2) - 1)
		{
			return findFuel(seeker);
		}
		else if (target == null)
		{
			// Nothing to revisit in our area and we're not running low on fuel,
			// so head towards the nearest friendly city.
			
			return findFriendlyCity(seeker);
		}
		
		return findBestPath(seeker, target);
	}

	/**
	 * One expansion of a best-first search that calls itself once per expanded hex, so movesSoFar
	 * is the recursion depth. Scores and parent links are written onto the Hex objects, and the
	 * path is rebuilt from parent links once the destination is expanded.
	 */
	public static boolean findNextNode(int movesSoFar, CustomUnit seeker, Hex from, Hex destination, ArrayList<Hex> open, ArrayList<Hex> closed, ArrayList<Hex> path)
	{
		try
		{
			// Index 0 is the default pick without a navigability test; later entries replace it
			// only when they are navigable and have a strictly lower heuristic.
			int best = 0;

			for (int i = open.size() - 1; i >= 0; i--)
			{				
				if (open.get(i).heurScore < open.get(best).heurScore && seeker.navigable(open.get(i)))
				{
					best = i;
				}
			}
		
			// The picked hex is moved from open to closed before its neighbours are examined, so
			// it can never be reopened.
			Hex next = open.get(best);
			closed.add(next);
			open.remove(next);
			
			ArrayList<Hex> adjacent = next.getNeighbors();
			
			for (int i = 0; i < adjacent.size(); i++)
			{
				
				// Closed hexes are never re-scored, so the first time a hex is expanded fixes its
				// parent for good.
				if (closed.contains(adjacent.get(i)))
				{
					continue;
				}
				
				if (!open.contains(adjacent.get(i)))
				{
					if (seeker.navigable(adjacent.get(i)))
					{
						open.add(adjacent.get(i));
						adjacent.get(i).pfindParent = next;
						
						// Direct distance is the starting point; on-screen distance is blended in
						// below and the sum halved.
						adjacent.get(i).distScore = adjacent.get(i).getDirectDistance(destination);
						
						// Terrain adjustments apply only when the second view character is not
						// 'X'.
						if (seeker.owner.myView[adjacent.get(i).x][adjacent.get(i).y].charAt(1) != 'X')
						{
							// Terrain costs only apply to explored hexes.

							if (seeker.baseType != CustomUnit.AIR && !seeker.ignores_slow && seeker.maxSpd > 1 &&
								(adjacent.get(i).hasForest || adjacent.get(i).hasRiver ||
								 (seeker.amphibious && adjacent.get(i).elev.ordinal() != seeker.baseType)))
							{
								// Slow terrain adds two hexes' worth of pixels, for example 80
								// with hexSize 40, for non-air units that do not ignore slow
								// terrain and have maxSpd above 1.
								adjacent.get(i).distScore += 2 * seeker.owner.screenView.hexSize;
							}
							
							// Units desire forest's defense where they don't control the hex.

							if (seeker.baseType != CustomUnit.AIR && adjacent.get(i).hasForest)
							{
								if (adjacent.get(i).activeControl() != adjacent.get(i).playerControl[ seeker.owner.teamID])
								{
									// With hexSize 40 and maxSpd 3, this subtracts 123 against the
									// 80 penalty above, a net pull of 43 toward forest the team
									// does not actively control.
									adjacent.get(i).distScore -= seeker.maxSpd * (seeker.owner.screenView.hexSize + 1);	// This actually overwrites the forest penalty completely.
								}
							}

							// Structures of other teams are avoided.
						
							if (adjacent.get(i).structure != null)
							{
								if (adjacent.get(i).structure.owner.teamID != seeker.owner.teamID)
								{
									// An enemy-team structure adds maxSpd times hexSize, for
									// example 120 with maxSpd 3 and hexSize 40.
									adjacent.get(i).distScore += seeker.maxSpd * seeker.owner.screenView.hexSize;
								}
							}
						}

						// Blend in the on-screen distance to the goal.
						
						adjacent.get(i).distScore += adjacent.get(i).distOnScreen(destination) - (seeker.owner.screenView.hexSize);
						// For example, a direct distance of 6 plus an on-screen distance of 200
						// minus hexSize 40 gives 166, halved to 83.
						adjacent.get(i).distScore /= 2;
						
						// The 8-point bonus for 'X' hexes applies only to units that cannot
						// traverse both land and sea.
						if ((!seeker.traversable[CustomUnit.LAND] || !seeker.traversable[CustomUnit.SEA]) && seeker.owner.myView[adjacent.get(i).x][adjacent.get(i).y].charAt(1) == 'X')
						{
							adjacent.get(i).distScore -= 8;	// Unexplored hexes are favored.
						}		

						// The travelled score is twice the number of expansions so far, not the
						// length of the route through this hex's parents.
						adjacent.get(i).traveledScore = movesSoFar * 2;
						adjacent.get(i).heurScore = adjacent.get(i).distScore + adjacent.get(i).traveledScore;
					}
				}
				else if (adjacent.get(i).traveledScore > movesSoFar && seeker.navigable(adjacent.get(i)))
				{
					// A shorter route to an already open hex was found, so its scores are updated.
					
					adjacent.get(i).pfindParent = next;
					
					// Re-scoring here differs from the first-open branch: the slow penalty is
					// maxSpd times hexSize, only land units get the forest pull, no structure
					// penalty or hexSize offset is applied, and the unexplored bonus applies to
					// every unit.
					adjacent.get(i).distScore = adjacent.get(i).getDirectDistance(destination);

					if (seeker.owner.myView[adjacent.get(i).x][adjacent.get(i).y].charAt(1) != 'X')
					{
						if (seeker.getBaseType() != CustomUnit.AIR && !seeker.ignores_slow && seeker.maxSpd > 1 &&
								(adjacent.get(i).hasForest || adjacent.get(i).hasRiver))
						{
							adjacent.get(i).distScore += seeker.maxSpd * seeker.owner.screenView.hexSize;
						}
						
						// Land units desire forest's defense where they don't control the hex.
						
						if (seeker.getBaseType() == CustomUnit.LAND && adjacent.get(i).hasForest)
						{
							if (adjacent.get(i).activeControl() != adjacent.get(i).playerControl[seeker.owner.teamID])
							{
								// Subtracts maxSpd times hexSize plus one, so when the slow
								// penalty above also applied, the net effect on this hex is
								// exactly minus 1.
								adjacent.get(i).distScore -= (seeker.maxSpd * seeker.owner.screenView.hexSize) + 1;	// This actually overwrites the forest penalty completely.
							}
						}
					}

					adjacent.get(i).distScore += adjacent.get(i).distOnScreen(destination);
					adjacent.get(i).distScore /= 2;
					
					if (seeker.owner.myView[adjacent.get(i).x][adjacent.get(i).y].charAt(1) == 'X')
					{
						adjacent.get(i).distScore -= 8;	// Unexplored hexes are favored.
					}		
					
					adjacent.get(i).traveledScore = movesSoFar * 2;
					adjacent.get(i).heurScore = adjacent.get(i).distScore + adjacent.get(i).traveledScore;
				}
			}

			// Success is decided only when the destination is the hex being expanded, not when it
			// is first opened.
			if (next == destination)
			{
				// The path runs from the destination back to, but not including, the starting hex.
				for (Hex step = next; step.pfindParent != null; step = step.pfindParent)	
				{
					path.add(step);
				}
				return true;
			}
			else if (movesSoFar > 4 * seeker.owner.myGame.myMap.width)
			{
				// Give up on overly long searches.
				return false;
			}
			else if (!open.isEmpty())
			{
				// Recurses once per expansion, so a long search can build a call stack up to about
				// four times the map width deep.
				return findNextNode(movesSoFar + 1, seeker, next, destination, open, closed, path);
			}
			else
			{
				return false;
			}
		}
		catch (NullPointerException e)
		{
			// Each level catches its own NullPointerException, so a null met anywhere in the
			// search is reported as no path rather than thrown to the caller.
			return false;
		}
	}
	
	/**
	 * Flood-fills navigable hexes looking for known land where the team's control falls short of
	 * the total, and returns a path to the hex beside it for non-air units or to the hex itself
	 * for air units. Falls back to findUnexplored when nothing is found.
	 */
	public static ArrayList<Hex> findUncontrolled(CustomUnit seeker)
	{
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();
		
		ArrayList<Hex> path = null;

		open.add(seeker.location);

		while (!open.isEmpty()) 
		{
			for (int i = open.size() - 1; i >= 0; i--)
			{
				if (i < open.size())
				{
					ArrayList<Hex> neighbors = open.get(i).getNeighbors();
					
					if (seeker.navigable(open.get(i)))
					{
						if (seeker.getBaseType() != CustomUnit.AIR)
						{
							for (int j = 0; j < neighbors.size(); j++) 
							{
								// For this brain setting the code requires the team's control on
								// the land to be zero while total control exceeds it.
								if (seeker.owner.myBrain.aggro > 15 && seeker.owner.myBrain.defn < 11)
								{
									// Very aggressive AI only seek land no team controls.
									if (seeker.owner.myView[neighbors.get(j).x][neighbors.get(j).y].charAt(1) != 'X' &&
											neighbors.get(j).playerControl[seeker.owner.teamID] == 0 &&
											neighbors.get(j).playerControl[seeker.owner.teamID] < neighbors.get(j).totalControl() &&
											neighbors.get(j).elev == Hex.elevation.LAND)
									{
										// The path leads to the open hex being expanded, not to
										// the neighbouring land that matched, so the unit stops
										// adjacent to the target.
										path = findBestPath(seeker, open.get(i));

										if (path != null && !path.isEmpty())
										{
											// tile is uncontrolled, so we open a path to the tile we are walking on.
											return path;
										}
									}
									
								}
								else
								{
									// Otherwise, find land not fully controlled by our team.
									if (seeker.owner.myView[neighbors.get(j).x][neighbors.get(j).y].charAt(1) != 'X' &&
									neighbors.get(j).playerControl[seeker.owner.teamID] < neighbors.get(j).totalControl() && neighbors.get(j).elev == Hex.elevation.LAND)
									{
										path = findBestPath(seeker, open.get(i));

										if (path != null && !path.isEmpty())
										{
											// tile is uncontrolled, so we open a path to the tile we are walking on.
											return path;
										}
									}
								}
							}
						}
						else	// Air units check the hex itself.
						{
							// Air units use the same two control rules but test the expanded hex
							// itself rather than its neighbours.
							if (seeker.owner.myBrain.aggro > 15 && seeker.owner.myBrain.defn < 11)
							{
								// Very aggressive AI only seek land no team controls.
								if (seeker.owner.myView[open.get(i).x][open.get(i).y].charAt(1) != 'X' &&
										open.get(i).playerControl[seeker.owner.teamID] == 0 &&
										open.get(i).playerControl[seeker.owner.teamID] < open.get(i).totalControl() &&
										open.get(i).elev == Hex.elevation.LAND)
								{
									path = findBestPath(seeker, open.get(i));
									
									if (path != null && !path.isEmpty())
									{
										// tile is uncontrolled, so we open a path to the tile we are walking on.
										return path;
									}
								}
							}
							else
							{
								if (seeker.owner.myView[open.get(i).x][open.get(i).y].charAt(1) != 'X' &&
										open.get(i).playerControl[seeker.owner.teamID] < open.get(i).totalControl() &&
										open.get(i).elev == Hex.elevation.LAND)
								{
									path = findBestPath(seeker, open.get(i));
									
									if (path != null && !path.isEmpty())
									{
										// tile is uncontrolled, so we open a path to the tile we are walking on.
										return path;
									}
								}
							}
						}
					}
					
					if (open.get(i) == null)
					{
						System.out.println("WTF just happened lol");
					}
					
					for (int x = neighbors.size() - 1; x >= 0; x--)
					{
						if (seeker.navigable(neighbors.get(x)) && !open.contains(neighbors.get(x)))
						{
							open.add(neighbors.get(x));
						}
					}
					
					checked.add(open.get(i));
					open.removeAll(checked);
				}
			}
		}

		// Reaching this line means no qualifying land was reachable within the navigable area.
		return findUnexplored(seeker);
	}

	/**
	 * Flood-fills navigable hexes for known land where the seeker's team has zero control, using
	 * the neighbour test for surface units and the hex itself for air units. Returns null, with no
	 * fallback search, when none is reachable.
	 */
	public static ArrayList<Hex> findNewContinent(CustomUnit seeker)
	{
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();
		
		ArrayList<Hex> path = null;

		open.add(seeker.location);

		while (!open.isEmpty()) 
		{
			for (int i = open.size() - 1; i >= 0; i--)
			{
				if (i < open.size())
				{
					ArrayList<Hex> neighbors = open.get(i).getNeighbors();
					
					if (seeker.navigable(open.get(i)))
					{
						if (seeker.getBaseType() != CustomUnit.AIR)
						{
							for (int j = 0; j < neighbors.size(); j++) 
							{
								// Look for known land that our team has no control over.
								
								if (seeker.owner.myView[neighbors.get(j).x][neighbors.get(j).y].charAt(1) != 'X' &&
								neighbors.get(j).playerControl[seeker.owner.teamID] == 0 && neighbors.get(j).elev == Hex.elevation.LAND)
								{
									// As in findUncontrolled, the route ends on the expanded hex
									// next to the land, not on the land itself.
									path = findBestPath(seeker, open.get(i));

									if (path != null && !path.isEmpty())
									{
										// tile is uncontrolled, so we open a path to the tile we are walking on.
										return path;
									}
								}
							}
						}
						else
						{
							if (seeker.owner.myView[open.get(i).x][open.get(i).y].charAt(1) != 'X' &&
									open.get(i).playerControl[seeker.owner.teamID] == 0 && open.get(i).elev == Hex.elevation.LAND)
							{
								path = findBestPath(seeker, open.get(i));
								
								if (path != null && !path.isEmpty())
								{
									// tile is uncontrolled, so we open a path to the tile we are walking on.
									return path;
								}
							}
						}
					}
					
					if (open.get(i) == null)
					{
						System.out.println("WTF just happened lol");
					}
					
					for (int x = neighbors.size() - 1; x >= 0; x--)
					{
						if (seeker.navigable(neighbors.get(x)) && !open.contains(neighbors.get(x)))
						{
							open.add(neighbors.get(x));
						}
					}
					
					checked.add(open.get(i));
					open.removeAll(checked);
				}
			}
		}

		// Null tells the caller no uncontrolled known land is reachable.
		return null;
	}

    /**
     * The source must be fully loaded, since getWidth(null) gives -1 for an image whose size is
     * not yet known and the BufferedImage constructor rejects that.
     */
    static BufferedImage flipIcon(Image source){
       BufferedImage flipped = new BufferedImage(source.getWidth(null), source.getHeight(null), BufferedImage.TYPE_INT_ARGB);
       Graphics g = flipped.createGraphics();
       g.drawImage(source, 0, 0, null);
       g.dispose();
       
       // Translating by the width and then scaling x by -1 maps each pixel x to width minus x, a
       // horizontal mirror that stays inside the image bounds.
       AffineTransform tx = AffineTransform.getTranslateInstance(source.getWidth(null), 0);
       tx.scale(-1, 1);
       
       AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
       // Passing null as the destination makes filter allocate a new image, so the intermediate
       // copy is not returned to the caller.
       return op.filter(flipped, null);
    }
    
    /**
     * Only the first standing order decides the label; with no orders, a non-empty pathFinding
     * list reads as moving.
     */
    static String getOrderString(CustomUnit unit)
	{
    	String order = "";
    	
		if (unit.standingOrders.isEmpty())
		{
			if (unit.pathFinding.isEmpty())
			{
				order = "Standing By";
			}
			else
			{
				order = "Moving";
			}
		}
		else if (unit.standingOrders.get(0).command == Order.orderType.SLEEP)
		{
			order = "Asleep";
		}
		else if (unit.standingOrders.get(0).command == Order.orderType.EXPLORE)
		{
			order = "Exploring";
		}
		else if (unit.standingOrders.get(0).command == Order.orderType.REFUEL)
		{
			order = "Refueling";
		}
		else if (unit.standingOrders.get(0).command == Order.orderType.PATROL)
		{
			order = "Patrolling";
		}
		else if (unit.standingOrders.get(0).command == Order.orderType.ATTACK)
		{
			order = "Aggressive";
		}
		else if (unit.standingOrders.get(0).command == Order.orderType.GARRISON)
		{
			order = "Guarding";
		}
		else if (unit.standingOrders.get(0).command == Order.orderType.EMBARK)
		{
			order = "Boarding";
		}
		else if (unit.standingOrders.get(0).command == Order.orderType.PICKUP)
		{
			order = "Loading";
		}
		else if (unit.standingOrders.get(0).command == Order.orderType.DROPOFF)
		{
			order = "Transporting";
		}
		else if (unit.standingOrders.get(0).command == Order.orderType.REPAIR)
		{
			order = "Seeking Repair";
		}
		else if (unit.standingOrders.get(0).command == Order.orderType.SKIP)
		{
			// SKIP gets a label with an ellipsis, distinct from the plain label used for any order
			// type not listed.
			order = "Waiting...";
		}
		else
		{
			order = "Waiting";
		}
		return order;
	}

    /**
     * Copies a file, or a directory tree recursively, to dest, overwriting existing files and
     * printing errors instead of throwing them.
     */
    public static void copyFile(String source, String dest)
    {
        try {
            File sourceFile = new File(source);        
            File destFile = new File(dest);
            
            // Make any dirs that do not exist
            File dir = new File(destFile.getParent());
            // Only the parent of dest is created, so an empty source directory yields no
            // destination directory; dest must have a parent path, or the File constructor
            // receives null.
            dir.mkdirs();
            
            // Each child is copied to a path built by joining dest and the child's name with a
            // forward slash.
            if (sourceFile.isDirectory())
            {
            	File[] files = sourceFile.listFiles();
            	
            	for (File child : files)
            	{
            		copyFile(child.getPath(), destFile.getPath() + "/" + child.getName());
            	}
            	
            	return;
            }
            // Both streams are closed however the copy ends. An existing destination file is overwritten.
            try (InputStream in = new FileInputStream(sourceFile); OutputStream out = new FileOutputStream(destFile))
            {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, so the loop stops there; each pass writes only the
            // bytes actually read.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);}
            }
    
            System.out.println("File copied.");
        }
        catch(FileNotFoundException ex)
        {
            // Failures are only printed, so callers cannot tell a failed copy from a successful
            // one.
            System.out.println(ex.getMessage());
        }
        catch(IOException e) {
            System.out.println(e.getMessage());
        }
    }
    
    /**
     * Builds the text for a combat preview: attacker modifier lines, an odds line, then defender
     * modifier lines. It applies most of resolveCombat's threshold rules without rolling, and its
     * helpless-defender rule also requires structBonus to be -1.
     */
    public static String analyzeCombat(CustomUnit attacker, CustomUnit defender)
	{		
		// Describes the modifiers and odds of an attack without resolving it.

		final int CHANCE_BASE = 33;
		
		int drawThreshold = CHANCE_BASE;
		int winThreshold = CHANCE_BASE * 2;
		String attackString = "";
		String defendString = "";
		String oddsString = "";
		
		// Factoring in rank bonuses...

		drawThreshold -= attacker.rank * 5 - defender.rank * 5;
		winThreshold -= attacker.rank * 5 - defender.rank * 5;
		
		// The rank shift above applies at any rank, but the label appears only from rank 2
		// upwards.
		if (attacker.rank >= 2)
		{
			attackString += "+ Rank" + "\n";
		}
		if (defender.rank >= 2)
		{
			defendString += "+ Rank" + "\n";
		}
		
		int attackerBase = attacker.getBaseType();
		int defenderBase = defender.getBaseType();
		
		// Amphibious units outside of rivers fight as the environment they are currently in.
		
		if (attacker.getBaseType() != CustomUnit.AIR && attacker.amphibious && !attacker.location.hasRiver)
		{
			if (attacker.location.elev == Hex.elevation.WATER)
			{
				attackerBase = CustomUnit.SEA;
			}
			else if (attacker.location.elev == Hex.elevation.LAND)
			{
				attackerBase = CustomUnit.LAND;
			}
		}
		
		if (defender.getBaseType() != CustomUnit.AIR && defender.amphibious && !defender.location.hasRiver)
		{
			if (defender.location.elev == Hex.elevation.WATER)
			{
				defenderBase = CustomUnit.SEA;
			}
			else if (defender.location.elev == Hex.elevation.LAND)
			{
				defenderBase = CustomUnit.LAND;
			}
		}
		
		winThreshold = winThreshold - attacker.base_attack[0][defenderBase];
		drawThreshold = drawThreshold - attacker.base_attack[1][defenderBase];
		
		// Only bonuses beyond 10 in either direction are shown; smaller values still shift the
		// thresholds but produce no line.
		if (attacker.can_attack[defenderBase] && attacker.base_attack[0][defenderBase] > 10)
		{
			// One sign per two tens, rounded up: a value of 35 gives 3 and then 1, so two signs,
			// while 15 or 20 gives one.
			for (int b = attacker.base_attack[0][defenderBase] / 10; b > 0; b -= 2)
			{
				attackString += "+";
			}
			attackString += " vs. ";
			switch (defenderBase)
			{
				case CustomUnit.LAND:
					attackString += "Land Units\n";
					break;
				case CustomUnit.SEA:
					attackString += "Sea Units\n";
					break;
				case CustomUnit.AIR:
					attackString += "Air Units\n";
					break;
			}
		}
		else if (attacker.can_attack[defenderBase] && attacker.base_attack[0][defenderBase] < -10)
		{
			for (int b = (0 - attacker.base_attack[0][defenderBase]) / 10; b > 0; b -= 2)
			{
				attackString += "-";
			}
			attackString += " vs. ";
			switch (defenderBase)
			{
				case CustomUnit.LAND:
					attackString += "Land Units\n";
					break;
				case CustomUnit.SEA:
					attackString += "Sea Units\n";
					break;
				case CustomUnit.AIR:
					attackString += "Air Units\n";
					break;
			}
		}
		else if (attacker.can_attack[defenderBase] == false)
		{
			// Assignment replaces any rank line already written, so this warning stands alone in
			// the attacker text.
			attackString = "!!! CANNOT ATTACK!\n";
			
			winThreshold += 200;
			drawThreshold += 200;
		}
		
		winThreshold = winThreshold + defender.base_defense[0][attackerBase];
		drawThreshold = drawThreshold + defender.base_defense[1][attackerBase];
		
		// Defender bonuses are listed only when the defender can attack the attacker's base,
		// although the thresholds shift either way.
		if (defender.can_attack[attackerBase] && defender.base_defense[0][attackerBase] > 10)
		{
			for (int b = defender.base_defense[0][attackerBase] / 10; b > 0; b -= 2)
			{
				defendString += "+";
			}
			defendString += " vs. ";
			switch (attackerBase)
			{
				case CustomUnit.LAND:
					defendString += "Land Units\n";
					break;
				case CustomUnit.SEA:
					defendString += "Sea Units\n";
					break;
				case CustomUnit.AIR:
					defendString += "Air Units\n";
					break;
			}
		}
		else if (defender.can_attack[attackerBase] && defender.base_defense[0][attackerBase] < -10)
		{
			for (int b = (0 - defender.base_defense[0][attackerBase]) / 10; b > 0; b -= 2)
			{
				defendString += "-";
			}
			defendString += " vs. ";
			switch (attackerBase)
			{
				case CustomUnit.LAND:
					defendString += "Land Units\n";
					break;
				case CustomUnit.SEA:
					defendString += "Sea Units\n";
					break;
				case CustomUnit.AIR:
					defendString += "Air Units\n";
					break;
			}
		}
		
		// Units which can't attack this base are helpless against it.
		
		if (defender.can_attack[attackerBase] == false && defender.location.isAdjacent(attacker.location) && defender.structBonus == -1)
		{
			winThreshold -= 100;
			drawThreshold -= 100;
			
			defendString += "!!! Helpless vs. ";
			switch (attackerBase)
			{
				case CustomUnit.LAND:
					defendString += "Land Units\n";
					break;
				case CustomUnit.SEA:
					defendString += "Sea Units\n";
					break;
				case CustomUnit.AIR:
					defendString += "Air Units\n";
					break;
			}
		}
				
		if (attacker.location.hasForest && attackerBase != CustomUnit.AIR)
		{
			drawThreshold -= 10;
			winThreshold -= 10;
			
			attackString += "+ Forest\n";
		}
		if (attacker.location.hasRiver && !attacker.traversable[CustomUnit.SEA])
		{
			drawThreshold += 10;
			winThreshold += 10;
			
			attackString += "- Wetland\n";
		}
		
		// An empty string is returned for a defender with no hex, skipping the rest of the
		// preview.
		if (defender.location == null)
		{
			return "";
		}
		if (defender.location.hasForest && defenderBase != CustomUnit.AIR)
		{
			drawThreshold += 10;
			winThreshold += 10;
			
			defendString += "+ Forest\n";
		}
		if (defender.location.hasRiver && !defender.traversable[CustomUnit.SEA])
		{
			drawThreshold -= 10;
			winThreshold -= 10;
			
			defendString += "- Wetland\n";
		}
		
		// Sea units in port fight at a disadvantage.
		if (attackerBase == CustomUnit.SEA && attacker.location.city != null)
		{
			drawThreshold += 30;
			winThreshold += 30;
			
			attackString += "-- Sea Unit in Port\n";
		}
		if (defenderBase == CustomUnit.SEA && defender.location.city != null)
		{
			drawThreshold -= 30;
			winThreshold -= 30;
			
			defendString += "-- Sea Unit in Port\n";
		}

		// Helpless buildings are very easy to hit.
		if (defender.maxSpd <= 0 && (defender.power == 0 || !defender.rooted))
		{
			drawThreshold -= 200;
			winThreshold -= 200;
			
			defendString += "!!! Helpless Building\n";
		}
		
		// Helpless buildings attacking get a big penalty.
		if (attacker.maxSpd <= 0 && (attacker.power == 0 || !attacker.rooted))
		{
			drawThreshold += 200;
			winThreshold += 200;
			
			attackString += "!!! Helpless Building\n";
		}
		
		// Other visible defenders in the stack make the outcome uncertain.
		boolean others = false;
		
		// Any other unit counts unless it is an unrevealed stealth unit or an unrevealed land unit
		// in forest, so the preview only reflects units the attacker can see.
		for (CustomUnit u : defender.location.unitList)
		{
			if ((u.revealed == false && u.stealth) || (defender.location.hasForest && (u.getBaseType() == CustomUnit.LAND && u.revealed == false)) || u == defender)
			{
				continue;
			}
			else
			{
				others = true;
			}
		}
		// A structure different from the defender counts as another defender only with power above
		// zero and the defender's owner.
		if (defender.location.structure != null && defender.location.structure != defender && defender.location.structure.power > 0 && defender.location.structure.owner == defender.owner)
		{
			others = true;
		}
		
		// A visible stack or an out-of-range target replaces the odds rating with an uncertainty
		// notice.
		if (others)
		{
			oddsString = "\nOdds: UNCERTAIN\nUnits in Stack";
		}
		else if (defender.location.getDirectDistance(attacker.location) > attacker.range)
		{
			oddsString = "\nOdds: UNCERTAIN\nOut of Range";
		}
		else
		{
			// Higher values are worse for the attacker; the base thresholds give 33 plus 33, which
			// is 66 and reads as poor.
			int odds = drawThreshold + (winThreshold / 2);
			
			// The ranges share their end points, so a boundary value takes the first branch that
			// matches, for example 60 reads as close and 80 as poor.
			if (odds <= 60 && odds >= 40)
			{
				oddsString = "\nOdds: CLOSE";
			}
			else if (odds <= 80 && odds >= 60)
			{
				oddsString = "\nOdds: POOR";
			}
			else if (odds <= 95 && odds >= 80)
			{
				oddsString = "\nOdds: AWFUL";
			}
			else if (odds >= 95)
			{
				oddsString = "\nOdds: TERRIBLE!";
			}
			else if (odds <= 40 && odds >= 20)
			{
				oddsString = "\nOdds: GOOD";
			}
			else if (odds <= 20 && odds >= 5)
			{
				oddsString = "\nOdds: GREAT";
			}
			else if (odds <= 5)
			{
				oddsString = "\nOdds: EXCELLENT!";
			}
			
			// Marked as ranged when the attacker is range_only or more than one hex away.
			if (attacker.range_only || defender.location.getDirectDistance(attacker.location) > 1)
			{
				oddsString += "\n(Ranged Attack)";
			}
		}
		
		// If the unit is a detonator, and conditions for detonation are met, the unit detonates.
		if (attacker.detonates && attacker.can_attack[defenderBase] && (defenderBase != attackerBase ||
				(defenderBase == CustomUnit.SEA && (!defender.rooted || !defender.can_attack[CustomUnit.SEA])) ||
				(defenderBase == CustomUnit.LAND && defender.location.city != null && defender.location.city.owner == defender.owner) ||
				defender.can_house[CustomUnit.LAND] || defender.can_house[CustomUnit.AIR] || defender.can_house[CustomUnit.SEA]))
		{
			// Set last, so a detonation notice replaces any uncertainty or odds text, mirroring
			// the detonation check in resolveCombat.
			oddsString = "\nOdds: DETONATION!";
		}
		
		// An empty attacker text becomes a space and a newline, so trimming the last character
		// below leaves a single space.
		if (attackString.length() == 0)
		{
			attackString = " \n";
		}
		
		// The attacker text ends with a newline that is trimmed here, and the odds text already
		// starts with one.
		return attackString.substring(0, attackString.length() - 1) + oddsString + "\n" + defendString;
	}
}
