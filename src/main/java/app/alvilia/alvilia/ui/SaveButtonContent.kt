/*
 * Fills a button row with a 20dp spinner tinted in the theme's onPrimary colour while a save is
 * running, and with the "Save Changes" label otherwise.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.SaveButtonContent(isSaving: MutableState<Boolean>) {
    // Reading isSaving.value during composition makes this content recompose whenever the flag
    // flips.
    if (isSaving.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.onPrimary
        )
    } else {
        Text("Save Changes")
    }
}
