/*
 * Top-level GraphQL response wrapper, whose data stays null when absent.
 */
package app.alvilia.alvilia.data

data class AnilistResponse(val data: DataPayload?)
