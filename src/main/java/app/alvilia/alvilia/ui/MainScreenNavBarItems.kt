/*
 * Draws one navigation bar item per screen, in list order, inside a row. Each item is highlighted
 * when its route equals the current route, and a tap switches tabs through the shared nav
 * controller. The caller supplies the current route, so a null route leaves every item unselected.
 */
package app.alvilia.alvilia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class MainScreenNavBarItems(
    private val screens: List<Screen>,
    private val currentRoute: String?,
    private val navController: NavHostController
) {
    @Composable
    fun RowScope.Content() {
        // Selection is plain string equality, so screens that share a route are highlighted
        // together.
        screens.forEach { screen ->
            val selected = currentRoute == screen.route
            // Selected items draw an onPrimary icon on a primary indicator for contrast, while
            // unselected icon and text both use onSurfaceVariant.
            val colors = NavigationBarItemDefaults.colors(
                selectedIconColor = MaterialTheme.colorScheme.onPrimary,
                selectedTextColor = MaterialTheme.colorScheme.primary,
                indicatorColor = MaterialTheme.colorScheme.primary,
                unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
            NavigationBarItem(
                selected = selected,
                onClick = {
                    // Keep one copy of each tab and restore its saved state when switching back
                    navController.navigate(screen.route) {
                        // Pops everything above the graph's start destination, so switching tabs
                        // never stacks visits and back returns to the start.
                        popUpTo(navController.graph.findStartDestination().id) {
                            // Keeps the popped entries' state so restoreState can bring it back
                            // later.
                            saveState = true
                        }
                        // Tapping the tab already on top does not push a second copy of it.
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { ScreenIcon(screen) },
                label = { ScreenLabel(screen) },
                colors = colors
            )
        }
    }
}
