/*
 * Callbacks MainActivity implements for back, menu, floating buttons, track skipping and lyrics.
 */
package com.cylero.rajaapp.presentation.main

interface MainNavigator {
    fun back()
    fun showMenu()
    fun fabClick()
    fun fabPlayClick()
    fun forwardClick()
    fun nextClick()
    fun previousClick()
    fun rewindClick()
    fun startLyrics()
}
