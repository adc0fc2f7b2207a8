/*
 * Callbacks that the about view model invokes, implemented by the about screen.
 */
package com.cylero.rajaapp.presentation.main.about

interface AboutNavigator {
    fun navigateToFacebook()
    fun sendMail()
    fun back()
}
