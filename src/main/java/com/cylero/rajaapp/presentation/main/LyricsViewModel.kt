package com.cylero.rajaapp.presentation.main

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import kotlin.math.roundToInt

/**
 * Holds a track's timed lyric lines and the line that belongs to the current play time.
 */
class LyricsViewModel : ViewModel() {

    val line = ObservableField("")
    private var lines: List<Pair<Int, String>> = emptyList()

    fun load(lrc: List<String>) {
        // Lines without a time tag, such as "[ar:someone]", are dropped.
        lines = lrc.mapNotNull { parse(it) }
        showLineAt(0)
    }

    fun showLineAt(positionMs: Int) {
        // The last line timed at or before the position; lines must be in time order, and before
        // the first tag the text is empty.
        line.set(lines.lastOrNull { it.first <= positionMs }?.second ?: "")
    }

    companion object {
        /**
         * Minutes, seconds with an optional fraction, then text: "[01:02.50] text" gives 1·60000 +
         * 2.50·1000 = 62500 ms.
         */
        private val TIMED_LINE = Regex("""\[(\d+):(\d+(?:\.\d+)?)](.*)""")

        /** Turns "[mm:ss.xx]text" into its play time in ms and its text; other lines give null. */
        fun parse(lrcLine: String): Pair<Int, String>? =
            TIMED_LINE.matchEntire(lrcLine.trim())?.destructured?.let { (minutes, seconds, text) ->
                Pair((minutes.toInt() * 60_000 + seconds.toDouble() * 1000).roundToInt(), text.trim())
            }
    }
}
