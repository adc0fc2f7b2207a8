/*
 * Robolectric tests of the player screen and the lyrics screen. open() picks a track on a launched
 * main screen and builds DetailActivity from the started intent and its transition options. It
 * then keeps the controller and the shared MyMediaPlayer in fields for later checks. Tests click
 * the bound buttons or call the click methods, advance the main looper, and check the player
 * state, the stored position and the shown artist. Where Robolectric lacks something, such as a
 * transition end or a track length, the test supplies it itself.
 */
package com.cylero.rajaapp

import android.os.Handler
import android.transition.Transition
import android.view.View
import com.cylero.rajaapp.AppHost.Companion.idle
import com.cylero.rajaapp.AppHost.Companion.texts
import com.cylero.rajaapp.presentation.main.DetailActivity
import com.cylero.rajaapp.presentation.main.LyricsActivity
import com.cylero.rajaapp.presentation.main.LyricsViewModel
import com.cylero.rajaapp.presentation.main.MainActivity
import com.cylero.rajaapp.utils.MyMediaPlayer
import com.cylero.rajaapp.utils.TinyDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    /**
     * Set by open() and shared with the main screen, since the player is a single instance.
     */
    private lateinit var player: MyMediaPlayer
    /**
     * Kept so a test can later drive the screen through pause, stop and destroy.
     */
    private lateinit var controller: ActivityController<DetailActivity>

    /** Picks the track on the main screen and opens the player screen it starts. */
    private fun open(position: Int, main: MainActivity = AppHost.launch()): DetailActivity {
        // The main screen starts the player screen for a result, with transition options.
        main.onStartMusic(position)
        val started = shadowOf(main).nextStartedActivityForResult
        // Passing the options lets the screen set up its shared-element enter transition.
        controller = Robolectric.buildActivity(DetailActivity::class.java, started.intent, started.options).setup()
        val detail = controller.get()
        player = MyMediaPlayer.getInstance(detail)
        // Lets the asynchronous prepare finish, so the track is playing when open returns.
        idle()
        return detail
    }

    /**
     * The track index the screens store under "position".
     */
    private fun stored(detail: DetailActivity) = TinyDB(detail).getInt("position")

    /**
     * The first text in the title block is the artist.
     */
    private fun artist(detail: DetailActivity) = texts(detail.getDataBinding()!!.title)[0]

    @Test
    fun playsTheStoredTrackAndThePlayAtTheEndOfTheEnterTransition() {
        val detail = open(1)
        val binding = detail.getDataBinding()!!
        // Opening row 1 plays under player id 2.
        assertTrue(player.isPlaying(2))
        // The 3 s track shows its duration as "0:3", without zero padding.
        assertEquals(listOf("0:3", "l 7YAT L'VIRAGISTE", "l 7YAT L'VIRAGISTE"),
            listOf(binding.duration.text, artist(detail), binding.activityMainTextTitle.text))
        idle(1000)
        assertEquals("0:1", binding.time.text)
        // The progress is in milliseconds, within 100 ms.
        assertEquals(1000f, binding.progress.progress, 100f)

        // The track is paused first, so only the end of the enter transition can restart it.
        player.pauseResource()
        // Robolectric runs no activity transitions: end the enter transition as Android would.
        val enter = detail.window.sharedElementEnterTransition
        // Reaches Transition's private listener list.
        val listeners = Transition::class.java.getDeclaredField("mListeners").apply { isAccessible = true }
        (listeners.get(enter) as List<*>).toList().forEach { (it as Transition.TransitionListener).onTransitionEnd(enter) }
        assertTrue(player.getPlayer()!!.isPlaying)
        idle(500)
        // After 500 ms the cover's rotation has moved on from 0.
        assertTrue(binding.cover.rotation > 0f)
    }

    @Test
    fun pauseAndPlaySwapTheirButtons() {
        val binding = open(1).getDataBinding()!!
        // The fab pauses the track, and its play twin takes its place.
        binding.fab.performClick()
        assertFalse(player.isPlaying(2))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(binding.fab.visibility, binding.fabPlay.visibility))
        binding.fabPlay.performClick()
        // Resuming play needs a looper pass.
        idle()
        assertTrue(player.isPlaying(2))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(binding.fab.visibility, binding.fabPlay.visibility))
    }

    @Test
    fun nextMovesOneTrackPlayResumesItAndTheLastWrapsToTheFirst() {
        // Starts on index 2, so next gives 3 and then 4.
        val detail = open(2)
        detail.getDataBinding()!!.next.performClick()
        assertEquals(3, stored(detail))
        detail.nextClick()
        assertEquals(4, stored(detail))
        assertEquals(detail.model.playlist[4].artist, artist(detail))
        // Pause followed by play must resume track 4 rather than switch tracks.
        detail.fabClick()
        detail.fabPlayClick()
        assertEquals(detail.model.playlist[4].artist, artist(detail))
        // Index 19 is the last of the 20 tracks, so next wraps to 0.
        TinyDB(detail).putInt("position", 19)
        detail.nextClick()
        assertEquals(0, stored(detail))
        assertEquals(detail.model.playlist[0].artist, artist(detail))
        idle()
        // Changing tracks keeps the player id at 2.
        assertTrue(player.isPlaying(2))
    }

    @Test
    fun previousFromTheFirstTrackGoesToTheLast() {
        val detail = open(0)
        // Previous from 0 wraps to 19.
        detail.getDataBinding()!!.previous.performClick()
        assertEquals(19, stored(detail))
        assertEquals(detail.model.playlist[19].artist, artist(detail))
        // From 19, the first next gives 0, and the other 20 go once round the list back to 0.
        repeat(21) { detail.nextClick() }
        assertEquals(0, stored(detail))
        detail.previousClick()
        assertEquals(19, stored(detail))
    }

    @Test
    fun forwardRewindAndSeekingWhilePlaying() {
        val main = AppHost.launch()
        val app = RuntimeEnvironment.getApplication()
        // This registers hyat as 60 s long, after launch's setup, so a 5 s jump stays inside the
        // track. The player opened next uses this length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, AppHost.uri(R.raw.hyat)), ShadowMediaPlayer.MediaInfo(60000, 0))
        val detail = open(1, main)
        val binding = detail.getDataBinding()!!
        idle(1000)
        // Seeks complete on the looper, so each read idles first.
        val position = { idle(); player.getPlayer()!!.currentPosition }
        val start = position()
        binding.forward.performClick()
        assertEquals(start + 5000, position())
        binding.rewind.performClick()
        assertEquals(start, position())
        val seek = detail.CircleSeekBarListener()
        // Changes that do not come from the user must not seek.
        seek.onProgressChanged(binding.progress, 20000f, false)
        assertEquals(start, position())
        seek.onProgressChanged(binding.progress, 20000f, true)
        assertEquals(20000, position())
        binding.fab.performClick()
        val paused = position()
        // While paused, even a user change must not seek.
        seek.onProgressChanged(binding.progress, 30000f, true)
        assertEquals(paused, position())
    }

    @Test
    fun aFinishedTrackStartsARandomOne() {
        // A whole-second track: the last poll while it plays shows the second before its duration.
        val main = AppHost.launch()
        val app = RuntimeEnvironment.getApplication()
        // With a 3000 ms track, 3600 ms of looper time runs past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, AppHost.uri(R.raw.hyat)), ShadowMediaPlayer.MediaInfo(3000, 0))
        val detail = open(1, main)
        val first = player.getPlayer()
        idle(3600)
        // A new track means a new MediaPlayer object.
        assertNotSame(first, player.getPlayer())
        assertTrue(player.isPlaying(2))
        // The randomly picked track is stored, and its artist is shown.
        assertEquals(detail.model.playlist[stored(detail)].artist, artist(detail))
    }

    @Test
    fun lyricsPauseThePlayerAndFollowThePlayTime() {
        val detail = open(1)
        // Opening the lyrics pauses the player.
        detail.getDataBinding()!!.lyrics.performClick()
        assertFalse(player.isPlaying(2))
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(listOf("bella.lrc", R.raw.hyat), listOf(intent.getStringExtra("EXTRA_SONG_LRC"), intent.getIntExtra("EXTRA_SONG_ID", 0)))
        // The lyrics screen is built from the intent the player screen started.
        val lyrics = Robolectric.buildActivity(LyricsActivity::class.java, intent).setup().get()
        idle()
        assertEquals("Line 1", lyrics.getDataBinding()!!.line.text.toString())
        // After 1100 ms the 100 ms poll has moved on to the second line.
        idle(1100)
        assertEquals("Line 2", lyrics.getDataBinding()!!.line.text.toString())
    }

    @Test
    fun anLrcTimeTagBecomesThePlayTimeOfItsLine() {
        // 1 min × 60000 ms plus 2.50 s × 1000 ms gives 62500 ms, and the text is trimmed.
        assertEquals(Pair(62500, "text"), LyricsViewModel.parse("[01:02.50] text"))
        // A tag with no digits, such as this metadata line, does not match the time pattern.
        assertNull(LyricsViewModel.parse("[ar:someone]"))
    }

    @Test
    fun backPausesStopsTheCoverAndCloses() {
        val detail = open(1)
        // Back pauses the track and finishes the screen.
        detail.getDataBinding()!!.back.performClick()
        assertFalse(player.isPlaying(2))
        assertTrue(detail.isFinishing)
        // Destroying the screen unbinds its service connection.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).unboundServiceConnections.isNotEmpty())
        // Reflection reads the screen's private progress handler. Posted runnables queue with what
        // 0, so hasMessages(0) tells whether the progress loop still runs.
        val loop = DetailActivity::class.java.getDeclaredField("mUpdateProgressHandler").apply { isAccessible = true }
        assertFalse((loop.get(detail) as Handler).hasMessages(0))
    }
}
