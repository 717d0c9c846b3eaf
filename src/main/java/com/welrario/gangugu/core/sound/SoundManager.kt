/*
 * Plays short game effects through a SoundPool and background music through one prepared
 * MediaPlayer per track, gated by audio settings mirrored from a repository. init() must run
 * first: it builds the pool, queues every effect sample and prepares a player for each music
 * track. Until then playCue returns early and music requests only record the wanted track. Effects
 * go through playCue, which applies the cue's spec and records each stream so stopCue,
 * stopAllEffects and a stream cap can stop it later. Music goes through playMusicInternal, which
 * pauses other tracks, rotates variants on restart and may defer the start with a job, while
 * shouldResumeMusic carries pause state across onStop/onStart.
 */
package com.welrario.gangugu.core.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.welrario.gangugu.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * As a lifecycle observer, onStart and onStop map straight onto resumeForForeground and
 * pauseForBackground.
 */
@Singleton
class SoundManager @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val audioSettingsRepository: AudioSettingsRepository
) : SoundController, DefaultLifecycleObserver {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; Main.immediate means the
     * settings collector and the delayed blocks change this class's state on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Null before init and after release; every use goes through ?. so effect calls do nothing
     * then.
     */
    private var soundPool: SoundPool? = null
    /**
     * Makes init idempotent; release sets it back so init can rebuild everything.
     */
    private var isInitialized = false
    /**
     * Setters write here at once, so checks see the new value before the repository write
     * completes.
     */
    private val _settings = MutableStateFlow(AudioSettings())
    override val settings: kotlinx.coroutines.flow.StateFlow<AudioSettings> = _settings.asStateFlow()

    /**
     * SoundPool.load is asynchronous, so only ids the load listener reported with status 0 land
     * here and are eligible to play.
     */
    private val loadedSoundIds = mutableSetOf<Int>()
    /**
     * Sample ids queued per cue; failed loads are dropped, so a list can be empty.
     */
    private val cueSoundIds = mutableMapOf<SoundCue, List<Int>>()
    private val musicPlayers = mutableMapOf<MusicTrack, MediaPlayer>()
    /**
     * Resource currently behind each player, compared in getOrCreateMusicPlayer to decide whether
     * the player can be reused.
     */
    private val musicResourceByTrack = mutableMapOf<MusicTrack, Int>()
    /**
     * Variant index per track; it outlives player replacement and is cleared only by release.
     */
    private val musicVariantIndexByTrack = mutableMapOf<MusicTrack, Int>()

    /**
     * Missing entries count as 0, so a cue's first play passes its cooldown whenever uptime
     * exceeds it.
     */
    private val lastPlayedAt = mutableMapOf<SoundCue, Long>()
    /**
     * Live effect streams in start order; the head is the oldest and is evicted first. Streams
     * that end on their own stay here until stopped or evicted.
     */
    private val activeStreams = ArrayDeque<Int>()
    /**
     * Same stream ids grouped by cue for stopCue; a cue's entry is removed once its deque empties.
     */
    private val activeCueStreams = mutableMapOf<SoundCue, ArrayDeque<Int>>()
    /**
     * Reverse lookup that lets stopStream find the cue deque holding a stream.
     */
    private val streamCueById = mutableMapOf<Int, SoundCue>()

    /**
     * Set even before init or while music is off, so later enable or resume calls know which track
     * to use; null after stopBGM and release.
     */
    private var currentTrack: MusicTrack? = null
    /**
     * Set whenever startMusicPlayer runs; pauseCurrentMusic keeps it only when asked to remember,
     * and resumeForForeground clears it.
     */
    private var shouldResumeMusic = false
    /**
     * Elapsed-realtime deadline before which a lobby start is deferred, set by playSignInSuccess.
     */
    private var lobbyStartBlockedUntilMs = 0L
    private var lobbyStartDelayJob: Job? = null
    private var musicTransitionJob: Job? = null
    /**
     * Limits playAppOpenOnce to one effect per init/release cycle.
     */
    private var introPlaybackRequested = false

    /**
     * randomRateDelta spreads the rate on both sides of baseRate; stopOthers silences every
     * running effect before the cue plays.
     */
    private data class SoundSpec(
        val resourceIds: List<Int>,
        val volume: Float,
        val cooldownMs: Long,
        val baseRate: Float = 1f,
        val randomRateDelta: Float = 0f,
        val stopOthers: Boolean = false
    )

    private data class MusicSpec(
        val resourceIds: List<Int>,
        val loop: Boolean
    )

    /**
     * Mirrors repository emissions and reacts only to changes against the current local value, so
     * an echo of a change already made by a setter does nothing further.
     */
    init {
        scope.launch {
            audioSettingsRepository.settings.collect { loadedSettings ->
                val previousSettings = _settings.value
                _settings.value = loadedSettings
                // Sound switching from on to off stops running effects; off to on needs no action.
                if (!loadedSettings.soundEnabled && previousSettings.soundEnabled) {
                    stopAllEffects()
                }
                when {
                    // Music turned on resumes the current track; turned off pauses it without
                    // remembering a resume.
                    loadedSettings.musicEnabled != previousSettings.musicEnabled && loadedSettings.musicEnabled -> resumeForForeground()
                    loadedSettings.musicEnabled != previousSettings.musicEnabled -> {
                        pauseCurrentMusic(rememberResume = false)
                    }
                }
            }
        }
    }

    override fun init(context: Context) {
        if (isInitialized) return

        // USAGE_GAME with sonification content type marks these as game sound effects rather than
        // music.
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        soundPool = SoundPool.Builder()
            .setMaxStreams(MAX_SIMULTANEOUS_STREAMS)
            .setAudioAttributes(attributes)
            .build()
            .also { pool ->
                pool.setOnLoadCompleteListener { _, sampleId, status ->
                    if (status == 0) {
                        loadedSoundIds += sampleId
                    } else {
                        Log.w(TAG, "SoundPool failed loading sampleId=$sampleId with status=$status")
                    }
                }
            }

        // The pool must exist before preloadEffects, since loadSound returns null without it;
        // isInitialized is set last.
        preloadEffects()
        preloadMusic()
        isInitialized = true
    }

    override fun playClick() = playCue(SoundCue.UI_CLICK)
    override fun playCloseApp() = playCue(SoundCue.CLOSE_APP)
    override fun playGridFill() = playCue(SoundCue.GRID_FILL)
    override fun playGrid() = playCue(SoundCue.GRID_MARK)
    override fun playGridFormLine() = playCue(SoundCue.GRID_FORM_LINE)
    override fun playWin() = playCue(SoundCue.WIN)
    override fun playLose() = playCue(SoundCue.LOSE)
    override fun playLosingFifthTime() = playCue(SoundCue.LOSING_FIFTH_TIME)
    override fun playCoin() = playCue(SoundCue.REWARD_COIN)
    override fun playPurchase() = playCue(SoundCue.PURCHASE)
    override fun playMatchFound() = playCue(SoundCue.MATCH_FOUND)
    override fun playQuickOnlineOpponentFound() = playCue(SoundCue.QUICK_ONLINE_OPPONENT_FOUND)
    override fun playNotification() = playCue(SoundCue.NOTIFICATION)
    override fun playUsingFeature() = playCue(SoundCue.USING_FEATURE)
    /**
     * Checks up front so the delayed LOSE is not scheduled while sound is off. LOSE is played
     * without stopOthers so it does not cut off the wrong-button sound 120 ms in; LOSE's own
     * cooldown still applies.
     */
    override fun playWrongButtonClicked() {
        if (!isInitialized || !_settings.value.soundEnabled) return
        playCue(SoundCue.WRONG_BUTTON_CLICKED)
        scope.launch {
            delay(WRONG_BUTTON_LOSE_DELAY_MS)
            if (_settings.value.soundEnabled) {
                playCue(SoundCue.LOSE, allowStopOthers = false)
            }
        }
    }
    /**
     * Shares the NOTIFICATION cue, and with it its 350 ms cooldown.
     */
    override fun playTurn() = playCue(SoundCue.NOTIFICATION)

    override fun playError() = playCue(SoundCue.ERROR)
    /**
     * Stops any running warning streams first so only the newest one plays.
     */
    override fun playTimerWarning() {
        stopCue(SoundCue.TIMER_WARNING)
        playCue(SoundCue.TIMER_WARNING)
    }

    override fun stopTimerWarning() {
        stopCue(SoundCue.TIMER_WARNING)
    }
    /**
     * Blocks lobby music for 520 ms; if the lobby is already current, it is restarted from the
     * beginning after that delay, replacing any pending lobby start.
     */
    override fun playSignInSuccess() {
        playCue(SoundCue.SIGN_IN_SUCCESS)
        lobbyStartBlockedUntilMs = SystemClock.elapsedRealtime() + SIGN_IN_BGM_DELAY_MS
        if (currentTrack == MusicTrack.LOBBY && _settings.value.musicEnabled) {
            val player = musicPlayers[MusicTrack.LOBBY] ?: return
            lobbyStartDelayJob?.cancel()
            lobbyStartDelayJob = scope.launch {
                delay(SIGN_IN_BGM_DELAY_MS)
                if (currentTrack == MusicTrack.LOBBY && _settings.value.musicEnabled) {
                    startMusicPlayer(player, shouldRestart = true)
                }
            }
        }
    }
    override fun playStreak() = playCue(SoundCue.REWARD_SPARKLE)

    /**
     * The sparkle follows the coin by 50 ms; each still obeys its own cooldown and the
     * sound-enabled check.
     */
    override fun playRewardCombo() {
        playCoin()
        scope.launch {
            delay(50)
            playCue(SoundCue.REWARD_SPARKLE)
        }
    }

    /**
     * Plays nothing; it only persists the intro flag once, with the in-memory flag guarding this
     * session and the persisted flag guarding later ones.
     */
    override fun playAppOpenOnce() {
        if (introPlaybackRequested) return
        introPlaybackRequested = true
        scope.launch {
            if (_settings.value.introPlayed) return@launch
            audioSettingsRepository.markIntroPlayed()
        }
    }

    override fun playMusic(track: MusicTrack) {
        playMusicInternal(track = track, forceRefresh = false, allowOpeningCue = true)
    }

    /**
     * currentTrack is updated before the init check, so a request made early is remembered. Any
     * pending gameplay transition is cancelled before the new track takes over.
     */
    private fun playMusicInternal(track: MusicTrack, forceRefresh: Boolean, allowOpeningCue: Boolean) {
        // Store whichever requested track we want to use after foreground resume.
        val previousTrack = currentTrack
        currentTrack = track
        if (!isInitialized) return
        musicTransitionJob?.cancel()
        pauseOtherMusic(track)
        // Example: asking for LOBBY while LOBBY is current continues from the paused position, but
        // VICTORY always restarts from the beginning.
        val shouldRestartTrack = forceRefresh || previousTrack != track || track == MusicTrack.VICTORY
        if (allowOpeningCue && track == MusicTrack.GAMEPLAY && shouldRestartTrack && _settings.value.soundEnabled) {
            playCue(SoundCue.OPENING_GAME_SCREEN)
        }

        // The track stays recorded, so turning music on later restarts it.
        if (!_settings.value.musicEnabled) {
            shouldResumeMusic = false
            return
        }

        // A restart also advances the variant. After preloadMusic set LOBBY to index 0, the first
        // playMusic(LOBBY) moves to index 1 and replaces the player with one for bgm_lobby2.
        val player = getOrCreateMusicPlayer(track = track, forceNewVariant = shouldRestartTrack) ?: return
        if (track == MusicTrack.LOBBY) {
            val now = SystemClock.elapsedRealtime()
            // The delay is measured again from the clock; coerceAtLeast keeps it from going
            // negative.
            if (now < lobbyStartBlockedUntilMs) {
                val delayMs = (lobbyStartBlockedUntilMs - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
                lobbyStartDelayJob?.cancel()
                lobbyStartDelayJob = scope.launch {
                    delay(delayMs)
                    if (currentTrack == MusicTrack.LOBBY && _settings.value.musicEnabled) {
                        startMusicPlayer(player, shouldRestart = true)
                    }
                }
                return
            }
        }
        // Same conditions as the opening cue above, so the 820 ms gap lets the cue play before the
        // music starts from zero.
        if (track == MusicTrack.GAMEPLAY && shouldRestartTrack && allowOpeningCue && _settings.value.soundEnabled) {
            musicTransitionJob = scope.launch {
                delay(GAMEPLAY_MUSIC_START_DELAY_MS)
                if (currentTrack == MusicTrack.GAMEPLAY && _settings.value.musicEnabled) {
                    startMusicPlayer(player, shouldRestart = true)
                }
            }
        } else {
            startMusicPlayer(player, shouldRestart = shouldRestartTrack)
        }
    }

    /**
     * With the same track this normally resumes without a restart; with no track it starts the
     * lobby.
     */
    override fun playBGM() {
        playMusic(currentTrack ?: MusicTrack.LOBBY)
    }

    /**
     * Rewinds and forgets the track, so the next playMusic counts as a new track and rotates to
     * the next variant.
     */
    override fun stopBGM() {
        musicTransitionJob?.cancel()
        lobbyStartDelayJob?.cancel()
        val track = currentTrack ?: return
        musicPlayers[track]?.apply {
            if (isPlaying) pause()
            seekTo(0)
        }
        currentTrack = null
        shouldResumeMusic = false
    }

    /**
     * Local state changes first so effects stop immediately; the persisted write runs later on the
     * scope.
     */
    override fun setSoundEnabled(enabled: Boolean) {
        _settings.value = _settings.value.copy(soundEnabled = enabled)
        if (!enabled) stopAllEffects()
        scope.launch {
            audioSettingsRepository.setSoundEnabled(enabled)
        }
    }

    /**
     * With a current track, forceRefresh restarts it on the next variant and skips the opening
     * cue.
     */
    override fun setMusicEnabled(enabled: Boolean) {
        _settings.value = _settings.value.copy(musicEnabled = enabled)
        if (enabled) {
            currentTrack?.let { track ->
                playMusicInternal(track = track, forceRefresh = true, allowOpeningCue = false)
            } ?: resumeForForeground()
        } else {
            pauseCurrentMusic(rememberResume = false)
        }
        scope.launch {
            audioSettingsRepository.setMusicEnabled(enabled)
        }
    }

    override fun isSoundEnabled(): Boolean = _settings.value.soundEnabled

    override fun isMusicEnabled(): Boolean = _settings.value.musicEnabled

    override fun pauseForBackground() {
        // Pause the current track and remember whether it should resume in the foreground.
        pauseCurrentMusic(rememberResume = true)
    }

    /**
     * Starts the player if a resume was remembered or if it is not playing. Pending delayed starts
     * were cancelled on pause, so this starts at once from the current position.
     */
    override fun resumeForForeground() {
        if (!_settings.value.musicEnabled) return
        val track = currentTrack ?: return
        val player = musicPlayers[track] ?: return
        if (shouldResumeMusic || !player.isPlaying) {
            player.start()
        }
        shouldResumeMusic = false
    }

    /**
     * Effects are stopped while the pool still exists, since stopStream needs it. stop() is
     * wrapped because MediaPlayer throws IllegalStateException when stopped in an invalid state.
     * Afterwards init can run again.
     */
    override fun release() {
        stopAllEffects()
        musicTransitionJob?.cancel()
        lobbyStartDelayJob?.cancel()

        soundPool?.release()
        soundPool = null

        loadedSoundIds.clear()
        cueSoundIds.clear()
        activeCueStreams.clear()
        streamCueById.clear()

        musicPlayers.values.forEach { player ->
            runCatching { player.stop() }
            player.release()
        }
        musicPlayers.clear()
        musicResourceByTrack.clear()
        musicVariantIndexByTrack.clear()

        currentTrack = null
        shouldResumeMusic = false
        isInitialized = false
        introPlaybackRequested = false
    }

    override fun onStart(owner: LifecycleOwner) {
        resumeForForeground()
    }

    override fun onStop(owner: LifecycleOwner) {
        pauseForBackground()
    }

    /**
     * mapNotNull drops resources that could not be queued, leaving an empty list if none could.
     */
    private fun preloadEffects() {
        SOUND_SPECS.forEach { (cue, spec) ->
            val ids = spec.resourceIds.mapNotNull(::loadSound)
            cueSoundIds[cue] = ids
        }
    }

    /**
     * Sets every track's variant index to 0 and prepares its player up front.
     */
    private fun preloadMusic() {
        MusicTrack.entries.forEach { track ->
            getOrCreateMusicPlayer(track, forceNewVariant = true)
        }
    }

    /**
     * prepare() is synchronous. On failure the half-built player is released and the error
     * rethrown, so runCatching logs it and returns null. use closes the descriptor after setup.
     */
    private fun createMusicPlayer(resourceId: Int, loop: Boolean): MediaPlayer? {
        return runCatching {
            appContext.resources.openRawResourceFd(resourceId)?.use { afd ->
                MediaPlayer().apply {
                    try {
                        setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build()
                        )
                        setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                        isLooping = loop
                        setVolume(BGM_VOLUME, BGM_VOLUME)
                        prepare()
                    } catch (e: Throwable) {
                        release()
                        throw e
                    }
                }
            }
        }.onFailure {
            Log.w(TAG, "Failed to prepare music resourceId=$resourceId", it)
        }.getOrNull()
    }

    /**
     * The variant is picked before the reuse check. A player is reused only when no new variant is
     * forced and its resource matches. Otherwise the old one is stopped, released and unmapped
     * before a replacement is built; if building fails, null is returned and the track has no
     * player.
     */
    private fun getOrCreateMusicPlayer(track: MusicTrack, forceNewVariant: Boolean): MediaPlayer? {
        val spec = MUSIC_SPECS[track] ?: return null
        val selectedResourceId = pickMusicResource(track, spec.resourceIds, forceNewVariant)
        val existingPlayer = musicPlayers[track]
        val existingResourceId = musicResourceByTrack[track]
        if (!forceNewVariant && existingPlayer != null && existingResourceId == selectedResourceId) {
            return existingPlayer
        }

        existingPlayer?.let { player ->
            runCatching { player.stop() }
            player.release()
            musicPlayers.remove(track)
            musicResourceByTrack.remove(track)
        }

        val createdPlayer = createMusicPlayer(selectedResourceId, spec.loop) ?: return null
        musicPlayers[track] = createdPlayer
        musicResourceByTrack[track] = selectedResourceId
        return createdPlayer
    }

    /**
     * Example with three variants at index 2 and forceNewVariant: (2 + 1) % 3 = 0, wrapping back
     * to the first. An empty list fails the check with IllegalStateException.
     */
    private fun pickMusicResource(track: MusicTrack, resourceIds: List<Int>, forceNewVariant: Boolean): Int {
        check(resourceIds.isNotEmpty()) { "No music resources configured for $track" }
        val currentIndex = musicVariantIndexByTrack[track]
        val nextIndex = when {
            currentIndex == null -> 0
            !forceNewVariant -> currentIndex
            else -> (currentIndex + 1) % resourceIds.size
        }
        musicVariantIndexByTrack[track] = nextIndex
        return resourceIds[nextIndex]
    }
    /**
     * The return null inside runCatching leaves loadSound itself. A nonzero id only means the load
     * was queued; readiness comes later through the load listener.
     */
    private fun loadSound(resourceId: Int): Int? {
        return runCatching {
            val pool = soundPool ?: return null
            val sampleId = pool.load(appContext, resourceId, 1)
            if (sampleId == 0) {
                Log.w(TAG, "Failed to queue raw sound resourceId=$resourceId")
                null
            } else {
                sampleId
            }
        }.onFailure {
            Log.w(TAG, "Missing or invalid sound resourceId=$resourceId", it)
        }.getOrNull()
    }

    /**
     * Steps: gate on init and sound, optionally stop other effects, apply the cooldown, pick a
     * loaded sample, randomize the rate, play, then record the stream.
     */
    private fun playCue(cue: SoundCue, allowStopOthers: Boolean = true) {
        if (!isInitialized || !_settings.value.soundEnabled) return
        val spec = SOUND_SPECS[cue] ?: return
        if (allowStopOthers && spec.stopOthers) {
            stopAllEffects()
        }

        val now = SystemClock.elapsedRealtime()
        val lastPlayed = lastPlayedAt[cue] ?: 0L
        if (spec.cooldownMs > 0L && now - lastPlayed < spec.cooldownMs) return

        // Every spec lists one resource, so the random choice only matters if more are added.
        val soundId = cueSoundIds[cue].orEmpty()
            .filter { it in loadedSoundIds }
            .randomOrNull(Random)
        if (soundId == null) {
            if (warnedMissingCue.add(cue)) {
                Log.w(TAG, "Sound cue $cue is not ready or has no loaded samples.")
            }
            return
        }

        // Example: baseRate 1, delta 0.04, nextFloat 0.25 gives 1 + 0.02 - 0.04 = 0.98; results
        // span 0.96 to just under 1.04, then are clamped to 0.85–1.15.
        val playbackRate = (spec.baseRate + ((Random.nextFloat() * spec.randomRateDelta) * 2f) - spec.randomRateDelta)
            .coerceIn(MIN_RATE, MAX_RATE)

        // Loop 0 plays once; a return of 0 from SoundPool means the play failed.
        val streamId = soundPool?.play(
            soundId,
            spec.volume,
            spec.volume,
            STREAM_PRIORITY,
            0,
            playbackRate
        ) ?: 0

        if (streamId == 0) {
            Log.w(TAG, "Failed to play cue $cue")
            return
        }

        // The cooldown clock moves only on a successful play.
        lastPlayedAt[cue] = now
        registerStream(cue, streamId)
    }

    /**
     * Each stopStream removes the head of activeStreams, so the loop ends.
     */
    private fun stopAllEffects() {
        while (activeStreams.isNotEmpty()) {
            stopStream(activeStreams.first())
        }
    }

    /**
     * toList copies the deque because stopStream removes from it while iterating.
     */
    private fun stopCue(cue: SoundCue) {
        activeCueStreams[cue]?.toList()?.forEach { streamId ->
            stopStream(streamId)
        }
    }

    /**
     * Example: a seventh live stream pushes the count to 7, so the oldest is stopped, keeping at
     * most six.
     */
    private fun registerStream(cue: SoundCue, streamId: Int) {
        activeStreams.addLast(streamId)
        streamCueById[streamId] = cue
        activeCueStreams.getOrPut(cue) { ArrayDeque() }.addLast(streamId)
        while (activeStreams.size > MAX_SIMULTANEOUS_STREAMS) {
            stopStream(activeStreams.first())
        }
    }

    /**
     * Removes the stream from all three structures and drops the cue entry once its deque is
     * empty.
     */
    private fun stopStream(streamId: Int) {
        soundPool?.stop(streamId)
        activeStreams.remove(streamId)
        val cue = streamCueById.remove(streamId) ?: return
        val cueStreams = activeCueStreams[cue] ?: return
        cueStreams.remove(streamId)
        if (cueStreams.isEmpty()) {
            activeCueStreams.remove(cue)
        }
    }

    /**
     * Volume is reapplied on every start, and shouldResumeMusic becomes true even when the player
     * was already playing.
     */
    private fun startMusicPlayer(player: MediaPlayer, shouldRestart: Boolean) {
        if (shouldRestart) player.seekTo(0)
        player.setVolume(BGM_VOLUME, BGM_VOLUME)
        if (!player.isPlaying) player.start()
        shouldResumeMusic = true
    }

    private fun pauseOtherMusic(track: MusicTrack) {
        musicPlayers.forEach { (otherTrack, player) ->
            if (otherTrack != track && player.isPlaying) {
                player.pause()
            }
        }
    }

    /**
     * isActive is read before cancelling, so music paused during the 820 ms gameplay delay is
     * still remembered for resume.
     */
    private fun pauseCurrentMusic(rememberResume: Boolean) {
        val track = currentTrack ?: return
        val player = musicPlayers[track] ?: return
        val wasTransitioningIntoGameplay = musicTransitionJob?.isActive == true
        musicTransitionJob?.cancel()
        lobbyStartDelayJob?.cancel()
        shouldResumeMusic = rememberResume && (player.isPlaying || wasTransitioningIntoGameplay)
        if (player.isPlaying) {
            player.pause()
        }
    }

    private companion object {
        const val TAG = "SoundManager"
        /**
         * Shared by the SoundPool builder and the eviction in registerStream.
         */
        const val MAX_SIMULTANEOUS_STREAMS = 6
        const val STREAM_PRIORITY = 1
        const val MIN_RATE = 0.85f
        const val MAX_RATE = 1.15f

        /**
         * Applied to both channels of every music player at creation and on each start.
         */
        const val BGM_VOLUME = 0.18f
        const val SIGN_IN_BGM_DELAY_MS = 520L
        const val GAMEPLAY_MUSIC_START_DELAY_MS = 820L
        const val WRONG_BUTTON_LOSE_DELAY_MS = 120L
        /**
         * Kept in the companion, so each cue's warning is logged once per process, even across
         * release and init.
         */
        private val warnedMissingCue = mutableSetOf<SoundCue>()

        /**
         * A cue without an entry here is silently ignored by playCue.
         */
        val SOUND_SPECS = mapOf(
            SoundCue.UI_CLICK to SoundSpec(
                resourceIds = listOf(R.raw.click),
                volume = 0.45f,
                cooldownMs = 60L
            ),
            SoundCue.CLOSE_APP to SoundSpec(
                resourceIds = listOf(R.raw.closeapp),
                volume = 0.48f,
                cooldownMs = 400L
            ),
            SoundCue.GRID_FILL to SoundSpec(
                resourceIds = listOf(R.raw.grid1),
                volume = 0.5f,
                cooldownMs = 35L,
                baseRate = 1f,
                randomRateDelta = 0.02f
            ),
            SoundCue.GRID_MARK to SoundSpec(
                resourceIds = listOf(R.raw.grid2),
                volume = 0.54f,
                cooldownMs = 40L,
                baseRate = 1f,
                randomRateDelta = 0.04f
            ),
            SoundCue.GRID_FORM_LINE to SoundSpec(
                resourceIds = listOf(R.raw.gridformline),
                volume = 0.68f,
                cooldownMs = 180L
            ),
            SoundCue.WIN to SoundSpec(
                resourceIds = listOf(R.raw.win),
                volume = 0.72f,
                cooldownMs = 1000L,
                stopOthers = true
            ),
            SoundCue.LOSE to SoundSpec(
                resourceIds = listOf(R.raw.lose),
                volume = 0.6f,
                cooldownMs = 1000L,
                stopOthers = true
            ),
            SoundCue.LOSING_FIFTH_TIME to SoundSpec(
                resourceIds = listOf(R.raw.losing5thtime),
                volume = 0.66f,
                cooldownMs = 1500L,
                stopOthers = true
            ),
            SoundCue.REWARD_COIN to SoundSpec(
                resourceIds = listOf(R.raw.rewardcoin),
                volume = 0.7f,
                cooldownMs = 120L
            ),
            SoundCue.REWARD_SPARKLE to SoundSpec(
                resourceIds = listOf(R.raw.reward_sparkle),
                volume = 0.66f,
                cooldownMs = 150L
            ),
            SoundCue.PURCHASE to SoundSpec(
                resourceIds = listOf(R.raw.purchase),
                volume = 0.76f,
                cooldownMs = 250L
            ),
            SoundCue.MATCH_FOUND to SoundSpec(
                resourceIds = listOf(R.raw.match_found),
                volume = 0.68f,
                cooldownMs = 1000L,
                stopOthers = true
            ),
            SoundCue.QUICK_ONLINE_OPPONENT_FOUND to SoundSpec(
                resourceIds = listOf(R.raw.quick_online_opponent_found),
                volume = 0.7f,
                cooldownMs = 1200L
            ),
            SoundCue.NOTIFICATION to SoundSpec(
                resourceIds = listOf(R.raw.notification),
                volume = 0.46f,
                cooldownMs = 350L
            ),
            SoundCue.ERROR to SoundSpec(
                resourceIds = listOf(R.raw.error),
                volume = 0.7f,
                cooldownMs = 80L
            ),
            SoundCue.TIMER_WARNING to SoundSpec(
                resourceIds = listOf(R.raw.timerwarning),
                volume = 0.6f,
                cooldownMs = 180L
            ),
            SoundCue.SIGN_IN_SUCCESS to SoundSpec(
                resourceIds = listOf(R.raw.sign_in_success),
                volume = 0.58f,
                cooldownMs = 500L
            ),
            SoundCue.USING_FEATURE to SoundSpec(
                resourceIds = listOf(R.raw.usingfeature),
                volume = 0.58f,
                cooldownMs = 150L
            ),
            SoundCue.WRONG_BUTTON_CLICKED to SoundSpec(
                resourceIds = listOf(R.raw.wrong_btn_clicked),
                volume = 0.62f,
                cooldownMs = 800L,
                stopOthers = true
            ),
            SoundCue.OPENING_GAME_SCREEN to SoundSpec(
                resourceIds = listOf(R.raw.opening_game_screen),
                volume = 0.6f,
                cooldownMs = 800L,
                stopOthers = true
            )
        )

        /*
         * Each track has several variants; a forced refresh advances to the next
         * variant in order, wrapping around at the end of the list.
         */
        val MUSIC_SPECS = mapOf(
            MusicTrack.LOBBY to MusicSpec(
                resourceIds = listOf(R.raw.bgm_lobby1, R.raw.bgm_lobby2, R.raw.bgm_lobby3),
                loop = true
            ),
            MusicTrack.GAMEPLAY to MusicSpec(
                resourceIds = listOf(R.raw.backgroundgame1, R.raw.backgroundgame2, R.raw.backgroundgame3),
                loop = true
            ),
            // Victory reuses the lobby BGMs.
            MusicTrack.VICTORY to MusicSpec(
                resourceIds = listOf(R.raw.bgm_lobby1, R.raw.bgm_lobby2, R.raw.bgm_lobby3),
                loop = true
            )
        )
    }
}
