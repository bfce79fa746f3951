package app.alvilia.alvilia.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.alvilia.alvilia.extensions.bookboards.Chapter

class MainScreenBookInfoRoute(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // With no arguments, nothing is drawn.
        backStackEntry.arguments?.let { args ->
            val mediaId = args.getInt("mediaId")
            val onBack: () -> Unit = { navController.popBackStack() }
            // URL and title are encoded so slashes or spaces cannot split the route's path
            // segments, e.g. "a/b c" becomes "a%2Fb%20c". Navigation decodes them for the reader.
            val onChapterClick: (Chapter) -> Unit = { chapter ->
                val encodedUrl = Uri.encode(chapter.url)
                val encodedTitle = Uri.encode(chapter.title)
                navController.navigate("reader/${mediaId}/${chapter.number}/${encodedUrl}/${encodedTitle}")
            }
            BookInfoScreen(
                mediaId = mediaId,
                onBack = onBack,
                onChapterClick = onChapterClick
            )
        }
    }
}
