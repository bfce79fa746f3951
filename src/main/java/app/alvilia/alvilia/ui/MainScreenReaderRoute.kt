package app.alvilia.alvilia.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class MainScreenReaderRoute(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // This throws if arguments or either string argument is missing.
        val mediaId = backStackEntry.arguments!!.getInt("mediaId")
        val chapterNumber = backStackEntry.arguments!!.getFloat("chapterNumber")
        // Navigation has already reversed the encoding done in the book info route, so
        // "a%2Fb%20c" arrives as "a/b c"; decoding again would corrupt a '%' or '+'.
        val chapterUrl = backStackEntry.arguments!!.getString("chapterUrl")!!
        val chapterTitle = backStackEntry.arguments!!.getString("chapterTitle")!!
        val onBack: () -> Unit = { navController.popBackStack() }
        ReaderScreen(
            mediaId = mediaId,
            chapterNumber = chapterNumber,
            chapterTitle = chapterTitle,
            chapterUrl = chapterUrl,
            onBack = onBack
        )
    }
}
