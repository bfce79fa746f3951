package app.alvilia.alvilia.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.net.URLDecoder

class MainScreenReaderRoute(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // This throws if arguments or either string argument is missing.
        val mediaId = backStackEntry.arguments!!.getInt("mediaId")
        val chapterNumber = backStackEntry.arguments!!.getFloat("chapterNumber")
        // This reverses the encoding done in the book info route, so "a%2Fb+c" becomes "a/b c"
        // again.
        val chapterUrl = URLDecoder.decode(backStackEntry.arguments!!.getString("chapterUrl")!!, "UTF-8")
        val chapterTitle = URLDecoder.decode(backStackEntry.arguments!!.getString("chapterTitle")!!, "UTF-8")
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
