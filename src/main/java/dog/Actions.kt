/*
 * Three fixed-animation dog scripts; only TimedActorAction sets its own length, while the others
 * run the default 4 s.
 */
package dog

import actor.ActorScript
import actor.VillageActor

// The dog goes to its house.
class HouseActor(actor: VillageActor) : ActorScript(actor, "house")

class SecondaryActorAction(actor: VillageActor) : ActorScript(actor, "follow")

// Runs for the given time.
class TimedActorAction(actor: VillageActor, ms: Long) : ActorScript(actor, "idle/sit", ms)
