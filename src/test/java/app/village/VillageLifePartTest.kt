/*
 * Robolectric tests that drive the main screen through its lifecycle and check the village part
 * from outside. They cover what load builds, how the life timer picks actors, how wind, rain and
 * season changes reach the scenery, which hotkeys and script ids start which routines, how taps
 * cycle skins, and when the snowman shows. Each test builds a fresh screen, and the flags are
 * reset first because they are process-wide.
 */
package app.village

import android.os.Looper
import android.view.KeyEvent
import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import actor.VillageActor
import fc.LandscapeContextDelta
import i5.DebugFlags
import java.time.Duration
import lh.GrandpaScript
import o6.SpineRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.core.event.DeltaEvent
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.spine.SpineObject
import sh.TractorActor
import ui.startMainScreen

@RunWith(RobolectricTestRunner::class)
class VillageLifePartTest {
    @Before
    fun resetFlags() {
        DebugFlags.isBeta = false
        DebugFlags.isDebug = false
        DebugFlags.isTestMode = false
        // Without this reset, the last test's setCreateSnowman(true) would force the snowman into
        // later cases.
        VillageLifePart.setCreateSnowman(false)
    }

    /**
     * Advances the main looper's clock and runs any posts that fall due, such as the 5 s LifeTimer
     * tick and the 4 s end of an ActorScript.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun VillageLifePart.actors() = getVillageLandscape().actorList.items.map { it.actor }

    /**
     * Track 0 holds the animation ActorScript set; the result is null when nothing plays there.
     */
    private fun VillageActor.animation() = spineObject.state!!.getCurrent(0)?.animation

    @Test
    fun loadsAttachesDetachesAndDisposes() {
        val screen = startMainScreen()
        val life = screen.get().host.landscape.life
        // Collects the scenery spines before destroy so their disposal can be checked afterwards.
        val scenery = listOf("door_spn", "well_spn", "stump_spn", "tree_spn", "tree_add_spn")
            .map { (life.container.getChildByName(it) as Actor).content as SpineObject }
        // Fresh preferences give a build timestamp of 0, far older than a week, so no snowman
        // spine is loaded outside test mode.
        assertNull(life.snowmanSpine)
        // Of the eight actors, grandpa and pig stay unstarted after attach, and the other six are
        // started.
        assertEquals(8, life.actors().size)
        assertEquals(listOf(life.grandpaActor, life.pigActor), life.actors().filter { !it.isStarted })
        assertEquals(3, life.chickenFlock.chickens.size)
        assertTrue(life.getSpineManager().isPlay)
        val id = life.spineManagerId
        assertTrue(SpineRuntime.spineManagerResource.checkConsistency(id))
        // The life timer runs idle, started actors whose items are enabled.
        life.getVillageLandscape().actorList.items.first { it.actor == life.dogActor }.flag.setEnabled(false)
        // One tick at 5 s skips the disabled dog among the six started actors, leaving five that
        // each start a random routine.
        idle(5)
        assertEquals(listOf(life.horseActor, life.cowActor, life.catActor, life.actors()[6], life.grandmaActor),
            life.actors().filter { it.getScript() != null })

        // Drives pause, stop and destroy; onDestroy detaches and then disposes the part.
        screen.pause().stop().destroy()
        assertTrue(scenery.all { it.parent == null && it.isDisposed })
        assertTrue(life.getSpineManager().isDisposed)
        assertFalse(SpineRuntime.spineManagerResource.checkConsistency(id))
        assertEquals(0L, life.spineManagerId)
        // No longer listening.
        life.landscape.context.windSpeed = 20f
        life.landscape.view.skyModel.onChange.dispatch(DeltaEvent(null))
        assertEquals(0f, life.treeSpine!!.state!!.getCurrent(1)!!.alpha, 1e-4f)
        life.landscapeView.model.weather.current.precipitation.isRain = true
        // Likewise, rain no longer starts the rain effect.
        life.landscapeView.model.weather.onChange.dispatch(null)
        assertFalse(life.effectManager.isRunning("rain"))
        assertThrows(IllegalStateException::class.java) { life.dispose() }
    }

    @Test
    fun testModeStartsOnlyTheHorseThenTheCat() {
        DebugFlags.isTestMode = true
        val life = startMainScreen().get().host.landscape.life
        // In test mode only horse and cat start, no chickens are launched, and the snowman spine
        // is loaded but not attached.
        assertEquals(listOf(life.horseActor, life.catActor), life.actors().filter { it.isStarted })
        assertTrue(life.chickenFlock.chickens.isEmpty())
        assertNotNull(life.snowmanSpine)
        assertNull(life.container.getChildByNameOrNullRecursive("snowman_spn"))
    }

    @Test
    fun windSwaysTheTreeAndPicksTheStormLayer() {
        val life = startMainScreen().get().host.landscape.life
        val context = life.landscape.context
        val sway = life.treeSpine!!.state!!.getCurrent(1)!!
        val stormActor = life.container.getChildByName("tree_add_spn") as Actor
        val storm = (stormActor.content as SpineObject).state!!
        // blow sets the wind and season, then dispatches a sky change, which is what makes the
        // part re-read the wind.
        fun blow(speed: Float, season: String = "summer") {
            context.windSpeed = speed
            life.landscapeView.model.season.id = season
            life.landscape.view.skyModel.onChange.dispatch(DeltaEvent(null))
        }
        assertEquals("sway", sway.animation)
        // Summer picks autumn storm animations, with stronger wind choosing a later variant: 7.5
        // m/s gives leaf and 10 m/s gives leaf2.
        blow(7.5f)
        assertEquals(-0.25f, sway.alpha, 1e-4f)
        assertEquals("autumn_storm_leaf", storm.getCurrent(0)!!.animation)
        assertEquals(1, stormActor.direction)
        blow(10f)
        assertEquals("autumn_storm_leaf2", storm.getCurrent(0)!!.animation)
        // Negative wind turns the storm actor to direction 2, and at 15 m/s in winter it drives
        // the sway alpha to 1 with snow3 looping.
        blow(-15f, "winter")
        assertEquals(1f, sway.alpha, 1e-4f)
        assertEquals("winter_storm_snow3", storm.getCurrent(0)!!.animation)
        assertEquals(2, stormActor.direction)
        assertTrue(storm.getCurrent(0)!!.loop)
        // Dropping to 3 m/s keeps snow3 as the animation but clears its loop flag.
        blow(3f, "winter")
        assertEquals("winter_storm_snow3", storm.getCurrent(0)!!.animation)
        assertFalse(storm.getCurrent(0)!!.loop)
        // The same storm after a calm starts again.
        blow(-15f, "winter")
        assertTrue(storm.getCurrent(0)!!.loop)
    }

    @Test
    fun rainStartsTheEffectAndSeasonRefreshesTheChickens() {
        val life = startMainScreen().get().host.landscape.life
        val weather = life.landscapeView.model.weather
        // Each weather change toggles the named rain effect: on with rain, off without.
        weather.current.precipitation.isRain = true
        weather.onChange.dispatch(null)
        assertTrue(life.effectManager.isRunning("rain"))
        weather.current.precipitation.isRain = false
        weather.onChange.dispatch(null)
        assertFalse(life.effectManager.isRunning("rain"))

        val chickens = life.chickenFlock.chickens
        fun change(season: String, delta: LandscapeContextDelta) {
            life.landscapeView.model.season.id = season
            life.landscape.context.onChange.dispatch(DeltaEvent(delta))
        }
        // Chickens refresh on a season delta or an all delta but not on an empty one, so the
        // summer change with no flags leaves them hidden.
        change("winter", LandscapeContextDelta(season = true))
        assertTrue(chickens.none { it.visible })
        change("summer", LandscapeContextDelta())
        assertTrue(chickens.none { it.visible })
        change("summer", LandscapeContextDelta(all = true))
        assertTrue(chickens.all { it.visible })
    }

    @Test
    fun hotkeysAndScriptIdsRunTheirActorsRoutines() {
        // Debug lets any script id run.
        DebugFlags.isDebug = true
        val screen = startMainScreen()
        val life = screen.get().host.landscape.life
        // Every item is disabled, so the life timer starts nothing that the checks could mistake
        // for a key's routine.
        life.getVillageLandscape().actorList.items.forEach { it.flag.setEnabled(false) }
        val tractor = life.actors().first { it is TractorActor }
        fun key(action: Int, code: Int) = screen.get().dispatchKeyEvent(KeyEvent(action, code))

        // Only key-down runs: the up event of key 1 leaves grandpa without a script, and the down
        // event gives him a GrandpaScript.
        key(ACTION_UP, KeyEvent.KEYCODE_1)
        assertNull(life.grandpaActor.getScript())
        key(ACTION_DOWN, KeyEvent.KEYCODE_1)
        assertTrue(life.grandpaActor.getScript() is GrandpaScript)
        for ((code, actor) in listOf(KeyEvent.KEYCODE_C to life.catActor,
            KeyEvent.KEYCODE_D to life.dogActor, KeyEvent.KEYCODE_G to life.grandpaActor, KeyEvent.KEYCODE_H to life.horseActor,
            KeyEvent.KEYCODE_M to life.grandmaActor, KeyEvent.KEYCODE_W to life.cowActor)) {
            // Thirty idle seconds let earlier 4 s scripts end before the next key.
            idle(30)
            key(ACTION_DOWN, code)
            assertEquals("walk", actor.animation())
        }

        val grandpa = life.grandpaActor
        val sameName = listOf("axe", "bucket", "kite", "mushroom", "pig_chase", "scythe", "skating", "spade", "sleigh",
            "ski", "sunbathe", "tamburin", "tree", "turns", "workout", "yoga", "thinking")
        // Maps each script id to the actor it drives and the prefix its animation must start with;
        // an empty prefix accepts any random routine, and cup/ accepts any variant.
        val routines = sameName.associateWith { grandpa to it } + mapOf(
            "1" to (grandpa to "walk"), "artist" to (grandpa to "artist/0"), "bench" to (grandpa to "bench/0"),
            "book" to (grandpa to "sit_item/3"), "balalayka" to (grandpa to "sit_item/2"), "cat" to (life.catActor to ""),
            "cow" to (life.cowActor to ""), "cart" to (life.horseActor to "course"), "cup" to (grandpa to "cup/"),
            "dog" to (life.dogActor to ""), "dog_play" to (grandpa to "dog_play/"), "duck" to (grandpa to "swim/duck"),
            "fish" to (grandpa to "fish/1"), "guitar" to (grandpa to "sit_item/1"), "grandma" to (life.grandmaActor to "walk"),
            "horse" to (life.horseActor to "course"), "mona" to (life.grandmaActor to "portrait/"),
            "milk" to (life.grandmaActor to "milk/2"), "snowman" to (grandpa to "snowman/"),
            "swim" to (grandpa to "swim/default"), "tractor" to (tractor to "drive/1"), "test_cat" to (life.catActor to "walk"),
            "test_cow" to (life.cowActor to "walk"), "test_dog" to (life.dogActor to "walk"), "test_grandpa" to (grandpa to "walk"),
            "test_horse" to (life.horseActor to "walk"), "test_grandma" to (life.grandmaActor to "walk"),
        )
        // Each id must report that it was handled and leave its actor holding a script whose
        // track-0 animation starts with the prefix.
        for ((id, routine) in routines) {
            val (actor, animation) = routine
            idle(30)
            assertTrue(id, life.runScript(id))
            assertTrue(id, actor.getScript() != null && actor.animation()!!.startsWith(animation))
        }
        idle(5)
        val storage = life.landscape.storage
        // The snowman routine's callback has written the model's moment time under
        // snowman_build_timestamp.
        assertEquals(life.landscapeView.model.moment.time, storage.getTimestamp("snowman_build_timestamp"))
        // Script id 2 is handled and 3 is not; a null id never is.
        assertTrue(life.runScript("2"))
        assertFalse(life.runScript("3"))
        assertFalse(life.runScript(null))
        // Without debug, only while grandpa has a script.
        DebugFlags.isDebug = false
        assertFalse(life.runScript("axe"))
        grandpa.runScript(GrandpaScript(grandpa))
        assertTrue(life.runScript("axe"))
        // After destroy the part refuses even though grandpa's script is still set.
        screen.pause().stop().destroy()
        assertFalse(life.runScript("axe"))
    }

    @Test
    fun tapsCycleSkinsAndCoats() {
        val life = startMainScreen().get().host.landscape.life
        // Each tap dispatches onTap and records the skin it leaves, so the list is the cycle
        // starting from the first tap.
        fun taps(actor: VillageActor, count: Int) = (1..count).map {
            actor.onTap.dispatch(InteractionEvent())
            actor.spineObject.skeleton.skin
        }
        // Grandpa runs through five skins and grandma through three, and the horse's five coats
        // wrap back to white.
        assertEquals(listOf("naked_flowers", "naked_gray", "naked_strip", "winter", "american"), taps(life.grandpaActor, 5))
        assertEquals(listOf("swim", "winter", "american"), taps(life.grandmaActor, 3))
        assertEquals(listOf("white", "grey", "brown", "black", "white"), taps(life.horseActor, 5))
    }

    @Test
    fun dialogOnTopPausesTheSpines() {
        val activity = startMainScreen().get()
        val manager = activity.host.landscape.life.getSpineManager()
        // Losing window focus counts as a dialog on top and pauses the spine manager; regaining
        // focus resumes it.
        activity.onWindowFocusChanged(false)
        assertFalse(manager.isPlay)
        activity.onWindowFocusChanged(true)
        assertTrue(manager.isPlay)
    }

    @Test
    fun snowmanShowsForAWeekAfterItsBuildOrWhenAskedFor() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("landscape", 0)
        fun snowman(builtDaysAgo: Long): Any? {
            // Writes a build time n days back, at 86400000 ms a day, with commit so the new screen
            // reads it.
            prefs.edit().putLong("snowman_build_timestamp", System.currentTimeMillis() - builtDaysAgo * 86400000L).commit()
            return startMainScreen().get().host.landscape.life.container.getChildByNameOrNullRecursive("snowman_spn")
        }
        // Six days old shows and eight does not; test mode alone changes nothing, while
        // setCreateSnowman(true) forces the snowman.
        assertNotNull(snowman(6))
        assertNull(snowman(8))
        DebugFlags.isTestMode = true
        assertNull(snowman(8))
        VillageLifePart.setCreateSnowman(true)
        assertNotNull(snowman(8))
    }
}
