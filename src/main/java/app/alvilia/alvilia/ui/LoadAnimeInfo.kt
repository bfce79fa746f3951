/*
 * Fetches one anime by id from AnilistRepository and reports the result through three Compose
 * states the caller owns: a loading flag, an error message and the anime.
 */
package app.alvilia.alvilia.ui

import androidx.compose.runtime.MutableState
import app.alvilia.alvilia.data.AnilistRepository
import app.alvilia.alvilia.data.AnimeMedia
import kotlinx.coroutines.CancellationException

suspend fun loadAnimeInfo(
    animeId: Int,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    anime: MutableState<AnimeMedia?>
){
    isLoading.value = true
    // Clearing the error first means a retry does not keep showing the previous failure while it
    // loads.
    errorMessage.value = null

    try {
        anime.value = AnilistRepository.getAnimeInfo(animeId)

        if (anime.value == null) {
            errorMessage.value = "No se pudo cargar la informaci\u00f3n del anime"
        }
    } catch (e: Exception) {
        // A cancelled load (the screen left) is passed on, not shown as an error.
        if (e is CancellationException) throw e
        errorMessage.value = "Error: ${e.message}"
        e.printStackTrace()
    } finally {
        // Runs after success, error or cancellation, so the loading flag is always turned off.
        isLoading.value = false
    }
}
