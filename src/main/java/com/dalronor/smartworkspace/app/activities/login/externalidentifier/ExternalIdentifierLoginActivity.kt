/*
 * Collects an external identifier, hands it to the view model for login, and reports the outcome
 * to the calling activity as an activity result. onCreate inflates the binding, wires the login
 * button to externalLogin, and observes three view model streams: progress visibility, error
 * messages and login state. A Successful state sets RESULT_OK and finishes the activity. Otherwise
 * the RESULT_CANCELED set at the end of onCreate stands. The companion launches the screen with
 * request code 6 and turns the returned code into a LoginResult.
 */
package com.dalronor.smartworkspace.app.activities.login.externalidentifier

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.activities.login.LoginResult
import com.dalronor.smartworkspace.app.databinding.ActivityLoginExternalIdentifierBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class ExternalIdentifierLoginActivity : AppCompatActivity() {

    private val buildConfiguration: BuildConfiguration by inject()

    private val viewModel: ExternalIdentifierLoginViewModel by viewModel()

    private var binding: ActivityLoginExternalIdentifierBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityLoginExternalIdentifierBinding.inflate(layoutInflater).also {
            binding = it

            // The field is prefilled only when the configured test token has non-whitespace
            // content, so a blank token leaves the field empty.
            if (!buildConfiguration.testToken.isBlank()) {
                it.externalIdentifierTextInputEditText.setText(buildConfiguration.testToken)
            }
            it.loginButton.setOnClickListener { _ ->
                val identifier = it.externalIdentifierTextInputEditText.text.toString()
                viewModel.externalLogin(identifier)
            }

            viewModel.showProgress.observe(this) { show ->
                it.progress.visibility = if (show) View.VISIBLE else View.GONE
            }

            // The error is handed through consume, and the string resource id it yields is shown
            // in the loginError view.
            viewModel.showError.observe(this) { error ->
                error.consume { errorResId: Int ->
                    it.loginError.setText(errorResId)
                    it.loginError.visibility = View.VISIBLE
                }
            }

            // Only a state whose getOrNull equals Successful acts here; every other state leaves
            // the activity open for another attempt.
            viewModel.state.observe(this) { loginState ->
                if (loginState.getOrNull() == ExternalIdentifierLoginViewModel.State.Successful) {
                    setResult(RESULT_OK)
                    finish()
                }
            }

            setContentView(it.root)
        }

        // This default means that leaving without a successful login, for example by pressing
        // back, returns RESULT_CANCELED, which getResult maps to FAILED.
        setResult(RESULT_CANCELED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field keeps the activity from holding its inflated view hierarchy after
        // destruction.
        binding = null
    }

    companion object {
        internal fun createIntent(context: Context): Intent = Intent(context, ExternalIdentifierLoginActivity::class.java)

        fun startForResult(activity: Activity) {
            activity.startActivityForResult(createIntent(activity), 6)
        }

        /**
         * Only RESULT_OK counts as success, so any unexpected code is logged and treated as
         * FAILED.
         */
        fun getResult(resultCode: Int): LoginResult {
            return when (resultCode) {
                RESULT_OK -> LoginResult.SUCCESSFUL
                RESULT_CANCELED -> LoginResult.FAILED
                else -> {
                    Timber.e("unknown result code: $resultCode")
                    LoginResult.FAILED
                }
            }
        }
    }
}
