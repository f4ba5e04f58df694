/*
 * Poses the village cast for still shots and starts per-season scripts for tracks. playShot builds
 * one of two fixed compositions. In each, every actor is placed relative to a scene-map marker and
 * its Spine animation is frozen on one frame. The new-year shot also changes the camera, weather,
 * tint and actor list, and tints each figure. playTrack hands season scripts to the actors and
 * then sets up the ambience sound. Each actor's work is passed to that actor's whenReady callback
 * rather than run directly, and landscape and sceneMap are read from the life part on each access.
 */
package app.village

import actor.VillageActor
import cat.ActorRemoveTask
import cat.ActorSpawnTask
import color.ColorTransformUtil
import config.SceneFlags
import cow.FarGrazeAction
import dog.HouseActor
import dog.SecondaryActorAction
import dog.TimedActorAction
import geometry.Vector2
import grandma.FishGroupAction
import grandma.MilkItemAction
import grandpa.AutumnEffectAction
import grandpa.GoldenFishAction
import grandpa.JumpAction
import grandpa.RunThroughAction
import horse.FarWalkAction
import kotlin.random.Random
import people.SlotNames
import rs.core.task.DelayTask
import rs.core.task.TaskEvent
import scene.SceneMap

class VillageShotDirector(private val life: VillageLifePart) {
    /**
     * The cast runs on every access and throws ClassCastException if life.landscape is not a
     * VillageLandscape.
     */
    val landscape: VillageLandscape
        get() = life.landscape as VillageLandscape
    val sceneMap: SceneMap
        get() = life.sceneMap

    /**
     * Any other shot id does nothing and raises no error.
     */
    fun playShot(shotId: String) {
        if (shotId == "village_summer") {
            registerSummerShot()
        } else if (shotId == "village_new_year") {
            registerNewYearShot()
        }
    }

    /**
     * An unknown track id registers no scripts, but the ambience settings below are still applied.
     */
    fun playTrack(trackId: String) {
        when (trackId) {
            "summer" -> registerSummerTrack()
            "autumn" -> registerAutumnTrack()
            "winter" -> registerWinterTrack()
        }
        // Runs after the when for every id, so the ambience is switched off for summer, winter and
        // any unknown id, and is on only for autumn.
        val audio = landscape.root.soundscape.ambience
        audio.setEnabled(trackId == "autumn")
        audio.setVolume(0.16f)
        audio.setRange(250f)
        audio.setPan(0.5f)
    }

    /**
     * Unlike the summer shot, this sets the global shot-mode flag, which is not reset here.
     */
    private fun registerNewYearShot() {
        SceneFlags.shotMode = true
        // Throws IllegalStateException when no snowman spine exists. The parent check below adds
        // it to the factory only while it is detached, so repeated calls do not add it twice.
        val snowman = checkNotNull(life.snowmanSpine)
        if (snowman.parent == null) life.lifeFactory.addChild(life.snowmanSpine)
        landscape.context.weather.haze.setAmount(0.25)
        landscape.context.tint.setColor(7109002)

        val camera = landscape.view.camera
        // The focus is 68% across the width and 100 pixel-ratio-scaled units up from the bottom.
        // For example, width 1000, height 800 and ratio 2 give (680, 600).
        camera.focus = Vector2(camera.width() * 0.68f, camera.height() - 100 * landscape.view.pixelRatio)
        camera.distance = 60f
        // Validation runs before commit so the new focus and distance are checked before they take
        // effect.
        camera.validate()
        camera.commit()

        life.treeActor.visible = false
        snowman.setPlaying(false)
        // A null parent fails the check, and a parent that is not a VillageActor throws
        // ClassCastException.
        val snowmanActor = checkNotNull(snowman.parent as VillageActor?)
        snowmanActor.direction = 2
        // This is relative, so each call shifts the snowman another 40 units.
        snowmanActor.x += 40f
        snowmanActor.setInteractive(false)

        // The tint is written into the requested transform, which only takes effect once it is
        // assigned back to the spine.
        val clone = snowman.requestColorTransform()
        ColorTransformUtil.tint(clone, 8422819, 1.0f)
        snowman.colorTransform = clone

        val cameraPosition = landscape.cameraPosition
        cameraPosition.setNear(550f)
        cameraPosition.setFar(690f)

        // Disable every entry, then enable only the first, third and fourth
        val actorBundle = landscape.actorList
        // Every entry is also locked, and nothing here unlocks them.
        for (item in actorBundle.items) {
            item.flag.locked = true
            item.flag.setEnabled(false)
        }

        // Indexes 0, 2 and 3 require at least four entries, or an IndexOutOfBoundsException is
        // thrown.
        actorBundle.items[0].flag.setEnabled(true)
        actorBundle.items[2].flag.setEnabled(true)
        actorBundle.items[3].flag.setEnabled(true)
        landscape.sky.setAngle(60f)

        // Shared spot for grandpa and grandma, a copy of marker 0 moved 50 units along z
        // The zero-offset call exists to get a copy, so the +50 below never writes into the vector
        // returned by marker(0).position().
        val holdPoint = prepareWinterPoint(sceneMap.marker(0).position(), 0f)
        holdPoint.values()[1] += 50f

        // All four winter actors use the same tint pairs: grandpa and grandma share one colour,
        // and the dog and cat share another.
        life.grandpaActor.whenReady { setupWinterPattyCake(holdPoint, 11579568, it) }
        life.grandmaActor.whenReady { setupWinterActor(holdPoint, 11579568, it) }
        life.dogActor.whenReady { setupHowlingIdle(11117711, it) }
        life.catActor.whenReady { setupSittingLick(11117711, it) }
    }

    /**
     * Returns a new vector, so the argument is never changed. Only component 0 gets the offset,
     * and component 1 is later used as z.
     */
    private fun prepareWinterPoint(value: Vector2, x: Float): Vector2 {
        val copy = Vector2(value)
        copy.values()[0] += x
        return copy
    }

    private fun setupWinterPattyCake(
        holdPoint: Vector2,
        color: Int,
        grandpa: VillageActor,
    ) {
        val grandpaSpine = grandpa.spineObject
        // Every named slot is given the same eight-value transform before the skin swap. Grandma
        // gets no such reset.
        SlotNames.names().forEach {
            grandpaSpine.setSlotColorTransform(it, floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f))
        }
        grandpa.spineObject.skeleton.setSkin("winter2")
        // Resets the skeleton to setup pose after the skin change, before the frozen animation is
        // applied.
        grandpaSpine.skeleton.setToSetupPose()
        // Grandpa stands 80 units left of the hold point on the same z as grandma.
        grandpa.worldX = holdPoint.values()[0] - 80f
        grandpa.worldZ = holdPoint.values()[1]
        grandpa.direction = 2
        // The frame is frozen in three steps: set a non-looping animation, stop it, then seek. 124
        // / 30 is about 4.13 s, which is frame 124 at 30 frames per second.
        val grandpaHold = grandpaSpine.setAnimation(0, "patty_cake/confused", false)
        grandpaHold.stop()
        grandpaHold.trackTime = 124f / 30.0f
        val grandpaClone = grandpaSpine.requestColorTransform()
        ColorTransformUtil.tint(grandpaClone, color, 1.0f)
        grandpaSpine.colorTransform = grandpaClone
    }

    private fun setupWinterActor(holdPoint: Vector2, color: Int, grandma: VillageActor) {
        grandma.spineObject.skeleton.setSkin("winter")
        grandma.worldX = holdPoint.values()[0]
        grandma.worldZ = holdPoint.values()[1]
        grandma.direction = 1
        val grandmaSpine = grandma.spineObject
        // Uses the same animation and frame as grandpa, so both are frozen at the same moment.
        val grandmaHold = grandmaSpine.setAnimation(0, "patty_cake/confused", false)
        grandmaHold.stop()
        grandmaHold.trackTime = 124f / 30.0f
        val grandmaClone = grandmaSpine.requestColorTransform()
        ColorTransformUtil.tint(grandmaClone, color, 1.0f)
        grandmaSpine.colorTransform = grandmaClone
    }

    private fun setupHowlingIdle(color: Int, dog: VillageActor) {
        // The dog stands at marker 13 shifted by -90 in x and -540 in z, and is frozen 56 / 30,
        // about 1.87 s, into the howl.
        val point = sceneMap.marker(13).position()
        dog.worldX = point.values()[0] + -90.0f
        dog.worldZ = point.values()[1] + -540.0f
        dog.visible = true
        dog.direction = 1
        val spine = dog.spineObject
        val anim = spine.setAnimation(0, "idle/howls", false)
        anim.stop()
        anim.trackTime = 56.0f / 30.0f
        val clone = spine.requestColorTransform()
        ColorTransformUtil.tint(clone, color, 1.0f)
        spine.colorTransform = clone
    }

    private fun setupSittingLick(color: Int, cat: VillageActor) {
        // The offsets go into the actor's fields, not the vector, so marker 0's vector is not
        // altered. The cat ends up at the same z as the hold point.
        val point = sceneMap.marker(0).position()
        cat.worldX = point.values()[0] + -140.0f
        cat.worldZ = point.values()[1] + 50.0f
        cat.direction = 2
        val spine = cat.spineObject
        val anim = spine.setAnimation(0, "sit/sit_lick_front_start", false)
        anim.stop()
        anim.trackTime = 0.0f / 30.0f
        val clone = spine.requestColorTransform()
        ColorTransformUtil.tint(clone, color, 1.0f)
        spine.colorTransform = clone
    }

    /**
     * Unlike the new-year shot, this changes only the actors, with no camera, flag or tint
     * changes.
     */
    private fun registerSummerShot() {
        life.grandpaActor.whenReady { setupBenchSleep(it) }
        life.grandmaActor.whenReady { setupBenchIdle(it) }
        life.dogActor.whenReady { setupLyingIdle(it) }
        life.catActor.whenReady { setupTreeIdle(it) }
        life.cowActor.whenReady { setupGrazingActor(it) }
    }

    private fun setupBenchSleep(grandpa: VillageActor) {
        val point = sceneMap.marker(34).position()
        // Grandpa and grandma share marker 34 and the +65 z offset. Only the bench controller's
        // per-actor x offset keeps them apart.
        grandpa.worldX = point.values()[0] + life.benchController.offsetFor(grandpa)
        grandpa.worldZ = point.values()[1] + 65.0f
        grandpa.visible = true
        grandpa.direction = 1
        val spine = grandpa.spineObject
        val anim = spine.setAnimation(0, "bench/bench_sleep_start", false)
        anim.stop()
        // 60 / 30 freezes the pose 2 s into the sleep-start animation.
        anim.trackTime = 60.0f / 30.0f
    }

    private fun setupBenchIdle(grandma: VillageActor) {
        val point = sceneMap.marker(34).position()
        grandma.worldX = point.values()[0] + life.benchController.offsetFor(grandma)
        grandma.worldZ = point.values()[1] + 65.0f
        grandma.visible = true
        grandma.direction = 1
        val spine = grandma.spineObject
        val anim = spine.setAnimation(0, "bench/idle", false)
        anim.stop()
        anim.trackTime = 0.0f / 30.0f
    }

    private fun setupLyingIdle(dog: VillageActor) {
        val point = sceneMap.marker(5).position()
        dog.worldX = point.values()[0] + 180.0f
        dog.worldZ = point.values()[1]
        dog.visible = true
        dog.direction = 1
        val spine = dog.spineObject
        val anim = spine.setAnimation(0, "idle/lie_default", false)
        anim.stop()
        anim.trackTime = 0.0f / 30.0f
    }

    private fun setupTreeIdle(cat: VillageActor) {
        val point = sceneMap.marker(8).position()
        // The cat is placed exactly on marker 8, with no offset.
        cat.setWorldPositionXZ(point)
        cat.visible = true
        cat.direction = 2
        val spine = cat.spineObject
        val anim = spine.setAnimation(0, "idle/tree_idle", false)
        anim.stop()
        anim.trackTime = 0.0f / 30.0f
    }

    private fun setupGrazingActor(cow: VillageActor) {
        val point = sceneMap.marker(42).position()
        cow.worldX = point.values()[0] + 150.0f
        cow.worldZ = point.values()[1]
        cow.visible = true
        cow.direction = 1
        val spine = cow.spineObject
        // The cow's colour comes from the light model for its distance in metres. It is applied in
        // place with applyColorTransform instead of being assigned back.
        val clone = spine.requestColorTransform()
        landscape.view.lightModel.applyLight(clone, cow.getDistanceMeters(), "ground")
        spine.applyColorTransform()
        val anim = spine.setAnimation(0, "pasture/default_head_pinching_grass", false)
        anim.stop()
        anim.trackTime = 0.0f / 30.0f
    }

    /**
     * The cat gets no summer script.
     */
    private fun registerSummerTrack() {
        life.grandpaActor.whenReady { addGoldenFish(it) }
        life.grandmaActor.whenReady { addFishGroup(it) }
        life.dogActor.whenReady { addHouseActor(it) }
        life.cowActor.whenReady { addFarGrazeAction(it) }
    }

    private fun addGoldenFish(grandpa: VillageActor) {
        // The callback's actor parameter is unused; the costume and script both target
        // life.grandpaActor.
        life.grandpaActor.setCostume("naked_flowers")
        val action = GoldenFishAction(life.grandpaActor, 1, null)
        action.setFishType("goldenFish")
        life.grandpaActor.runScript(action)
    }

    private fun addFishGroup(grandma: VillageActor) {
        val action = FishGroupAction(life.grandmaActor, 0, 1, null)
        life.grandmaActor.runScript(action)
    }

    /**
     * The dog is placed at marker 18 shifted (-180, -10) before its house script starts.
     */
    private fun addHouseActor(dog: VillageActor) {
        val point = life.sceneMap.marker(18).position()
        dog.worldX = point.values()[0] + -180.0f
        dog.worldZ = point.values()[1] + -10.0f
        dog.visible = true
        dog.direction = 2
        val action = HouseActor(life.dogActor)
        life.dogActor.runScript(action)
    }

    /**
     * Zero is passed as the second constructor argument and the mode is set before the script
     * runs.
     */
    private fun addFarGrazeAction(cow: VillageActor) {
        val action = FarGrazeAction(life.cowActor, 0)
        action.setGrazeMode("far_graze")
        life.cowActor.runScript(action)
    }

    private fun registerWinterTrack() {
        life.grandpaActor.whenReady { runThroughActor(it) }
        life.grandmaActor.whenReady { setActorDelay(it) }
        life.dogActor.whenReady { addTimedActor(it) }
        life.catActor.whenReady { queueActorRemoval(it) }
        life.horseActor.whenReady { addFarWalkAction(it) }
    }

    private fun runThroughActor(actor: VillageActor) {
        // The timer starts before the run script is handed over, so the delay is counted from this
        // call and does not depend on how the run progresses.
        val action = RunThroughAction(actor, life.grandpaActor.spawnConfig, 1, null)
        action.setRunMode("run_through")
        // The jump starts 2.7 s after the run
        val timer = DelayTask(2700L)
        timer.setOnFinishCallbackFun { finish -> playJumpAnimation(actor, finish) }
        timer.start()
        life.grandpaActor.runScript(action)
    }

    /**
     * The finish event is not read. The jump is handed to grandpa whatever state the run is in.
     */
    private fun playJumpAnimation(actor: VillageActor, finish: TaskEvent) {
        val jumpAction = JumpAction(actor, life.grandpaActor.spawnConfig, 1, null)
        jumpAction.setJumpMode("jump")
        life.grandpaActor.runScript(jumpAction)
    }

    private fun setActorDelay(grandma: VillageActor) {
        // Random.nextInt(3) gives a pause of 0, 1 or 2.
        life.grandmaActor.setPause(Random.nextInt(3))
    }

    private fun addTimedActor(dog: VillageActor) {
        val action = TimedActorAction(life.dogActor, 0L)
        life.dogActor.runScript(action)
    }

    private fun queueActorRemoval(cat: VillageActor) {
        // The cat is queued for removal rather than given a script.
        life.catActor.enqueueTask(ActorRemoveTask(cat))
    }

    private fun addFarWalkAction(horse: VillageActor) {
        // The horse's walk is built with 6 as its second argument, and its mode is set before it
        // runs.
        val action = FarWalkAction(life.horseActor, 6)
        action.setWalkMode("far_walk")
        life.horseActor.runScript(action)
    }

    /**
     * Grandma gets no callback of her own here; her script is reached only through the cow's
     * callback.
     */
    private fun registerAutumnTrack() {
        life.grandpaActor.whenReady { addAutumnEffect(it) }
        life.cowActor.whenReady { queueMilkItem(it) }
        life.catActor.whenReady { queueSpawnActor(it) }
        life.dogActor.whenReady { queueSecondaryActor(it) }
    }

    private fun addAutumnEffect(grandpa: VillageActor) {
        val spawnConfig = life.grandpaActor.spawnConfig
        val action = AutumnEffectAction(life.grandpaActor, 1, spawnConfig, 1, null)
        action.setSeason("autumn")
        life.grandpaActor.runScript(action)
    }

    private fun queueMilkItem(cow: VillageActor) {
        // The milk script waits on two callbacks: the cow's must fire first, and then grandma's.
        life.grandmaActor.whenReady { addInstantMilk(it) }
    }

    private fun addInstantMilk(grandma: VillageActor) {
        // The second argument is random, one of 0, 1 or 2, so it can differ on each run.
        val action = MilkItemAction(life.grandmaActor, Random.nextInt(3), null)
        action.setItemName("instant_milk")
        life.grandmaActor.runScript(action)
    }

    private fun queueSpawnActor(cat: VillageActor) {
        val task = ActorSpawnTask(cat)
        life.catActor.enqueueTask(task)
    }

    private fun queueSecondaryActor(dog: VillageActor) {
        val action = SecondaryActorAction(life.dogActor)
        life.dogActor.runScript(action)
    }
}
