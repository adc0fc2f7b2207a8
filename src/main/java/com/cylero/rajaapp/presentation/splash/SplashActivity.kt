package com.cylero.rajaapp.presentation.splash

import android.content.Intent
import android.os.Handler
import androidx.lifecycle.ViewModelProviders
import com.cylero.rajaapp.R
import com.cylero.rajaapp.databinding.ActivitySplashScreenBinding
import com.cylero.rajaapp.presentation.base.BaseActivity
import com.cylero.rajaapp.presentation.main.MainActivity

/**
 * Splash screen that animates the progress bar and opens MainActivity after SPLASH_TIME_OUT.
 */
class SplashActivity : BaseActivity<ActivitySplashScreenBinding>() {

    private val SPLASH_TIME_OUT = 5000
    private var progressStatus = 0
    private val handler = Handler()

    lateinit var model: SplashViewModel

    override fun setViewModel() {
        model = ViewModelProviders.of(this).get(SplashViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_splash_screen

    override fun init() {
        getDataBinding()!!.viewModel = model
        runProgress()

        // After 5000 ms MainActivity is started and this activity finished, so back does not
        // return here. Leaving earlier removes this callback in onDestroy.
        handler.postDelayed({
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, SPLASH_TIME_OUT.toLong())
    }

    /**
     * Reschedules itself every 100 ms, so the bar keeps cycling until onDestroy removes it.
     */
    fun runProgress() {
        handler.postDelayed(Runnable {
            progressStatus = increaseProgress(progressStatus)
            getDataBinding()!!.rcProgressBar.progress = progressStatus

            runProgress()
        }, 100)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // Steps the progress by 5 and wraps back to 0 once it has reached 100.
    fun increaseProgress(progress: Int): Int {
        // From 0, 5 per 100 ms reaches 100 after 2000 ms, then the next step shows 0.
        return when {
            progress < 100 -> progress + 5
            else -> 0
        }
    }
}
