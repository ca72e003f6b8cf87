/*
 * Plays one short pop effect through a SoundPool with game audio attributes. preloadSounds must
 * run first: it builds the pool and looks up a raw resource named pop_sound at runtime. If that
 * resource is absent, the sample ID stays -1 and every later play becomes a logged no-op. When the
 * pool is null or throws IllegalStateException, playPopSound rebuilds everything through release
 * and then preloadSounds. release resets all three fields, so the object can be set up again.
 */
package com.cyvolia.bubbles.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log

class AudioManager(private val context: Context) {
    
    companion object {
        private const val TAG = "AudioManager"
        private const val MAX_STREAMS = 5
    }
    
    private var soundPool: SoundPool? = null
    /**
     * -1 means no sample is loaded, and playPopSound then stays silent instead of calling play.
     */
    private var popSoundId: Int = -1
    /**
     * This becomes true once the pool is built, even if the sound resource was missing, so it does
     * not mean a sample is playable.
     */
    private var isInitialized: Boolean = false
    
    /**
     * Preloads audio resources for immediate availability
     * Handles missing sound files gracefully
     */
    fun preloadSounds() {
        try {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            
            soundPool = SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(audioAttributes)
                .build()
            
            // Try to load the pop sound; stay silent if it is not available
            val soundResId = try {
                // getIdentifier returns 0 when no raw resource with that name exists, which
                // selects the silent branch below.
                val resourceId = context.resources.getIdentifier(
                    "pop_sound", "raw", context.packageName
                )
                if (resourceId != 0) {
                    // load returns a sample ID, but SoundPool decodes asynchronously, so a play
                    // right after startup can still fail.
                    soundPool?.load(context, resourceId, 1) ?: -1
                } else {
                    Log.w(TAG, "Pop sound resource not found. Audio will be silent.")
                    -1
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to load pop sound: ${e.message}")
                -1
            }
            
            popSoundId = soundResId
            
            isInitialized = true
            Log.d(TAG, "AudioManager initialized successfully")
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize AudioManager: ${e.message}")
            isInitialized = false
        }
    }
    
    /**
     * Plays the pop sound effect with low latency
     * Handles errors gracefully without disrupting gameplay
     */
    fun playPopSound() {
        // Before preloadSounds, or after release, this only logs and returns; it does not rebuild
        // the pool.
        if (!isInitialized) {
            Log.w(TAG, "AudioManager not initialized")
            return
        }
        
        soundPool?.let { pool ->
            if (popSoundId != -1) {
                try {
                    val streamId = pool.play(
                        popSoundId,
                        1.0f, // left volume
                        1.0f, // right volume
                        1,    // priority
                        0,    // loop (0 = no loop)
                        1.0f  // playback rate
                    )

                    // A stream ID of 0 means play failed, for example because the sample is not
                    // yet decoded or no stream is free; the failure is only logged.
                    if (streamId == 0) {
                        Log.w(TAG, "Failed to play sound - SoundPool may be overloaded")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to play pop sound: ${e.message}")

                    // Only IllegalStateException triggers a rebuild; other exceptions are just
                    // logged so gameplay continues.
                    if (e is IllegalStateException) {
                        Log.w(TAG, "Attempting to reinitialize audio system")
                        reinitializeAudio()
                    }
                }
            } else {
                Log.d(TAG, "Pop sound triggered (silent mode)")
            }
        } ?: run {
            Log.w(TAG, "SoundPool is null, attempting to reinitialize")
            reinitializeAudio()
        }
    }
    
    /**
     * Properly releases audio resources to prevent memory leaks
     */
    fun release() {
        try {
            // The sound ID is cleared along with the pool because SoundPool sample IDs belong to
            // the pool that loaded them.
            soundPool?.release()
            soundPool = null
            popSoundId = -1
            isInitialized = false
            
            Log.d(TAG, "AudioManager resources released")
        } catch (e: Exception) {
            Log.e(TAG, "Error releasing AudioManager: ${e.message}")
        }
    }
    
    /**
     * Pauses all audio playback
     */
    fun pauseAudio() {
        try {
            soundPool?.autoPause()
        } catch (e: Exception) {
            Log.e(TAG, "Error pausing audio: ${e.message}")
        }
    }

    /**
     * Resumes audio playback
     */
    fun resumeAudio() {
        try {
            soundPool?.autoResume()
        } catch (e: Exception) {
            Log.e(TAG, "Error resuming audio: ${e.message}")
        }
    }
    
    /**
     * Checks if the audio manager is ready to play sounds
     */
    fun isReady(): Boolean = isInitialized
    
    /**
     * Attempts to reinitialize the audio system after failures
     */
    private fun reinitializeAudio() {
        try {
            Log.d(TAG, "Reinitializing audio system")
            // Releasing first frees the old pool, so preloadSounds starts from a fresh one.
            release()
            preloadSounds()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to reinitialize audio: ${e.message}")
        }
    }
}
