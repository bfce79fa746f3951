package app.alvilia.alvilia

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.TokenManager
import app.alvilia.alvilia.extensions.ExtensionManager
import app.alvilia.alvilia.ui.AlviLiaTheme
import app.alvilia.alvilia.ui.Alvilia

class MainActivity: ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both singletons are initialized before setContent composes the UI.
        AnilistRepository.init(applicationContext)
        ExtensionManager.init(this)
        if (intent?.data != null) {
            handleLoginIntent(intent)
        }
        setContent {
            AlviLiaTheme { Alvilia() }
        }
    }
    /**
     * This runs when an existing instance receives the redirect, so the token is handled without
     * onCreate running again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleLoginIntent(intent)
    }
    // Handles the alvilia://auth redirect, which carries the access token in the URI fragment.
    private fun handleLoginIntent(intent: Intent?) {
        val data = intent?.data ?: return
        if (data.scheme == "alvilia" && data.host == "auth") {
            val fragment = data.fragment ?: return
            // For example, the fragment "access_token=abc&token_type=Bearer" yields "abc". A
            // missing key yields null and nothing is saved.
            val token = fragment
                .split("&")
                .firstOrNull { it.startsWith("access_token=") }
                ?.substringAfter("access_token=")
            if (!token.isNullOrEmpty()) {
                TokenManager.saveToken(token)
                val mainActivity = Intent(this, MainActivity::class.java)
                // Clearing the task and finishing this instance rebuilds the UI from scratch with
                // the saved token.
                mainActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(mainActivity)
                finish()
            }
        }
    }
}
