/*
 * Empty interface whose only use here is as SplashViewModel's navigator type argument.
 */
package com.cylero.rajaapp.presentation.splash

interface SplashNavigator
