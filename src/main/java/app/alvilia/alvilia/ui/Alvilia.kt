package app.alvilia.alvilia.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

// The bottom-bar tabs.
sealed class Screen(val route: String, val label: String, val icon: ImageVector) {
    object Anime : Screen("anime", "Anime", Icons.Filled.Movie)
    object Books : Screen("books", "Books", Icons.AutoMirrored.Filled.MenuBook)
    object Gallery : Screen("gallery", "Gallery", Icons.Filled.PhotoLibrary)
    object MyList : Screen("my_list", "My List", Icons.AutoMirrored.Filled.List)
}

@Composable
fun ScreenIcon(screen: Screen) = Icon(screen.icon, contentDescription = screen.label)

@Composable
fun ScreenLabel(screen: Screen) = Text(screen.label)

@Composable
fun AlviLiaTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(), content = content)
}

@Composable
fun Alvilia() {
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val screens = listOf(Screen.Anime, Screen.Books, Screen.Gallery, Screen.MyList)
    Scaffold(bottomBar = {
        NavigationBar { with(MainScreenNavBarItems(screens, backStackEntry?.destination?.route, navController)) { Content() } }
    }) { padding ->
        NavHost(navController, startDestination = Screen.Anime.route, modifier = Modifier.padding(padding)) {
            composable(Screen.Anime.route) { with(MainScreenAnimeRoute(navController)) { Content(it) } }
            composable("anime_info/{animeId}", listOf(navArgument("animeId") { type = NavType.IntType })) {
                with(AnimeInfoRouteContent(scope, navController)) { Content(it) }
            }
            composable(
                "video_player/{url}/{isDub}/{epNum}/{animeId}",
                listOf(
                    navArgument("url") { type = NavType.StringType },
                    navArgument("isDub") { type = NavType.BoolType },
                    navArgument("epNum") { type = NavType.IntType },
                    navArgument("animeId") { type = NavType.StringType }
                )
            ) { with(VideoPlayerRouteContent(scope, navController)) { Content(it) } }
            composable(Screen.Books.route) { BooksScreen(onNavigateToInfo = { navController.navigate("book_info/$it") }) }
            composable("book_info/{mediaId}", listOf(navArgument("mediaId") { type = NavType.IntType })) {
                with(MainScreenBookInfoRoute(navController)) { Content(it) }
            }
            composable(
                "reader/{mediaId}/{chapterNumber}/{chapterUrl}/{chapterTitle}",
                listOf(
                    navArgument("mediaId") { type = NavType.IntType },
                    navArgument("chapterNumber") { type = NavType.FloatType },
                    navArgument("chapterUrl") { type = NavType.StringType },
                    navArgument("chapterTitle") { type = NavType.StringType }
                )
            ) { with(MainScreenReaderRoute(navController)) { Content(it) } }
            composable(Screen.Gallery.route) { GalleryScreen() }
            composable(Screen.MyList.route) { MyListScreen() }
        }
    }
}
