/*
 * Shows one episode full screen on black: an embedded platform VideoView plays url, and a top bar
 * holds a back button, the episode number and a Dub switch. The video view is wrapped in key(url),
 * so a url the caller passes later throws the old view away, and a new one opens and starts that
 * url. Each time a source is prepared, a coroutine in the screen's scope saves epNum as progress
 * for animeId through the shared repository. Tapping the switch flips the screen's own dub flag
 * and reports the new value through onToggleDub.
 */
package app.alvilia.alvilia.ui

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.alvilia.alvilia.data.AnilistRepository
import kotlinx.coroutines.launch

/**
 * Plays url in the platform VideoView. The route keeps its first isDub, so the toggle's state lives
 * here. Once a source is prepared the episode counts as watched and its number is saved as progress.
 */
@Composable
fun VideoPlayerScreen(
    animeId: String,
    epNum: Int,
    url: String,
    isDub: Boolean,
    onToggleDub: (Boolean) -> Unit,
    onBack: () -> Unit
) {
    // The flag is seeded from isDub only on first composition, because remember keeps the first
    // state. Later isDub values are ignored, so the switch follows its own taps.
    var dub by remember { mutableStateOf(isDub) }
    // This scope is tied to the composable's lifetime, so a progress save still running when the
    // screen leaves composition is cancelled.
    val scope = rememberCoroutineScope()

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // A new url (after a dub toggle) makes a new view, which loads and starts it.
        key(url) {
            AndroidView(
                factory = { context ->
                    VideoView(context).apply {
                        // Each preparation launches one save with the same epNum, including the
                        // preparation of a view rebuilt for a new url.
                        setOnPreparedListener {
                            scope.launch {
                                // animeId.toInt() throws NumberFormatException inside the
                                // coroutine if the id is not all digits.
                                AnilistRepository.incrementProgress(animeId.toInt(), epNum, AnilistRepository.MediaType.ANIME)
                            }
                        }
                        // The listener is attached before setVideoURI, which starts opening the
                        // source.
                        setVideoURI(Uri.parse(url))
                        // Calling start() before preparation sets VideoView's target state, so
                        // playback begins once the source is prepared.
                        start()
                    }
                },
                modifier = Modifier.fillMaxWidth().align(Alignment.Center)
            )
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
            }
            Text("Episode $epNum", Modifier.weight(1f), color = Color.White)
            // The whole row is the toggle target with switch semantics, so a tap on the label also
            // toggles. The local flag changes before the callback runs.
            Row(
                Modifier.toggleable(dub, role = Role.Switch) { dub = it; onToggleDub(it) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Dub", Modifier.padding(end = 8.dp), color = Color.White)
                // With onCheckedChange set to null the Switch only displays the state. The row
                // above is then the single toggleable node and takes the tap.
                Switch(checked = dub, onCheckedChange = null)
            }
        }
    }
}
