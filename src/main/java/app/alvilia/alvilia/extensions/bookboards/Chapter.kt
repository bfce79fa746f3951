/*
 * One chapter entry; the date defaults to null and the number defaults to 0 when not given.
 */
package app.alvilia.alvilia.extensions.bookboards

data class Chapter(
    val title: String,
    val url: String,
    val date: String? = null,
    val number: Float = 0f
)
