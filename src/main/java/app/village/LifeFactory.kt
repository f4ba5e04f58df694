/*
 * Builds the village for a VillageLifePart. The spine loaders return Tasks that, once started,
 * hand a new SpineObject to the callback and finish. create puts an actor in a pending list and in
 * the part's container. finishActorSetup then publishes the pending actors as the landscape's
 * actor list and marks them ready. Scenery spines go into plain named actors added to the same
 * container.
 */
package app.village

import actor.VillageActor
import ch.CatActor
import gh.CowActor
import hh.DogActor
import jh.GrandmaActor
import lh.GrandpaActor
import nh.HorseActor
import rh.PigActor
import rs.core.task.Task
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.spine.SpineObject
import sh.TractorActor
import xc.LandscapeActor

/**
 * Loads the village's spines, creates its actors and puts the scenery spines in named actors of the
 * part's container.
 */
class LifeFactory(private val part: VillageLifePart) {
    private val actors = mutableListOf<VillageActor>()

    /**
     * The task does nothing until it is started; inside start the callback gets a freshly built
     * spine synchronously, never null here.
     */
    private fun load(path: String, callback: (SpineObject?) -> Unit) = object : Task() {
        override fun doStart() {
            callback(SpineObject(path))
            finish()
        }
    }

    fun loadDoorSpine(callback: (SpineObject?) -> Unit) = load("door", callback)
    fun loadWellSpine(callback: (SpineObject?) -> Unit) = load("well", callback)
    fun loadStumpSpine(callback: (SpineObject?) -> Unit) = load("stump", callback)
    fun loadTreeSpine(callback: (SpineObject?) -> Unit) = load("tree", callback)
    fun loadTreeAddSpine(callback: (SpineObject?) -> Unit) = load("tree_add", callback)
    fun loadSnowmanSpine(callback: (SpineObject?) -> Unit) = load("snowman", callback)

    private fun <T : VillageActor> create(actor: T) = actor.also {
        actors.add(it)
        part.container.addChild(it)
    }

    fun createGrandpa() = create(GrandpaActor(part)).also { it.onTap.add(part.grandpaSkinListener::onEvent) }
    fun createDog() = create(DogActor())
    fun createHorse() = create(HorseActor()).also { it.onTap.add(part.horseCoatListener::onEvent) }
    fun createCow() = create(CowActor())
    fun createPig() = create(PigActor())
    fun createCat() = create(CatActor())
    fun createTractor() = create(TractorActor())
    fun createGrandma() = create(GrandmaActor()).also { it.onTap.add(part.grandmaSkinListener::onEvent) }

    // The actors created since the last call get their items in the actor list and are ready.
    fun finishActorSetup() {
        // Replaces the whole list, so items from an earlier call are dropped; every new item
        // starts enabled.
        part.getVillageLandscape().actorList.items = actors.map { VillageLandscape.Item(it) }
        // Items are published before setReady, so whenReady callbacks already find their actor in
        // the list.
        actors.forEach { it.setReady() }
        // Cleared so that a later round of create and finish does not ready these actors again.
        actors.clear()
    }

    private fun <T : Actor> attach(actor: T, name: String, spine: SpineObject) = actor.also {
        it.name = name
        it.content = spine
        part.container.addChild(it)
    }

    fun attachWell(spine: SpineObject) = attach(Actor(), "well_spn", spine)
    fun attachStump(spine: SpineObject) = attach(Actor(), "stump_spn", spine)
    fun attachTreeAdd(spine: SpineObject) = attach(Actor(), "tree_add_spn", spine)

    // The tree sways on track 1, the layer that the wind mixes in.
    fun attachTree(spine: SpineObject) = attach(LandscapeActor(), "tree_spn", spine).also {
        // Looping, so the sway never ends; the wind test reads this entry's alpha.
        spine.setAnimation(1, "sway", true)
    }

    // A snowman that was not loaded is not shown.
    fun attachSnowman(spine: SpineObject?) = addChild(spine)

    fun addChild(spine: SpineObject?) {
        // Any spine passed here is named snowman_spn, the name the tests look it up by.
        if (spine != null) attach(VillageActor(spine), "snowman_spn", spine)
    }
}
