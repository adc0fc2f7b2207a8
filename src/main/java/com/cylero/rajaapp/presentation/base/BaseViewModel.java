package com.cylero.rajaapp.presentation.base;

import androidx.lifecycle.ViewModel;

/**
 * A view model that routes its screen's actions to a navigator, which the screen sets.
 */
public abstract class BaseViewModel<N> extends ViewModel {

    private N navigator;

    public N getNavigator() {
        // Null until the screen calls setNavigator.
        return navigator;
    }

    public void setNavigator(N navigator) {
        this.navigator = navigator;
    }
}
