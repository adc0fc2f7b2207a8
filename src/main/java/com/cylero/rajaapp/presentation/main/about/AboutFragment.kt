/*
 * Despite its name, this is an activity. It binds the about-screen layout to an AboutViewModel and
 * acts as that model's navigator, turning each callback into an intent. setViewModel must run
 * before init, because init reads the lateinit model.
 */
package com.cylero.rajaapp.presentation.main.about

import android.content.Intent
import android.net.Uri

import androidx.lifecycle.ViewModelProviders

import com.cylero.rajaapp.R
import com.cylero.rajaapp.databinding.FragmentAboutUsBinding
import com.cylero.rajaapp.presentation.base.BaseActivity

class AboutFragment : BaseActivity<FragmentAboutUsBinding>(), AboutNavigator {
    override fun getLayoutId(): Int = R.layout.fragment_about_us

    override fun init() {
        dataBinding!!.viewModel = model
        model.navigator = this
    }

    lateinit var  model : AboutViewModel

    override fun setViewModel() {
        model = ViewModelProviders.of(this).get(AboutViewModel::class.java)
    }

    override fun navigateToFacebook() {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://social.example/app-page/")
            )
        )
    }

    /**
     * Only a recipient and the message/rfc822 type are set, so the chooser offers mail clients. No
     * subject or body is added.
     */
    override fun sendMail() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@app-support.example"))
        intent.type = "message/rfc822"
        startActivity(Intent.createChooser(intent, "Choose an Email client :"))
    }

    override fun back() {
        onBackPressed()
    }

}
