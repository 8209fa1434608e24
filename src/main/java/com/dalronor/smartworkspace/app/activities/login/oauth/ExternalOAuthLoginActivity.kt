/*
 * Runs the browser round trip of the OAuth login. The button or a plain first launch opens the
 * configured URL. The redirect URI comes back either in the launching intent or through
 * onNewIntent, and goes whole to the view model's login. The view model answers with one-shot
 * events: an error hides the progress and shows the text, and a success returns RESULT_OK to the
 * caller and finishes.
 */
package com.dalronor.smartworkspace.app.activities.login.oauth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalronor.core.BuildConfiguration
import de.spardab.hallobloko.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The login of LoginType.External.OAuth: opens oAuthUrl in the browser, which redirects to the
 * app's scheme; the redirect comes back here (singleTask) and goes to the view model.
 */
class ExternalOAuthLoginActivity : AppCompatActivity() {

    private val buildConfiguration: BuildConfiguration by inject()

    private val viewModel: ExternalOAuthLoginViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_oauth)
        val error = findViewById<TextView>(R.id.loginError)!!
        val progress = findViewById<View>(R.id.progress)!!
        findViewById<View>(R.id.loginButton)!!.setOnClickListener { openLoginPage() }
        viewModel.errorMessage.observe(this) { event ->
            event.consume {
                progress.visibility = View.GONE
                error.text = it
                error.visibility = View.VISIBLE
            }
        }
        viewModel.onSuccess.observe(this) { event ->
            event.consume {
                setResult(RESULT_OK)
                finish()
            }
        }
        // This runs only on a fresh start. A launch carrying a redirect logs in with it; any other
        // launch opens the login page. The elvis works because onRedirect yields null when the
        // intent has no data.
        if (savedInstanceState == null) onRedirect(intent) ?: openLoginPage()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onRedirect(intent)
    }

    /**
     * Yields null for an intent without a data URI; otherwise it shows the progress at once and
     * hands the full URI string to the view model.
     */
    private fun onRedirect(intent: Intent): Unit? = intent.data?.let {
        findViewById<View>(R.id.progress)!!.visibility = View.VISIBLE
        viewModel.login(it.toString())
    }

    private fun openLoginPage() = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(buildConfiguration.oAuthUrl)))
}
