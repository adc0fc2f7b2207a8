package com.cylero.rajaapp.presentation.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * A screen bound to its layout: setViewModel() runs first, then the layout of getLayoutId() is set
 * through data binding, then init().
 */
public abstract class BaseActivity<B extends ViewDataBinding> extends AppCompatActivity {

    private B dataBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is set before the layout, so init() can hand it to the binding.
        setViewModel();
        // getDataBinding() returns null until this line has run.
        dataBinding = DataBindingUtil.setContentView(this, getLayoutId());
        init();
    }

    public B getDataBinding() {
        return dataBinding;
    }

    public abstract int getLayoutId();

    public abstract void setViewModel();

    public abstract void init();
}
