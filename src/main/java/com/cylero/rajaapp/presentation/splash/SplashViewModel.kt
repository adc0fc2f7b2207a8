/*
 * Adds no members; SplashActivity creates it and binds it as the layout's viewModel.
 */
package com.cylero.rajaapp.presentation.splash

import com.cylero.rajaapp.presentation.base.BaseViewModel

class SplashViewModel: BaseViewModel<SplashNavigator>() {
}
