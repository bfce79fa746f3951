/*
 * Retrofit service that POSTs a GraphQL query body to the base URL's root.
 */
package app.alvilia.alvilia.data

import retrofit2.http.Body
import retrofit2.http.POST

interface AnilistService {
    @POST("/")
    suspend fun getData( @Body body: GraphQLQuery): AnilistResponse
}
