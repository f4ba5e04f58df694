/*
 * Grandpa's actions each replace his running script with one ActorScript, whose animation is a
 * fixed prefix plus, for some actions, a number; e.g. fish(1) plays fish/1 and swim(true) plays
 * swim/duck. Every action lasts the default 4 s. buildSnowman is the only one that writes state:
 * when its script ends, it stores the landscape's moment time under snowman_build_timestamp and
 * then calls onBuilt.
 */
package lh

import actor.ActorScript
import actor.VillageActor
import app.village.VillageLifePart
import hh.DogActor
import rs.lib.mp.spine.SpineObject

class GrandpaActor(private val part: VillageLifePart) :
    VillageActor(SpineObject("grandpa"), listOf("walk", "bench/bench_sleep_start", "axe", "fish/1")) {
    fun paint(variant: Int) = play("artist/$variant")
    fun chopWood() = play("axe")
    fun sitOnBench(variant: Int) = play("bench/$variant")
    /**
     * Only the item picks the animation, e.g. sitWithItem(3, v) plays sit_item/3.
     */
    fun sitWithItem(item: Int, variant: Int) = play("sit_item/$item")
    fun carryBucket() = play("bucket")
    fun drinkFromCup(variant: Int) = play("cup/$variant")
    fun playWithDog(dog: DogActor, variant: Int, onDone: () -> Unit) = play("dog_play/$variant", onDone)
    fun swim(duck: Boolean) = play(if (duck) "swim/duck" else "swim/default")
    fun fish(variant: Int) = play("fish/$variant")
    fun flyKite() = play("kite")
    fun paintPortrait(variant: Int, portrait: Int) = play("artist/portrait$portrait")
    fun pickMushrooms(variant: Int) = play("mushroom")
    fun chasePig() = play("pig_chase")
    fun mow() = play("scythe")
    fun skate(variant: Int) = play("skating")
    fun dig(variant: Int) = play("spade")
    fun rideSleigh(variant: Int) = play("sleigh")
    fun ski(variant: Int) = play("ski")
    fun sunbathe(variant: Int) = play("sunbathe")
    fun playTambourine(variant: Int) = play("tamburin")
    fun visitTree(variant: Int) = play("tree")
    fun makeTurns() = play("turns")
    fun workout(variant: Int) = play("workout")
    fun yoga(variant: Int) = play("yoga")
    fun think(variant: Int) = play("thinking")

    // Once built, the snowman's time is stored: the village shows it for a week.
    fun buildSnowman(variant: Int, onBuilt: () -> Unit) = play("snowman/$variant") {
        // Stores the model's moment time, not the system clock, so the week counts from the
        // landscape's own time.
        part.landscape.storage.setTimestamp("snowman_build_timestamp", part.landscapeView.model.moment.time)
        onBuilt()
    }
}

// Grandpa's day: a walk round the yard.
class GrandpaScript(actor: GrandpaActor) : ActorScript(actor, "walk")
