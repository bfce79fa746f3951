// Stand-in for the AniList GraphQL API (graphql.anilist.co) and its image host.
package stubs

object AnilistStandIn {
    fun register() {}
}
