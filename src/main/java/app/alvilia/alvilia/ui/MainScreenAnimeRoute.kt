/*
 * Shows the anime list screen and, when an item is tapped, opens that anime's info route by its
 * id.
 */
package app.alvilia.alvilia.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class MainScreenAnimeRoute(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // For example, tapping an anime with id 42 navigates to "anime_info/42".
        AnimeScreen(onMediaClick = { anime ->
            navController.navigate("anime_info/${anime.id}")
        })
    }
}
