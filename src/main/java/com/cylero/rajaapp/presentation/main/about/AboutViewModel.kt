/*
 * Forwards each about-screen action to its navigator, which must be assigned first or !! throws.
 */
package com.cylero.rajaapp.presentation.main.about

import com.cylero.rajaapp.presentation.base.BaseViewModel

class AboutViewModel : BaseViewModel<AboutNavigator>() {

    fun onNavigateToFacebook() {
        navigator!!.navigateToFacebook()
    }

    fun onSendMail() {
        navigator!!.sendMail()
    }

    fun onBack() {
        navigator!!.back()
    }
}
