/*
 * Checks, under Robolectric, how the village landscape is set up when the main screen starts with
 * a "shot" or "track" intent extra. Each test starts MainActivity through startMainScreen and
 * reads back what the scene code set: actor positions, Spine poses, tints, camera, sky and
 * weather. A shot freezes a posed scene and sets SceneFlags.shotMode, while a track gives each
 * actor a script that keeps running on the main looper. DebugFlags and SceneFlags are global and
 * mutable, so their values carry from one test to the next unless reset.
 */
package app.village

import actor.VillageActor
import android.os.Looper
import config.SceneFlags
import dog.HouseActor
import grandma.FishGroupAction
import grandpa.JumpAction
import i5.DebugFlags
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.startMainScreen

@RunWith(RobolectricTestRunner::class)
class VillageShotDirectorTest {
    /**
     * Runs before every test, so a flag turned on by one test (test mode in newYearShot, shotMode
     * from a shot start) never leaks into the next.
     */
    @Before
    fun resetFlags() {
        DebugFlags.isBeta = false
        DebugFlags.isTestMode = false
        SceneFlags.shotMode = false
    }

    /**
     * Every call builds a fresh activity, so summerShot can compare a second start that has no
     * extras.
     */
    private fun village(vararg extras: Pair<String, String>) = startMainScreen(*extras).get().host.landscape

    /**
     * Track 0 of the actor's Spine state; the !! turn a missing state or an empty track 0 into a
     * NullPointerException that fails the test.
     */
    private fun VillageActor.pose() = spineObject.state!!.getCurrent(0)!!

    /**
     * Only the first four transform values are compared, which lines them up with the four-element
     * result of rgb().
     */
    private fun VillageActor.tint() = spineObject.colorTransform!!.copyOf(4)

    /**
     * Splits a packed 0xRRGGBB int into red, green and blue fractions plus an alpha of 1; for
     * example 0xFF8000 gives [1, 128/255 ≈ 0.502, 0, 1].
     */
    private fun rgb(color: Int) = floatArrayOf((color shr 16 and 255) / 255f, (color shr 8 and 255) / 255f, (color and 255) / 255f, 1f)

    @Test
    fun newYearShot() {
        // Test mode loads the snowman's spine.
        DebugFlags.isTestMode = true
        // Starting with this extra is what sets SceneFlags.shotMode, which was cleared in
        // resetFlags.
        val landscape = village("shot" to "village_new_year")
        val life = landscape.life
        assertTrue(SceneFlags.shotMode)
        // The cast fails with ClassCastException if the snowman spine is not held by a
        // VillageActor.
        val snowman = life.snowmanSpine!!.parent as VillageActor
        assertEquals(2, snowman.direction)
        assertEquals(40f, snowman.x)
        assertFalse(snowman.interactive)
        assertFalse(life.snowmanSpine!!.isPlaying)
        assertArrayEquals(rgb(8422819), life.snowmanSpine!!.colorTransform!!.copyOf(4), 1e-6f)
        assertEquals(0.25, landscape.context.weather.haze.amount, 0.0)
        assertEquals(7109002, landscape.context.tint.color)
        val camera = landscape.view.camera
        // Expected focus: 68% of the camera width across, and the camera height minus 100 ×
        // pixelRatio down.
        assertArrayEquals(floatArrayOf(camera.width() * 0.68f, camera.height() - 100 * landscape.view.pixelRatio),
            camera.focus.values(), 1e-3f)
        assertEquals(60f, camera.distance)
        assertEquals(550f, landscape.cameraPosition.near)
        assertEquals(690f, landscape.cameraPosition.far)
        val items = landscape.actorList.items
        assertTrue(items.all { it.flag.locked })
        // Every actor-list item is locked, but only indices 0, 2 and 3 stay enabled.
        assertEquals(listOf(0, 2, 3), items.indices.filter { items[it].flag.enabled })
        assertEquals(60f, landscape.sky.angle)
        assertFalse(life.treeActor.visible)

        // values() gives [x, z], as the catActor check in summerShot also shows.
        val spot = life.sceneMap.marker(0).position().values()
        // Grandpa stands 80 units left of marker 0 and grandma on it, both 50 further in z; a
        // marker at (300, 200) puts grandpa at (220, 250) and grandma at (300, 250).
        for ((actor, x) in listOf(life.grandpaActor to spot[0] - 80, life.grandmaActor to spot[0])) {
            assertEquals(x, actor.worldX)
            assertEquals(spot[1] + 50, actor.worldZ)
            assertEquals("patty_cake/confused", actor.pose().animation)
            // Each pose is held at 124/30 ≈ 4.133 s of track time and stopped there.
            assertEquals(124f / 30, actor.pose().trackTime)
            assertTrue(actor.pose().isStopped)
            assertArrayEquals(rgb(11579568), actor.tint(), 1e-6f)
        }
        assertEquals("winter2", life.grandpaActor.spineObject.skeleton.skin)
        assertEquals("idle/howls", life.dogActor.pose().animation)
        assertArrayEquals(rgb(11117711), life.dogActor.tint(), 1e-6f)
        assertEquals("sit/sit_lick_front_start", life.catActor.pose().animation)
        assertArrayEquals(rgb(11117711), life.catActor.tint(), 1e-6f)
    }

    @Test
    fun summerShot() {
        val landscape = village("shot" to "village_summer")
        val life = landscape.life
        val map = life.sceneMap
        // Grandpa sits 40 units left of marker 34 and grandma 40 right; only grandma's z is
        // checked, at 65 past the marker.
        val bench = map.marker(34).position().values()
        assertEquals(bench[0] - 40, life.grandpaActor.worldX)
        assertEquals(bench[0] + 40, life.grandmaActor.worldX)
        assertEquals(bench[1] + 65, life.grandmaActor.worldZ)
        assertEquals("bench/bench_sleep_start", life.grandpaActor.pose().animation)
        assertEquals(map.marker(5).position().values()[0] + 180, life.dogActor.worldX)
        assertEquals("idle/lie_default", life.dogActor.pose().animation)
        assertArrayEquals(map.marker(8).position().values(), floatArrayOf(life.catActor.worldX, life.catActor.worldZ), 0f)
        val cow = life.cowActor
        assertEquals(map.marker(42).position().values()[0] + 150, cow.worldX)
        // The cow's first colour value shrinks with distance as 1 − meters/2000, so at 500 m it is
        // 0.75.
        assertEquals(1f - cow.getDistanceMeters() / 2000f, cow.spineObject.colorTransform!![0], 1e-6f)
        assertEquals("pasture/default_head_pinching_grass", cow.pose().animation)

        // Calling playShot on a screen started without extras sets neither shotMode nor a script
        // for grandpa.
        val other = village()
        other.shotDirector.playShot("village_autumn")
        assertFalse(SceneFlags.shotMode)
        assertNull(other.life.grandpaActor.getScript())
    }

    @Test
    fun tracksGiveEachActorItsScript() {
        // A "track" extra gives actors running scripts and season skins instead of a frozen shot.
        val summer = village("track" to "summer")
        val ambience = summer.root.soundscape.ambience
        assertFalse(ambience.enabled)
        // The ambience is disabled but already holds volume 0.16, range 250 and pan 0.5.
        assertEquals(listOf(0.16f, 250f, 0.5f), listOf(ambience.volume, ambience.range, ambience.pan))
        with(summer.life) {
            assertEquals("naked_flowers", grandpaActor.spineObject.skeleton.skin)
            assertEquals("fish/goldenFish", grandpaActor.pose().animation)
            assertTrue(grandmaActor.getScript() is FishGroupAction)
            assertTrue(dogActor.getScript() is HouseActor)
            // The dog starts 180 units left of marker 18.
            assertEquals(sceneMap.marker(18).position().values()[0] - 180, dogActor.worldX)
            assertEquals("pasture/far_graze", cowActor.pose().animation)
        }

        val autumn = village("track" to "autumn")
        assertTrue(autumn.root.soundscape.ambience.enabled)
        with(autumn.life) {
            assertEquals("season/autumn", grandpaActor.pose().animation)
            assertEquals("milk/instant_milk", grandmaActor.pose().animation)
            assertEquals("follow", dogActor.pose().animation)
            assertTrue(catActor.visible)
        }

        val winter = village("track" to "winter")
        with(winter.life) {
            assertEquals("run/run_through", grandpaActor.pose().animation)
            assertTrue(grandmaActor.pauseTicks in 0..2)
            // Its time (0 ms) is over by now.
            assertEquals("idle/sit", dogActor.pose().animation)
            assertFalse(catActor.visible)
            assertEquals("walk/far_walk", horseActor.pose().animation)
            // Moves the paused main looper's clock forward 2.7 s so that tasks due by then run;
            // only after that has grandpa moved from run/run_through to JumpAction.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700))
            assertTrue(grandpaActor.getScript() is JumpAction)
            assertEquals("jump/jump", grandpaActor.pose().animation)
        }
    }
}
