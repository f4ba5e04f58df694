/*
 * Loads and runs the animated village life layer of a landscape: the door, well, stump, tree, tree
 * add-on and optional snowman Spine objects, plus the people, animals, tractor and chickens. The
 * load task must finish before doAfterAttach, which reads the loaded Spine objects through
 * checkNotNull, builds controllers and actors with LifeFactory, starts them and subscribes to
 * landscape context, sky and weather changes. doDetach undoes the attach: it takes the Spine
 * objects off their display actors, disposes the actors and drops the listeners. doDispose then
 * frees the Spine objects and the Spine manager, and destroys the manager id created in doInit.
 * Debug keys and doRunScript map script ids onto single actor actions.
 */
package app.village

import android.view.KeyEvent as AndroidKeyEvent
import ch.CatActor
import dh.ChickenFlock
import fc.LandscapeContextDelta
import fh.BenchController
import fh.DoorController
import gh.CowActor
import hh.DogActor
import i5.DebugFlags
import ih.EffectManager
import jc.LandscapePart
import jh.GrandmaActor
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlin.random.Random
import lh.GrandpaActor
import lh.GrandpaScript
import nh.HorseActor
import o6.SpineRuntime
import q7.MathUtil
import q7.RgbaColor
import qh.VillageEffects
import rh.PigActor
import rs.core.event.DeltaEvent
import rs.core.event.EventListener
import rs.core.log
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorUtil
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.KeyEvent
import rs.lib.mp.spine.SpineObject
import sh.TractorActor
import u7.SpineManagerFactory
import xc.LandscapeActor

class VillageLifePart(landscape: VillageLandscape, path: String) : LandscapePart(landscape, path) {
    lateinit var grandpaActor: GrandpaActor
    lateinit var dogActor: DogActor
    lateinit var catActor: CatActor
    lateinit var horseActor: HorseActor
    lateinit var cowActor: CowActor
    lateinit var pigActor: PigActor
    lateinit var treeActor: LandscapeActor
    private lateinit var tractorActor: TractorActor
    lateinit var grandmaActor: GrandmaActor
    lateinit var chickenFlock: ChickenFlock
    lateinit var doorController: DoorController
    lateinit var benchController: BenchController
    /**
     * Filled by the load task callbacks and null until it completes; snowmanSpine stays null when
     * the snowman is not loaded.
     */
    private var doorSpine: SpineObject? = null
    private var wellSpine: SpineObject? = null
    private var stumpSpine: SpineObject? = null
    var treeSpine: SpineObject? = null
        private set
    private var treeAddSpine: SpineObject? = null
    var snowmanSpine: SpineObject? = null
    val lifeFactory = LifeFactory(this)
    val effectManager = EffectManager()
    var lifeTimer = LifeTimer(this)
        private set
    /**
     * Created from the renderer on the first getSpineManager call, which doInit makes, so later
     * calls share one manager.
     */
    private val spineManagerLazy = lazy { SpineManagerFactory.create(renderer) }
    /**
     * Host id from createSpineManager in doInit; doDispose checks it, destroys it and resets it to
     * 0.
     */
    var spineManagerId: Long = 0
        private set
    private val landscapeHelper = LandscapeHelper(landscape)
    val outdoorIndices = listOf(24, 5, 0, 23, 1, 21, 22)
    val yardIndices = listOf(39, 38, 37, 43, 15, 11, 42, 29, 30, 31, 32)
    val villageEffects = VillageEffects(this)
    /**
     * Name of the storm animation on track 0 of the tree add-on, or empty when none runs;
     * onSkyChange compares against it so a repeated sky event does not restart the same animation.
     */
    private var currentWeatherAnim: String = ""
    private var grandpaSkinIndex = 0
    private var grandmaSkinIndex = 0
    private var horseCoatIndex = 0

    /**
     * Region-dependent skin names, read lazily on the first tap so the style is only consulted
     * when needed.
     */
    private val grandpaSkinList = lazy {
        if (landscape.style.region == VillageStyle.Region.WEST) {
            listOf("american", "naked_flowers", "naked_gray", "naked_strip", "winter")
        } else {
            listOf("holiday", "naked_flowers", "naked_gray", "naked_strip", "normal", "winter")
        }
    }

    private val grandmaSkinList = lazy {
        if (landscape.style.region == VillageStyle.Region.WEST) {
            listOf("american", "swim", "winter")
        } else {
            listOf("russian", "swim", "winter")
        }
    }

    /**
     * Advances and wraps the index over the skin list; with the five WEST names, index 4 becomes 5
     * % 5 = 0, which gives "american" again.
     */
    val grandpaSkinListener = object : EventListener<InteractionEvent> {
        override fun onEvent(value: InteractionEvent) {
            // Taps are ignored while the part is inactive.
            if (!isActive) return
            grandpaSkinIndex++
            grandpaSkinIndex %= getGrandpaSkinList().size
            grandpaActor.spineObject.skeleton.setSkin(getGrandpaSkinList().get(grandpaSkinIndex))
            // Resets the skeleton to its setup pose so the slots show the new skin's attachments.
            grandpaActor.spineObject.skeleton.setToSetupPose()
        }
    }

    val grandmaSkinListener = object : EventListener<InteractionEvent> {
        override fun onEvent(value: InteractionEvent) {
            if (!isActive) return
            grandmaSkinIndex++
            grandmaSkinIndex %= getGrandmaSkinList().size
            grandmaActor.spineObject.skeleton.setSkin(getGrandmaSkinList().get(grandmaSkinIndex))
            grandmaActor.spineObject.skeleton.setToSetupPose()
        }
    }

    val horseCoatListener = object : EventListener<InteractionEvent> {
        override fun onEvent(value: InteractionEvent) {
            if (!isActive) return
            val spine = horseActor.spineObject
            // The index is read before the increment, so the first tap gives "white" and the fifth
            // tap returns to "white".
            when (horseCoatIndex++ % 4) {
                0 -> spine.skeleton.setSkin("white")
                1 -> spine.skeleton.setSkin("grey")
                2 -> spine.skeleton.setSkin("brown")
                3 -> spine.skeleton.setSkin("black")
            }
            spine.skeleton.setToSetupPose()
        }
    }

    /**
     * Every Spine load adds a subtask whose callback stores the result, and checkNotNull throws if
     * a required object arrives null. The task is started before it is returned.
     */
    override fun doCreateLoadTask(): Task = CompositeTask().apply {
        add(
            lifeFactory.loadDoorSpine {
                doorSpine = checkNotNull(it)
            }
        )
        add(
            lifeFactory.loadWellSpine {
                wellSpine = checkNotNull(it)
            }
        )
        add(
            lifeFactory.loadStumpSpine {
                stumpSpine = checkNotNull(it)
            }
        )
        add(
            lifeFactory.loadTreeSpine {
                treeSpine = checkNotNull(it)
            }
        )
        add(
            lifeFactory.loadTreeAddSpine {
                treeAddSpine = checkNotNull(it)
            }
        )
        // The snowman Spine is loaded only if one was built within the last week or in beta or
        // test mode.
        val addSnowman = hasSnowmanRecent() || DebugFlags.isBeta || DebugFlags.isTestMode
        if (addSnowman) {
            add(
                lifeFactory.loadSnowmanSpine {
                    snowmanSpine = it
                }
            )
        }
        start()
    }

    override fun doDetach() {
        // Listeners are removed here so that no context, sky or weather change reaches actors that are
        // about to be disposed.
        log("=== LifePart.doDetach()")
        // Controllers and the life timer go first, then each Spine object is taken off the actor
        // found by its child name.
        doorController.detach()
        lifeTimer.dispose()
        detachSpine(container.getChildByName("door_spn"), doorSpine)
        detachSpine(container.getChildByName("well_spn"), wellSpine)
        detachSpine(container.getChildByName("stump_spn"), stumpSpine)
        detachSpine(container.getChildByName("tree_spn"), treeSpine)
        detachSpine(container.getChildByName("tree_add_spn"), treeAddSpine)
        // The snowman is looked up recursively and may be absent, which detachSpine accepts.
        detachSpine(container.getChildByNameOrNullRecursive("snowman_spn"), snowmanSpine)
        disposeActors()
        landscape.context.onChange.remove(this::onLandscapeContextChange)
        landscape.view.skyModel.onChange.remove(this::onSkyChange)
        landscape.view.model.weather.onChange.remove(this::onWeatherChange)
        // Running effects are stopped before the manager is disposed.
        effectManager.stopAll()
        effectManager.dispose()
        log("=== ~LifePart.doDetach()")
    }

    /**
     * Spine objects are only removed from the display in doDetach and are disposed here. A second
     * call throws.
     */
    override fun doDispose() {
        log("=== LifePart.doDispose()")
        if (isDisposed) throw IllegalStateException("LifePart is already disposed")
        disposeSpine(doorSpine)
        disposeSpine(wellSpine)
        disposeSpine(stumpSpine)
        disposeSpine(treeSpine)
        disposeSpine(treeAddSpine)
        disposeSpine(snowmanSpine)
        getSpineManager().dispose()
        super.doDispose()
        // check throws IllegalStateException if the id is no longer consistent, before the host is
        // asked to destroy it.
        check(SpineRuntime.spineManagerResource.checkConsistency(spineManagerId))
        SpineRuntime.spineManagerResource.host.destroySpineManager(spineManagerId)
        spineManagerId = 0
    }

    /**
     * Forces creation of the lazy Spine manager and matches its playback to the current play
     * state.
     */
    override fun doInit() {
        val spineManager = getSpineManager()
        spineManager.setPlay(isPlay)
        spineManagerId = SpineRuntime.spineManagerResource.host.createSpineManager()
    }

    // Debug hotkeys
    override fun doKeyEvent(e: KeyEvent) {
        // Key-up events are ignored, so a press is not handled again on release.
        if (e.action != AndroidKeyEvent.ACTION_DOWN) return
        when (e.keyCode) {
            // Each key maps to a script id that has a case in doRunScript.
            AndroidKeyEvent.KEYCODE_1 -> runScript("1")
            AndroidKeyEvent.KEYCODE_2 -> runScript("2")
            AndroidKeyEvent.KEYCODE_3 -> runScript("3")
            AndroidKeyEvent.KEYCODE_4 -> runScript("4")

            AndroidKeyEvent.KEYCODE_C -> runScript("test_cat")

            AndroidKeyEvent.KEYCODE_D -> runScript("test_dog")

            AndroidKeyEvent.KEYCODE_G -> runScript("test_grandpa")

            AndroidKeyEvent.KEYCODE_H -> runScript("test_horse")

            AndroidKeyEvent.KEYCODE_M -> runScript("test_grandma")

            AndroidKeyEvent.KEYCODE_W -> runScript("test_cow")
        }
    }

    /**
     * Spine playback pauses while a dialog is shown and resumes when it closes.
     */
    override fun doDialogChange(isDialog: Boolean) {
        getSpineManager().setPlay(!isDialog)
    }

    fun updateLandscapeHelper() {
        landscapeHelper.update()
    }

    override fun doRunScript(scriptId: String?): Boolean {
        // Returns false when the part is inactive, the id is null, or the build is not a debug one
        // and grandpa has no script. Known ids return true after starting their action; unknown
        // ids return false.
        if (!isActive || !(DebugFlags.isDebug || grandpaActor.getScript() != null) || scriptId == null) return false
        when (scriptId) {
            "1" -> {
                log("1")
                grandpaActor.runScript(GrandpaScript(grandpaActor))
            }
            "2" -> log("2")
            "artist" -> grandpaActor.paint(0)
            "axe" -> grandpaActor.chopWood()
            "bench" -> grandpaActor.sitOnBench(0)
            "book" -> grandpaActor.sitWithItem(3, 1)
            "balalayka" -> grandpaActor.sitWithItem(2, 1)
            "bucket" -> grandpaActor.carryBucket()
            "cat" -> if (::catActor.isInitialized) catActor.runRandomScript()
            "cow" -> cowActor.runRandomScript()
            "cart" -> {
                // In winter course 4 or 5 is picked, otherwise 2 or 3; one index is then chosen at
                // random.
                val courseIndices = when (landscapeView.model.season.id) {
                    "winter" -> listOf(4, 5)
                    else -> listOf(2, 3)
                }
                horseActor.runCourse(courseIndices.random(), true)
            }
            "cup" -> grandpaActor.drinkFromCup(Random.nextInt(3))
            "dog" -> if (::dogActor.isInitialized) dogActor.runRandomScript()
            "dog_play" -> {
                grandpaActor.playWithDog(dogActor, Random.nextInt(3)) {}
            }
            "duck" -> grandpaActor.swim(true)
            "fish" -> {
                // Goes through runWhenIdle instead of calling fish directly.
                grandpaActor.runWhenIdle { _ ->
                    grandpaActor.fish(1)
                }
            }
            "guitar" -> grandpaActor.sitWithItem(1, 1)
            "grandma" -> {
                grandmaActor.runWhenIdle { _ ->
                    grandmaActor.stroll()
                }
            }
            "horse" -> {
                // The horse course is picked from 0, 1 or 6, whatever the season.
                val courseIndices = mutableListOf(0, 1, 6)
                horseActor.runCourse(courseIndices.random(), true)
            }
            "kite" -> grandpaActor.flyKite()
            "mona" -> {
                // Grandma takes one of three random poses, and the callback then starts grandpa's
                // portrait painting.
                grandmaActor.posePortrait(Random.nextInt(3)) {
                    grandpaActor.paintPortrait(1, 2)
                }
            }
            "milk" -> grandmaActor.milkCow(2)
            "mushroom" -> grandpaActor.pickMushrooms(1)
            "pig_chase" -> grandpaActor.chasePig()
            "scythe" -> grandpaActor.mow()
            "skating" -> grandpaActor.skate(1)
            "spade" -> grandpaActor.dig(1)
            "sleigh" -> grandpaActor.rideSleigh(1)
            "snowman" -> grandpaActor.buildSnowman(Random.nextInt(3)) {}
            "ski" -> grandpaActor.ski(1)
            "sunbathe" -> grandpaActor.sunbathe(1)
            "swim" -> grandpaActor.swim(false)
            "tamburin" -> grandpaActor.playTambourine(1)
            "tree" -> grandpaActor.visitTree(1)
            "turns" -> grandpaActor.makeTurns()
            "test_cat" -> {
                if (::catActor.isInitialized) {
                    catActor.runWhenIdle { _ ->
                        catActor.runTest()
                    }
                }
            }
            "test_cow" -> {
                cowActor.runWhenIdle { _ ->
                    cowActor.runTest()
                }
            }
            "test_dog" -> {
                dogActor.runWhenIdle { _ ->
                    dogActor.runTest()
                }
            }
            "test_grandpa" -> grandpaActor.runTest()
            "test_horse" -> {
                horseActor.runWhenIdle { _ ->
                    horseActor.runTest()
                }
            }
            "tractor" -> {
                tractorActor.runWhenIdle { _ ->
                    tractorActor.drive(1)
                }
            }
            "test_grandma" -> {
                grandmaActor.runWhenIdle { _ ->
                    grandmaActor.runTest(1)
                }
            }
            "workout" -> grandpaActor.workout(1)
            "yoga" -> grandpaActor.yoga(1)
            "thinking" -> grandpaActor.think(1)
            else -> return false
        }
        return true
    }

    /**
     * The chicken flock is detached and the container's children disposed first. Each actor is
     * then disposed only if it is not already, so one disposed along with the container is not
     * disposed twice.
     */
    private fun disposeActors() {
        chickenFlock.detach()
        container.disposeChildren()
        if (!dogActor.isDisposed) dogActor.dispose()
        if (::catActor.isInitialized && !catActor.isDisposed) catActor.dispose()
        if (!horseActor.isDisposed) horseActor.dispose()
        if (!cowActor.isDisposed) cowActor.dispose()
        if (!pigActor.isDisposed) pigActor.dispose()
        if (!tractorActor.isDisposed) tractorActor.dispose()
        if (::grandmaActor.isInitialized && !grandmaActor.isDisposed) grandmaActor.dispose()
        if (!grandpaActor.isDisposed) grandpaActor.dispose()
    }

    private fun onLandscapeContextChange(event: DeltaEvent?) {
        // The cast throws if the event is null or its delta is not a landscape context delta.
        val delta = (event as DeltaEvent).delta as LandscapeContextDelta
        // Chickens are refreshed on a full change or a season change only.
        if (delta.all || delta.season) {
            chickenFlock.refresh()
        }
    }

    private fun disposeSpine(spineObject: SpineObject?) {
        if (spineObject != null && !spineObject.isDisposed) spineObject.dispose()
    }

    private fun onSkyChange(event: DeltaEvent?) {
        val windSign = sign(landscape.context.windSpeed).toFloat()
        // Direction and strength are split, so that negative wind speeds give the same intensity
        // as positive ones.
        val windPower = abs(landscape.context.windSpeed).toFloat()
        // Wind strength mapped to 0..1
        val intensity = min(
            max(0.6125f * (windPower * windPower) / (18.375f * 7.5f), 0f),
            1f
        )
        // Without the tree, its state or a track 1 entry, the method returns before touching the
        // tree add-on as well.
        val treeSpineObject = treeSpine ?: return
        val spineState = treeSpineObject.state ?: return
        val spineTrackEntry = spineState.getCurrent(1) ?: return
        // The tree's track 1 alpha is set to minus the wind sign times the intensity; wind of 10
        // gives −0.444.
        spineTrackEntry.setAlpha(-windSign * intensity)

        val actor = container.getChildByName("tree_add_spn") as? Actor
        actor ?: return

        val treeAddState = treeAddSpine?.state ?: return
        // Positive wind faces direction 1; zero or negative wind faces direction 2.
        actor.direction = if (windSign > 0) 1 else 2
        var treeAddTrackEntry = treeAddState.getCurrent(0)
        // Winter uses snow animations and other seasons use leaves; intensity 0.444 falls in the
        // 0.333–0.666 band and picks the "2" variant, and below 0.2 there is no storm.
        val treeAddAnimation = if (landscape.context.state.season.id == "winter") {
            when {
                intensity < 0.2f -> ""
                intensity < 0.333f -> "winter_storm_snow"
                intensity < 0.666f -> "winter_storm_snow2"
                else -> "winter_storm_snow3"
            }
        } else {
            when {
                intensity < 0.2f -> ""
                intensity < 0.333f -> "autumn_storm_leaf"
                intensity < 0.666f -> "autumn_storm_leaf2"
                else -> "autumn_storm_leaf3"
            }
        }
        if (treeAddAnimation == "") {
            // Turning off looping lets the running storm animation finish its cycle instead of
            // stopping it abruptly. Forgetting its name lets the same storm start again later.
            treeAddTrackEntry?.setLoop(false)
            currentWeatherAnim = ""
        } else if (currentWeatherAnim != treeAddAnimation) {
            currentWeatherAnim = treeAddAnimation
            treeAddTrackEntry = treeAddState.setAnimation(0, treeAddAnimation, true)
        }
        // The playback speed is taken from MathUtil.normalize of the intensity over 0.2..1, times
        // 1.2 plus 0.35, and it is also applied to a storm that is ending.
        treeAddTrackEntry?.setTimeScale(MathUtil.normalize(intensity, 0.2f, 1f) * 1.2f + 0.35f)
    }

    private fun onWeatherChange(e: Any?) {
        // Rain starts the "rain" effect once, with 8000 passed to start; any other precipitation
        // stops it.
        if (landscapeView.model.weather.current.precipitation.isRain) {
            if (!effectManager.isRunning("rain")) {
                effectManager.start(EffectManager.Effect("rain", null), 8000)
            }
        } else {
            effectManager.stop("rain")
        }
    }

    /**
     * The Spine object is only removed from the actor, whose content is replaced with an empty
     * DisplayObject. Nothing happens if the object is not an Actor, is already disposed, or the
     * Spine is null.
     */
    private fun detachSpine(actor: DisplayObject?, spineObject: SpineObject?) {
        val actor = actor as? Actor
        actor ?: return
        if (actor.isDisposed) return
        if (spineObject == null) return
        actor.removeChild(spineObject)
        actor.content = DisplayObject()
    }

    // Snowman was built within the last 7 days
    private fun hasSnowmanRecent(): Boolean {
        // The time since the stored build time is in milliseconds. A stored time later than now
        // gives a negative difference and therefore counts as recent.
        return landscapeView.model.moment.time - landscape.storage.getTimestamp("snowman_build_timestamp") <= 604800000L
    }

    /**
     * Winter uses a translucent blue tint; other seasons use a darker translucent black.
     */
    fun getSeasonColor() = if (landscapeView.model.season.id == "winter") RgbaColor(0f, 0f, 0.5019608f, 0.13725491f)
        else RgbaColor(0f, 0f, 0f, 0.27450982f)

    override fun doAfterAttach() {
        super.doAfterAttach()
        log("=== LifePart.doAfterAttach()")
        // The listeners are registered before the actors are created, and onSkyChange runs once
        // they exist.
        ActorUtil.setup(container)
        landscapeHelper.update()
        villageEffects.attach(landscapeView)
        // Cleared so that the first sky update after a re-attach sets the storm animation again.
        currentWeatherAnim = ""
        landscape.context.onChange.add(this::onLandscapeContextChange)
        landscape.view.skyModel.onChange.add(this::onSkyChange)
        landscape.view.model.weather.onChange.add(this::onWeatherChange)
        // checkNotNull throws if the load task has not delivered the door Spine.
        doorController = DoorController(checkNotNull(doorSpine), landscapeView)
        benchController = BenchController(landscapeView)
        chickenFlock = ChickenFlock(landscapeView)
        grandpaActor = lifeFactory.createGrandpa()
        dogActor = lifeFactory.createDog()
        horseActor = lifeFactory.createHorse()
        cowActor = lifeFactory.createCow()
        pigActor = lifeFactory.createPig()
        catActor = lifeFactory.createCat()
        tractorActor = lifeFactory.createTractor()
        grandmaActor = lifeFactory.createGrandma()
        // Called only after all eight actors have been created.
        lifeFactory.finishActorSetup()
        // The horse always starts; in test mode the other actors and the chickens are not started
        // here, and only the cat is started, at the end.
        horseActor.start()
        if (!DebugFlags.isTestMode) {
            dogActor.start()
            cowActor.start()
            tractorActor.start()
            grandmaActor.start()
            catActor.start()
            chickenFlock.launch()
        }
        lifeFactory.attachWell(checkNotNull(wellSpine))
        lifeFactory.attachStump(checkNotNull(stumpSpine))
        treeActor = lifeFactory.attachTree(checkNotNull(treeSpine))
        lifeFactory.attachTreeAdd(checkNotNull(treeAddSpine))
        // Attached when built within the last week or when setCreateSnowman(true) was called.
        if (hasSnowmanRecent() || sCreateSnowman) lifeFactory.attachSnowman(snowmanSpine)
        if (DebugFlags.isTestMode) catActor.start()

        // Applies the current wind straight away; the event argument is not read.
        onSkyChange(null)

        if (DebugFlags.isDebug) {
            debugHook()
        }

        log("=== ~LifePart.doAfterAttach()")
    }

    private fun getGrandmaSkinList() = grandmaSkinList.value
    private fun getGrandpaSkinList() = grandpaSkinList.value

    /**
     * Comes from the landscape helper and reflects its last update() call.
     */
    val sceneMap get() = landscapeHelper.sceneMap
    fun getSpineManager() = spineManagerLazy.value
    val visitorController = VisitorController(this)
    /**
     * The cast holds because the constructor takes a VillageLandscape.
     */
    fun getVillageLandscape(): VillageLandscape = landscape as VillageLandscape

    companion object {
        /**
         * Held in the companion object, so it is shared by every instance until setCreateSnowman
         * changes it.
         */
        private var sCreateSnowman = false

        fun setCreateSnowman(value: Boolean) {
            sCreateSnowman = value
        }
    }

    private fun debugHook() {

    }
}
