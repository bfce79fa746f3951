/*
 * Enumerates three media kinds: anime, manga and novels.
 */
package app.alvilia.alvilia.ui

enum class MediaType { ANIME, MANGA, NOVELS }
