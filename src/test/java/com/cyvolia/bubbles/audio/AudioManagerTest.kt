/*
 * Checks AudioManager's life cycle against a shadowed SoundPool: no pool before preloadSounds or
 * after release, playing only in between, a quiet no-op when the sound is missing, and a rebuild
 * when the pool field is cleared. The pool is read and written through reflection on the private
 * soundPool field.
 */
package com.cyvolia.bubbles.audio

import android.content.ContextWrapper
import android.media.SoundPool
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioManagerTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Resource id of pop_sound, used to ask the shadow pool whether that sound played.
     */
    private val popSound = app.resources.getIdentifier("pop_sound", "raw", app.packageName)
    private val poolField = AudioManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
    private fun AudioManager.pool() = poolField.get(this) as SoundPool?

    @Test
    fun withoutPopSoundItStaysSilent() {
        // Reports another package name, so a lookup of pop_sound by package name finds nothing.
        val noSound = object : ContextWrapper(app) {
            override fun getPackageName() = "com.cyvolia.nosound"
        }
        // Without the sound, preload still leaves the manager ready and play does nothing.
        val audio = AudioManager(noSound).apply { preloadSounds() }
        audio.playPopSound()
        assertTrue(audio.isReady())
        assertTrue(shadowOf(audio.pool()).getResourcePlaybacks(popSound).isEmpty())
    }

    @Test
    fun playsOnlyBetweenPreloadAndRelease() {
        val audio = AudioManager(app)
        audio.playPopSound()
        // Playing before preloadSounds does not create the pool.
        assertNull(audio.pool())

        audio.preloadSounds()
        // The pool is kept here so its shadow can still be checked after release drops the field.
        val pool = audio.pool()!!
        audio.release()
        audio.playPopSound()
        // After release, play neither revives the pool nor reports ready.
        assertFalse(audio.isReady())
        assertNull(audio.pool())
        assertFalse(shadowOf(pool).wasResourcePlayed(popSound))

        // A preload after release works again.
        audio.preloadSounds()
        audio.playPopSound()
        assertTrue(shadowOf(audio.pool()).wasResourcePlayed(popSound))
    }

    @Test
    fun aLostPoolIsRebuilt() {
        val audio = AudioManager(app).apply { preloadSounds() }
        // Clearing the field by reflection mimics a pool that has gone away.
        poolField.set(audio, null)
        audio.playPopSound()
        assertNotNull(audio.pool())
        // Only the second play is checked for sound; the first brings the pool back.
        audio.playPopSound()
        assertTrue(shadowOf(audio.pool()).wasResourcePlayed(popSound))
    }
}
