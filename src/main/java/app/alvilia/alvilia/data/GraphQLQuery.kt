/*
 * Pairs a GraphQL query string with its variables, which default to an empty map.
 */
package app.alvilia.alvilia.data

data class GraphQLQuery(
    val query: String,
    val variables: Map<String, Any> = emptyMap()
)
