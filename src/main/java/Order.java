/*
 * Resolves a unit's action against a target hex and holds a command type with its target hex.
 * processOrder tries, in order, boarding an adjacent friendly transport, moving onto or attacking
 * an adjacent hex, bombarding a hex in range, or queueing a path and stepping along it. When the
 * unit has no moves left, it only queues the order. getCode maps the command to a one-letter code.
 */
import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {

	private static final long serialVersionUID = -4574281903470035949L;

	enum orderType { DEFAULT, MOVE, PATROL, EXPLORE, REFUEL, SLEEP, GARRISON, ATTACK, EMBARK, PICKUP, DROPOFF, REPAIR, SKIP }
	
	/**
	 * Hex this order points at; processOrder reads the last queued order's target as the unit's
	 * final destination.
	 */
	Hex target;
	orderType command;

	Order() {
		command = orderType.DEFAULT;
	}
	
	Order(orderType type) {
		command = type;
	}
	
	/**
	 * A unit whose str is zero or below does nothing. Boarding takes precedence, and only if no
	 * boarding happens does the move, attack or path logic run.
	 */
	public static void processOrder(CustomUnit actor, Hex target) {
		
		//dead units can't move lol
		if (actor.str <= 0) {
			return;
		}
		
		// Set only when embark succeeds; it skips every movement and attack branch below.
		boolean boarded = false;
		// Boarding is only tried for land units with moves left, next to a stack whose first
		// unit has the same owner.
		if (actor.baseType == CustomUnit.LAND && target.isAdjacent(actor.location) && !target.unitList.isEmpty() && actor.moves > 0 && target.unitList.get(0).owner == actor.owner) {
			// Tries each unit in the stack that can house land units and stops at the first one
			// whose embark call returns true.
			for (int i=0; i<target.unitList.size(); i++) {
				if (target.unitList.get(i).can_house[CustomUnit.LAND]) {
					if (actor.embark(target.unitList.get(i),false)) {
						boarded = true;
						break;
					}
				}
			}
		} 
		if (!boarded) {
			if (actor.moves > 0) {
				if (target.isAdjacent(actor.location)) {
					//unit is adjacent to the target, can move ON or ATTACK ON target hex
					if (target.unitList.isEmpty() && (target.structure == null || target.structure.str <= 0)) {
						//move on target
						if (actor.navigable(target)) {
							actor.moveToHex(target);
						}	
					} else if ((!target.unitList.isEmpty() && target.unitList.get(0).owner.teamID != actor.owner.teamID) || (target.structure != null && target.structure.str > 0 && target.structure.owner.teamID != actor.owner.teamID)) {
						//target has enemy units or an enemy structure
						CustomUnit opponent = GameLogic.selectStackTarget(actor, target);

						// selectStackTarget can return null even with enemies present; then no
						// combat happens.
						if (opponent != null) {
							GameLogic.resolveCombat(actor, opponent);
						} else {
							//invisible units
							if (actor.owner.isHuman) {
								actor.owner.screenView.addMessage(new MessageEvent(actor,"Cannot attack that target.", MessageEvent.msgType.ERROR),false);
							}
							
							//discover the hex
							if (!actor.standingOrders.isEmpty() && !actor.pathFinding.isEmpty() && actor.pathFinding.size() > 1) {
								Hex dest = actor.pathFinding.get(actor.pathFinding.size()-1).target;
								actor.clearMoveOrders();
								actor.addNewOrder(dest,orderType.DEFAULT);
							}

							// Revealing the first unit costs one move, and only the first time it
							// is revealed.
							if (!target.unitList.get(0).revealed) {
								target.unitList.get(0).revealed = true;
								actor.moves -= 1;
							}
						}
					} else if (actor.navigable(target)) {
						//target holds friendly units or a friendly structure
						actor.moveToHex(target);
					}
				} else {
					//target is not adjacent. ranged units may bombard it, otherwise move toward it
					if ((actor.range > 1) && (actor.location.getDirectDistance(target) <= actor.range) && (actor.owner.myView[target.x][target.y].charAt(0) == 'v') && (actor.traversable[actor.location.elev.ordinal()] || (actor.baseType != CustomUnit.LAND))) {
						// Reached only when range exceeds 1, the target is within direct distance,
						// the owner's view marks it 'v', and the actor is not a land unit or can
						// traverse its current elevation.
						if ((!target.unitList.isEmpty() && target.unitList.get(0).owner.teamID != actor.owner.teamID) || (target.structure != null && target.structure.owner.teamID != actor.owner.teamID)) {
							// True if any unit in the target stack, or an enemy structure, has a
							// base type the actor can bombard.
							boolean canbombard = false;
							for (int i=0; i<target.unitList.size(); i++) {
								if (actor.can_bombard[target.unitList.get(i).baseType]) {
									canbombard = true;
								}
							}
							
							if (target.structure != null && target.structure.owner.teamID != actor.owner.teamID && actor.can_bombard[target.structure.baseType]) {
								canbombard = true;
							}
							
							boolean detected = false;
							// A stealthy top unit, or a land unit in forest, is only seen
							// when a detector of the actor's owner stands next to the target.
							if ((target.unitList.isEmpty() || !target.unitList.get(0).stealth) && !(target.hasForest && !target.unitList.isEmpty() && target.unitList.get(0).baseType == CustomUnit.LAND)) {
								detected = true;
							} else {
								// Any neighbouring unit owned by the actor's owner that is a
								// detector makes the target detected.
								ArrayList<Hex> adjacent = target.getNeighbors();
								for (int i=0; i<adjacent.size(); i++) {
									for (int f=0; f<adjacent.get(i).unitList.size(); f++) {
										if (adjacent.get(i).unitList.get(f).owner == actor.owner && adjacent.get(i).unitList.get(f).detector) {
											detected = true;
										}
									}
								}
							}
							if (canbombard && detected) {
								GameLogic.resolveCombat(actor,GameLogic.selectStackTarget(actor, target));
							} else if (!detected) {
								actor.clearMoveOrders();
								actor.addNewOrder(target,orderType.DEFAULT);
								// Steps along the path while moves remain, a path exists and the
								// unit still has a location.
								while (actor.moves > 0 && !actor.pathFinding.isEmpty() && actor.location != null) {
									actor.nextOrder();
								}
							} else {
								if (actor.owner.isHuman) {
									actor.owner.screenView.addMessage("Cannot attack that target.");
								}
							}
						} else {
							actor.clearMoveOrders();
							actor.addNewOrder(target,orderType.DEFAULT);
							while (actor.moves > 0 && !actor.pathFinding.isEmpty() && actor.location != null) {
								actor.nextOrder();
							}
						}
					} else {
						actor.clearMoveOrders();
						actor.addNewOrder(target,orderType.DEFAULT);
						while (actor.moves > 0 && !actor.pathFinding.isEmpty() && actor.location != null) {
							actor.nextOrder();
						}
					}
				}
			} else {
				// With no moves left, the order is only queued and nothing is executed now.
				actor.clearMoveOrders();
				actor.addNewOrder(target,orderType.DEFAULT);
			}
		}		
	}
	
	/**
	 * DEFAULT and MOVE have no branch, so both return "X"; SLEEP, for example, returns "Z".
	 */
	public String getCode() {
		if (this.command == orderType.SLEEP) {
			return "Z";
		} else if (this.command == orderType.PATROL) {
			return "P";
		} else if (this.command == orderType.EXPLORE) {
			return "E";
		} else if (this.command == orderType.REFUEL) {
			return "F";
		} else if (this.command == orderType.REPAIR) {
			return "R";
		} else if (this.command == orderType.ATTACK) {
			return "A";
		} else if (this.command == orderType.GARRISON) {
			return "G";
		} else if (this.command == orderType.EMBARK) {
			return "B";
		} else if (this.command == orderType.PICKUP) {
			return "L";
		} else if (this.command == orderType.DROPOFF) {
			return "T";
		} else if (this.command == orderType.SKIP) {
			return "W";
		}
		 return "X";
	}
}
