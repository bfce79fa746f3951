/*
 * Fronts the AniList GraphQL endpoint. Each read builds a query string, makes a cache key from
 * that query and its variables, and returns the cached response JSON when one exists. Otherwise it
 * posts the query through the Retrofit service and stores the serialized response with a lifetime
 * taken from CacheTTL. All calls share the one service, cache and Gson held here, so init must run
 * before any other member: cache is lateinit and service stays null until then. User-specific
 * reads take the user id from TokenManager, while writes go straight to the network and then call
 * cache.clearExpired.
 */
package app.alvilia.alvilia.data

import android.content.Context

import com.google.gson.Gson

import java.time.LocalDate

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AnilistRepository {
    /**
     * Null until init runs, and every network path reaches it through a safe call.
     * getMediaListEntry, which never touches the cache, therefore returns null before init instead
     * of throwing.
     */
    private var service: AnilistService? = null
    /**
     * Reading this before init throws UninitializedPropertyAccessException. Most readers build
     * their key outside their try blocks, so that error reaches the caller rather than becoming an
     * empty result.
     */
    private lateinit var cache: GraphQLCache
    /**
     * One Gson instance both serializes fresh responses and parses cached strings, so every entry
     * is written and read back with the same mapping.
     */
    private val gson = Gson()

    const val CLIENT_ID = "YOUR_ANILIST_CLIENT_ID"

    fun init(context: Context) {
        // Only the first call does any work. Because the test is on service, the cache, the token
        // store and the client are each built once per process.
        if (service != null) return
        cache = GraphQLCache(context)
        // The token store is set up before the client is built, because the interceptor below
        // reads from it on every request.
        TokenManager.init(context)
        val authInterceptor =
                Interceptor { chain ->
                    val requestBuilder = chain.request().newBuilder()
                    // The token is read per request, not captured at init, so signing in or out
                    // takes effect on the next call. With no token, the request goes out without
                    // an Authorization header.
                    TokenManager.getToken()?.let { requestBuilder.addHeader("Authorization", "Bearer $it") }
                    chain.proceed(requestBuilder.build())
                }
        val client = OkHttpClient.Builder().addInterceptor(authInterceptor).build()
        service =
                Retrofit.Builder()
                        .baseUrl("https://graphql.anilist.co")
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(AnilistService::class.java)
    }

    /**
     * Shared cache-then-network path for the browse and search lists, all of which read
     * data.page.media from the response. A network failure, a null service or a missing page gives
     * an empty list, never null.
     */
    private suspend fun fetchMedia(
            query: String,
            variables: Map<String, Any> = emptyMap(),
            ttl: Int
    ): List<AnimeMedia> {
        val key = cache.generateKey(query, variables)
        val cachedJson = cache.get(key)

        // A cache hit returns without any network call, even when its JSON fails to parse; then
        // the result is empty and the entry is not replaced by a fresh fetch.
        if (cachedJson != null) {
            try {
                val response = gson.fromJson(cachedJson, AnilistResponse::class.java)
                return response?.data?.page?.media ?: emptyList()
            } catch (e: Exception) {
                e.printStackTrace()
                return emptyList()
            }
        }

        try {
            val response = service?.getData(GraphQLQuery(query, variables))

            // Only a non-null response is stored, so when service is null nothing is cached and
            // the caller gets an empty list.
            if (response != null) {
                cache.put(key, gson.toJson(response), ttl)
            }

            return response?.data?.page?.media ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    /**
     * Returns the signed-in user's id, name and large avatar. As a side effect it passes the id
     * and avatar to TokenManager.saveUser, which is the only saveUser call in this object.
     */
    suspend fun getViewer(): UserProfile? {
        val query = """
            query {
                Viewer {
                    id
                    name
                    avatar { large }
                }
            }
        """
        // The key covers the token, so each signed-in user has an entry of its own, and the user
        // id and avatar are stored from a cached viewer just as from a fetched one.
        val key = cache.generateKey(query, mapOf("token" to TokenManager.getToken().orEmpty()))
        val cachedJson = cache.get(key)
        if (cachedJson != null) {
            try {
                return gson.fromJson(cachedJson, AnilistResponse::class.java).data?.viewer
                        ?.also { TokenManager.saveUser(it.id, it.avatar.large) }
            } catch (e: Exception) {
                return null
            }
        }
        try {
            // The token is not sent as a query variable; it only shapes the cache key, while the
            // interceptor carries it in the header.
            val response = service?.getData(GraphQLQuery(query))
            response?.let { cache.put(key, gson.toJson(it), CacheTTL.MEDIUM) }
            val viewer = response?.data?.viewer
            // The user is saved only when the response holds a viewer, so a failed or empty reply
            // leaves the stored user as it was.
            viewer?.let { TokenManager.saveUser(it.id, it.avatar.large) }
            return viewer
        } catch (e: Exception) {
            return null
        }
    }
    /**
     * Reads the full detail view of one anime from data.media rather than from a page. The query
     * asks for an HTML description and up to 10 characters, ordered by role, together with their
     * Japanese voice actors.
     */
    suspend fun getAnimeInfo(mediaId: Int): AnimeMedia? {
        val query =
                """
query AnimeInfo(${'$'}id: Int!) {
  Media(id: ${'$'}id, type: ANIME) {
    id
    title {
      romaji
      english
      native
      userPreferred
    }
    description(asHtml: true)
    bannerImage
    episodes
    nextAiringEpisode {
      episode
    }
    genres
    format
    coverImage {
      large
      extraLarge
    }
    characters(sort: ROLE, perPage: 10) {
      edges {
        node {
          name {
            full
          }
          image {
            large
          }
        }
        voiceActors(language: JAPANESE, sort: RELEVANCE) {
          name {
            full
          }
          image {
            large
          }
        }
      }
    }
  }
}
"""
        val variables = mapOf("id" to mediaId)
        val key = cache.generateKey(query, variables)
        val cachedJson = cache.get(key)
        // A corrupt cached entry gives null without trying the network.
        if (cachedJson != null) {
            try {
                return gson.fromJson(cachedJson, AnilistResponse::class.java).data?.media
            } catch (e: Exception) {
                return null
            }
        }
        try {
            val response = service?.getData(GraphQLQuery(query, variables))
            // Details are cached for VERY_LONG, twelve times the MEDIUM used for browse lists.
            response?.let { cache.put(key, gson.toJson(it), CacheTTL.VERY_LONG) }
            return response?.data?.media
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Follows the same cache-then-network path as getAnimeInfo. It asks for type MANGA and takes
     * chapter and volume counts and staff names in place of episodes and characters.
     */
    suspend fun getMangaInfo(mediaId: Int): AnimeMedia? {
        val query =
                """
query MangaInfo(${'$'}id: Int!) {
  Media(id: ${'$'}id, type: MANGA) {
    id
    title {
      romaji
      english
      native
      userPreferred
    }
    description(asHtml: true)
    bannerImage
    chapters
    volumes
    genres
    format
    coverImage {
      large
      extraLarge
    }
    staff {
      nodes {
        name {
          full
        }
      }
    }
  }
}
"""
        val variables = mapOf("id" to mediaId)
        val key = cache.generateKey(query, variables)
        val cachedJson = cache.get(key)
        if (cachedJson != null) {
            try {
                return gson.fromJson(cachedJson, AnilistResponse::class.java).data?.media
            } catch (e: Exception) {
                return null
            }
        }
        try {
            val response = service?.getData(GraphQLQuery(query, variables))
            response?.let { cache.put(key, gson.toJson(it), CacheTTL.VERY_LONG) }
            return response?.data?.media
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns at most the first 20 CURRENT anime entries, most recently updated first; no further
     * pages are read.
     */
    suspend fun getContinueWatching(): List<MediaListItem> {
        val userId = TokenManager.getUserId()
        // When getUserId gives -1, no query runs and the list is empty; the same guard opens each
        // user-list reader here and incrementProgress.
        if (userId == -1) return emptyList()
        val query =
                """
            query(${'$'}userId: Int) {
              Page(page: 1, perPage: 20) {
                mediaList(userId: ${'$'}userId, type: ANIME, status: CURRENT, sort: UPDATED_TIME_DESC) {
                  media {
                    id
                    title { userPreferred english romaji }
                    coverImage { large }
                    format
                    episodes
                    nextAiringEpisode { episode }
                  }
                  progress
                  status
                  score
                }
              }
            }
        """
        val variables = mapOf("userId" to userId)
        val key = cache.generateKey(query, variables)
        val cachedJson = cache.get(key)
        if (cachedJson != null) {
            try {
                return gson.fromJson(cachedJson, AnilistResponse::class.java).data?.page?.mediaList ?: emptyList()
            } catch (e: Exception) { return emptyList() }
        }
        try {
            val response = service?.getData(GraphQLQuery(query, variables))
            // This short lifetime (SHORT, against MEDIUM for browse lists) keeps the continue-watching
            // row close to recent progress changes.
            response?.let { cache.put(key, gson.toJson(it), CacheTTL.SHORT) }
            return response?.data?.page?.mediaList ?: emptyList()
        } catch (e: Exception) {
            return emptyList()
        }
    }

    /**
     * Collects the whole anime list in pages of 500, each cached under its own user-and-page key,
     * so cached and freshly fetched pages can be joined. forceRefresh skips cache reads but still
     * writes fresh pages back. Unlike most readers here, getData is called outside any try, so a
     * network failure propagates to the caller.
     */
    suspend fun getUserLibrary(forceRefresh: Boolean = false): List<MediaListItem> {
        val userId = TokenManager.getUserId()
        if (userId == -1) return emptyList()
        val query = """
        query(${'$'}userId: Int, ${'$'}page: Int) {
          Page(page: ${'$'}page, perPage: 500) {
            pageInfo {
              hasNextPage
              currentPage
            }
            mediaList(userId: ${'$'}userId, type: ANIME, sort: UPDATED_TIME_DESC) {
              status
              progress
              score
              media {
                id
                title { userPreferred english romaji }
                coverImage { large }
                format
                episodes
              }
            }
          }
        }
    """

        val allItems = mutableListOf<MediaListItem>()
        var currentPage = 1
        var hasNextPage = true

        // Walk every page, using cached pages unless a refresh is forced
        while (hasNextPage) {
            val variables = mapOf("userId" to userId, "page" to currentPage)
            val key = cache.generateKey(query, variables)
            // With forceRefresh every page counts as a miss, so the whole list is fetched again
            // and each page's cache entry is overwritten.
            val cachedJson = if (forceRefresh) null else cache.get(key)

            val pageData: Page? =
                cachedJson?.let { json ->
                    try {
                        gson.fromJson(json, AnilistResponse::class.java)?.data?.page
                    } catch (e: Throwable) {
                        // A cached page that fails to parse counts as a miss and is refetched,
                        // unlike the single-shot readers, which return empty on a parse failure.
                        null
                    }
                }

            val freshPageData: Page? =
                if (pageData == null) {
                    val response = service?.getData(GraphQLQuery(query, variables))
                    response?.let { cache.put(key, gson.toJson(it), CacheTTL.USER_SHORT) }
                    response?.data?.page
                } else pageData

            // A page without a mediaList adds nothing but still lets its pageInfo decide whether
            // the walk goes on.
            freshPageData?.mediaList?.let { allItems.addAll(it) }

            // Example: with 1,200 entries, the pages hold 500, 500 and 200, the third reports
            // hasNextPage false, and the loop ends after three passes. A null page, from a null
            // service or response, also ends the loop.
            hasNextPage = freshPageData?.pageInfo?.hasNextPage == true
            currentPage++
        }
        return allItems
    }

    /**
     * Makes the same paging walk as getUserLibrary over the MANGA list, with chapter and volume
     * counts in place of episodes. It has the same forceRefresh rule and lets failures propagate
     * in the same way.
     */
    suspend fun getUserMangaLibrary(forceRefresh: Boolean = false): List<MediaListItem> {
        val userId = TokenManager.getUserId()
        if (userId == -1) return emptyList()
        val query = """
    query(${'$'}userId: Int, ${'$'}page: Int) {
      Page(page: ${'$'}page, perPage: 500) {
        pageInfo {
          hasNextPage
          currentPage
        }
        mediaList(userId: ${'$'}userId, type: MANGA, sort: UPDATED_TIME_DESC) {
          status
          progress
          score
          media {
            id
            title { userPreferred english romaji }
            coverImage { large }
            format
            chapters
            volumes
          }
        }
      }
    }
"""

        val allItems = mutableListOf<MediaListItem>()
        var currentPage = 1
        var hasNextPage = true

        // Walk every page, using cached pages unless a refresh is forced
        while (hasNextPage) {
            val variables = mapOf("userId" to userId, "page" to currentPage)
            val key = cache.generateKey(query, variables)
            val cachedJson = if (forceRefresh) null else cache.get(key)

            val pageData: Page? =
                cachedJson?.let { json ->
                    try {
                        gson.fromJson(json, AnilistResponse::class.java)?.data?.page
                    } catch (e: Throwable) {
                        null
                    }
                }

            val freshPageData: Page? =
                if (pageData == null) {
                    val response = service?.getData(GraphQLQuery(query, variables))
                    response?.let { cache.put(key, gson.toJson(it), CacheTTL.USER_SHORT) }
                    response?.data?.page
                } else pageData

            freshPageData?.mediaList?.let { allItems.addAll(it) }

            hasNextPage = freshPageData?.pageInfo?.hasNextPage == true
            currentPage++
        }
        return allItems
    }

    /**
     * Gathers the airings between the two bounds, ordered by time, each with its episode number
     * and basic media fields. The result is built in page order, so the time order holds across
     * pages.
     */
    suspend fun getWeeklySchedule(startTime: Long, endTime: Long): List<AiringSchedule> {
        val query =
                """
            query(${'$'}start: Int, ${'$'}end: Int, ${'$'}page: Int) {
              Page(page: ${'$'}page, perPage: 50) {
                pageInfo { hasNextPage }
                airingSchedules(airingAt_greater: ${'$'}start, airingAt_lesser: ${'$'}end, sort: TIME) {
                  id
                  airingAt
                  episode
                  media {
                    id
                    title { userPreferred english romaji }
                    coverImage { large }
                    format
                    episodes
                    nextAiringEpisode { episode } 
                  }
                }
              }
            }
        """
        // Both ends are passed through unchanged as query variables. The service serves at most 50
        // airings a page, so pages are read, each cached on its own, until hasNextPage is false.
        val schedules = mutableListOf<AiringSchedule>()
        var page = 1
        do {
            // page++ hands the current number to the query and then advances it, so the first pass
            // asks for page 1.
            val variables = mapOf("start" to startTime, "end" to endTime, "page" to page++)
            val key = cache.generateKey(query, variables)
            val cachedJson = cache.get(key)
            // Any failure, whether parsing a cached page or fetching, returns an empty list at
            // once, dropping the pages already gathered.
            val response = if (cachedJson != null) {
                try {
                    gson.fromJson(cachedJson, AnilistResponse::class.java)
                } catch (e: Exception) { return emptyList() }
            } else try {
                service?.getData(GraphQLQuery(query, variables))?.also { cache.put(key, gson.toJson(it), CacheTTL.MEDIUM) }
            } catch (e: Exception) {
                e.printStackTrace()
                return emptyList()
            }
            // A null response, as when service is null, adds nothing and ends the loop, since
            // hasNextPage is then not true.
            response?.data?.page?.airingSchedules?.let { schedules.addAll(it) }
        } while (response?.data?.page?.pageInfo?.hasNextPage == true)
        return schedules
    }

    /**
     * Manga counterpart of getContinueWatching: at most 20 CURRENT manga entries, most recently
     * updated first. It is cached for SHORT, and any failure gives an empty list.
     */
    suspend fun getContinueReading(): List<MediaListItem> {
        val userId = TokenManager.getUserId()
        if (userId == -1) return emptyList()
        val query =
                """
            query(${'$'}userId: Int) {
              Page(page: 1, perPage: 20) {
                mediaList(userId: ${'$'}userId, type: MANGA, status: CURRENT, sort: UPDATED_TIME_DESC) {
                  media {
                    id
                    title { userPreferred english romaji }
                    coverImage { large }
                    format
                    chapters
                    volumes
                  }
                  progress
                  status
                  score
                }
              }
            }
        """
        val variables = mapOf("userId" to userId)
        val key = cache.generateKey(query, variables)
        val cachedJson = cache.get(key)
        if (cachedJson != null) {
            try {
                return gson.fromJson(cachedJson, AnilistResponse::class.java).data?.page?.mediaList ?: emptyList()
            } catch (e: Exception) { return emptyList() }
        }
        try {
            val response = service?.getData(GraphQLQuery(query, variables))
            response?.let { cache.put(key, gson.toJson(it), CacheTTL.SHORT) }
            return response?.data?.page?.mediaList ?: emptyList()
        } catch (e: Exception) {
            return emptyList()
        }
    }

    /**
     * Returns up to 50 CURRENT manga entries with only their progress, id, titles and cover.
     * Results come in the service's default order, since no sort is given, and are cached for
     * USER_SHORT.
     */
    suspend fun getUserMangaList(): List<MediaListItem> {
        val userId = TokenManager.getUserId()
        if (userId == -1) return emptyList()
        val query =
                """
            query(${'$'}userId: Int) {
              Page(page: 1, perPage: 50) {
                mediaList(userId: ${'$'}userId, type: MANGA, status: CURRENT) {
                  progress
                  media {
                    id
                    title { userPreferred english romaji }
                    coverImage { large }
                  }
                }
              }
            }
        """
        val variables = mapOf("userId" to userId)
        val key = cache.generateKey(query, variables)
        val cachedJson = cache.get(key)
        if (cachedJson != null) {
            try {
                return gson.fromJson(cachedJson, AnilistResponse::class.java).data?.page?.mediaList ?: emptyList()
            } catch (e: Exception) { return emptyList() }
        }
        try {
            val response = service?.getData(GraphQLQuery(query, variables))
            response?.let { cache.put(key, gson.toJson(it), CacheTTL.USER_SHORT) }
            return response?.data?.page?.mediaList ?: emptyList()
        } catch (e: Exception) {
            return emptyList()
        }
    }

    /**
     * Never reads or writes the cache, so each call shows the server state at that moment;
     * incrementProgress compares against this result. A thrown error, from the network or from
     * parsing, gives null.
     */
    suspend fun getMediaListEntry(userId: Int, mediaId: Int): MediaListEntryDetails? {
        try {
            val query = """
        query(${'$'}userId: Int, ${'$'}mediaId: Int) {
          MediaList(userId: ${'$'}userId, mediaId: ${'$'}mediaId) {
            id
            status
            progress
            progressVolumes
            score
            repeat
            priority
            notes
            media {
                episodes
                chapters
            }
            private
            hiddenFromStatusLists
            startedAt { year month day }
            completedAt { year month day }
          }
        }
    """
            val response =
                    service?.getData(
                            GraphQLQuery(query, mapOf("userId" to userId, "mediaId" to mediaId))
                    )
            return response?.data?.mediaListEntry
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Sends one SaveMediaListEntry mutation built only from the arguments that are not null. It
     * returns false when building the variables, sending the mutation or pruning the cache throws,
     * and true otherwise.
     */
    suspend fun saveMediaListEntry(
            id: Int?,
            mediaId: Int?,
            status: String?,
            progress: Int?,
            progressVolumes: Int?,
            score: Double?,
            notes: String?,
            isPrivate: Boolean?,
            hiddenFromStatusLists: Boolean?,
            startedAt: String? = null,
            completedAt: String? = null
    ): Boolean {
        try {
            // A null argument leaves its variable out of the map entirely, so no value is sent for
            // it; incrementProgress relies on this to send no score, notes or visibility flags.
            val variables = mutableMapOf<String, Any>()
            id?.let { variables["id"] = it }
            mediaId?.let { variables["mediaId"] = it }
            status?.let { variables["status"] = it }
            progress?.let { variables["progress"] = it }
            progressVolumes?.let { variables["progressVolumes"] = it }
            score?.let { variables["score"] = it }
            notes?.let { variables["notes"] = it }
            // The Kotlin name isPrivate goes out under the variable name private, matching the
            // mutation's parameter.
            isPrivate?.let { variables["private"] = it }
            hiddenFromStatusLists?.let { variables["hiddenFromStatusLists"] = it }
            startedAt?.let {
                // Dates must be text of the form year-month-day, each part parsed to an Int; for
                // example, "12-3-4" becomes year 12, month 3, day 4. A non-numeric part, or fewer
                // than three parts, throws, and the outer catch turns that into false.
                val parts = it.split("-").map { part -> part.toInt() }
                variables["startedAt"] =
                        mapOf("year" to parts[0], "month" to parts[1], "day" to parts[2])
            }
            completedAt?.let {
                val parts = it.split("-").map { part -> part.toInt() }
                variables["completedAt"] =
                        mapOf("year" to parts[0], "month" to parts[1], "day" to parts[2])
            }

            val query = """
        mutation SaveMediaListEntry(
          ${'$'}id: Int,
          ${'$'}mediaId: Int,
          ${'$'}status: MediaListStatus,
          ${'$'}progress: Int,
          ${'$'}progressVolumes: Int,
          ${'$'}score: Float,
          ${'$'}notes: String,
          ${'$'}private: Boolean,
          ${'$'}hiddenFromStatusLists: Boolean,
          ${'$'}startedAt: FuzzyDateInput,
          ${'$'}completedAt: FuzzyDateInput
        ) {
          SaveMediaListEntry(
            id: ${'$'}id,
            mediaId: ${'$'}mediaId,
            status: ${'$'}status,
            progress: ${'$'}progress,
            progressVolumes: ${'$'}progressVolumes,
            score: ${'$'}score,
            notes: ${'$'}notes,
            private: ${'$'}private,
            hiddenFromStatusLists: ${'$'}hiddenFromStatusLists,
            startedAt: ${'$'}startedAt,
            completedAt: ${'$'}completedAt
          ) {
            id
            status
            progress
            score
          }
        }
        """

            // The mutation's returned fields are not read; true means only that nothing threw.
            service?.getData(GraphQLQuery(query, variables))

            // The cache is pruned only after the mutation returns without throwing.
            cache.clearExpired()

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Deletes a list entry by its entry id, not its media id. The returned deleted flag is not
     * read, so true again means only that no exception was thrown.
     */
    suspend fun deleteMediaListEntry(id: Int): Boolean {
        try {
            val query =
                    """
        mutation DeleteMediaListEntry(${'$'}id: Int!) {
          DeleteMediaListEntry(id: ${'$'}id) {
            deleted
          }
        }
    """

            service?.getData(GraphQLQuery(query, mapOf("id" to id)))

            cache.clearExpired()

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Used only by incrementProgress, to choose between the episode and chapter totals and to
     * decide whether progressVolumes is kept.
     */
    enum class MediaType { ANIME, MANGA }

    /**
     * Sets progress to value, not value plus one, after reading the entry fresh from the server.
     * It may also set the status and the start and completion dates. It does nothing without a
     * user or when the entry is COMPLETED, and the result of the save is ignored.
     */
    suspend fun incrementProgress(mediaId: Int, value: Int, type: MediaType) {
        val userId = TokenManager.getUserId()
        if (userId == -1) return

        // With no entry, or a failed read, existingEntry is null; id is then null and is left out
        // of the mutation, so only mediaId names the media.
        val existingEntry = getMediaListEntry(userId, mediaId)

        // A finished entry is left untouched, so marking an episode of a completed title again
        // does not move its status back to CURRENT.
        if (existingEntry?.status == "COMPLETED") {
            return
        }

        // LocalDate.toString gives ISO yyyy-MM-dd text in the system default time zone, the form
        // that saveMediaListEntry splits.
        val today = LocalDate.now().toString()

        val totalCount =
                if (type == MediaType.ANIME) existingEntry?.media?.episodes
                else existingEntry?.media?.chapters

        // A lower value is ignored, so progress never moves backwards; an equal value passes and
        // rewrites the entry.
        if (existingEntry?.progress != null && value < existingEntry.progress) {
            return
        }

        // An existing start date is kept and sent again; otherwise one is set only when value is
        // 1.
        val finalStartDate =
                existingEntry?.startedAt?.toIsoString()
                        ?: if (value == 1) today else null

        // Example: with 12 episodes and value 12, the status is COMPLETED with today as
        // completedAt; with value 11 it is CURRENT and no completedAt is sent. With a null total,
        // the status is always CURRENT.
        val isCompleting = totalCount != null && value >= totalCount

        val newStatus =
                if (isCompleting) "COMPLETED" else "CURRENT"
        val finalCompleteDate = if (isCompleting) today else null

        saveMediaListEntry(
                id = existingEntry?.id,
                mediaId = mediaId,
                status = newStatus,
                progress = value,
                progressVolumes =
                        if (type == MediaType.MANGA) existingEntry?.progressVolumes else null,
                score = null,
                notes = null,
                isPrivate = null,
                hiddenFromStatusLists = null,
                startedAt = finalStartDate,
                completedAt = finalCompleteDate
        )
    }

    /**
     * Returns null unless all three parts are present, so a partial date is not sent back. Each
     * part is zero-padded, so month 3 and day 7 become 03 and 07.
     */
    private fun DateInfo.toIsoString(): String? {
        if (year == null || month == null || day == null) return null
        return String.format("%04d-%02d-%02d", year, month, day)
    }

    /**
     * Returns the 20 trending non-adult manga, cached for MEDIUM.
     */
    suspend fun getTrendingManga(): List<AnimeMedia> =
            fetchMedia(
                    """
        query { Page(page: 1, perPage: 20) { media(type: MANGA, sort: TRENDING_DESC, isAdult: false) { id title { userPreferred english romaji } coverImage { large } format chapters volumes } } }
    """,
                    ttl = CacheTTL.MEDIUM
            )

    /**
     * Returns 20 non-adult manga that are still releasing, newest start date first.
     */
    suspend fun getNewManga(): List<AnimeMedia> =
            fetchMedia(
                    """
        query { Page(page: 1, perPage: 20) { media(type: MANGA, sort: START_DATE_DESC, status: RELEASING, isAdult: false) { id title { userPreferred english romaji } coverImage { large } format chapters volumes } } }
    """,
                    ttl = CacheTTL.MEDIUM
            )

    /**
     * Restricted to countryOfOrigin "KR" and cached for LONG, six times the trending lists, since
     * score rankings are requested less often.
     */
    suspend fun getTopManhwa(): List<AnimeMedia> =
            fetchMedia(
                    """
        query { Page(page: 1, perPage: 20) { media(type: MANGA, countryOfOrigin: "KR", sort: SCORE_DESC, isAdult: false) { id title { userPreferred english romaji } coverImage { large } format chapters volumes } } }
    """,
                    ttl = CacheTTL.LONG
            )

    /**
     * The search text is a variable, so each distinct term gets its own cache entry for MEDIUM. An
     * empty or failed search gives an empty list.
     */
    suspend fun searchBooks(query: String): List<AnimeMedia> =
            fetchMedia(
                    """
        query(${'$'}search: String) { Page(page: 1, perPage: 20) { media(type: MANGA, search: ${'$'}search, isAdult: false, sort: SEARCH_MATCH) { id title { userPreferred english romaji } coverImage { large } format chapters volumes } } }
    """,
                    mapOf("search" to query),
                    ttl = CacheTTL.MEDIUM
            )

    /**
     * Returns the 20 trending non-adult anime, including episode counts and the next airing
     * episode.
     */
    suspend fun getTrending(): List<AnimeMedia> =
            fetchMedia(
                    """
        query { Page(page: 1, perPage: 20) { media(type: ANIME, sort: TRENDING_DESC, isAdult: false) { id title { userPreferred english romaji } coverImage { large } format episodes nextAiringEpisode { episode } } } }
    """,
                    ttl = CacheTTL.MEDIUM
            )

    /**
     * Returns 20 currently releasing non-adult anime ordered by start date, newest first, rather
     * than by a popularity sort.
     */
    suspend fun getPopular(): List<AnimeMedia> =
            fetchMedia(
                    """
        query { Page(page: 1, perPage: 20) { media(type: ANIME, status: RELEASING, sort: START_DATE_DESC, isAdult: false) { id title { userPreferred english romaji } coverImage { large } format episodes nextAiringEpisode { episode } } } }
    """,
                    ttl = CacheTTL.MEDIUM
            )

    /**
     * Returns the 20 highest-scored non-adult anime in MOVIE format, cached for LONG.
     */
    suspend fun getTopMovies(): List<AnimeMedia> =
            fetchMedia(
                    """
        query { Page(page: 1, perPage: 20) { media(type: ANIME, format: MOVIE, sort: SCORE_DESC, isAdult: false) { id title { userPreferred english romaji } coverImage { large } format episodes nextAiringEpisode { episode } } } }
    """,
                    ttl = CacheTTL.LONG
            )

    /**
     * Same as getTopMovies but restricted to the TV format.
     */
    suspend fun getTopTV(): List<AnimeMedia> =
            fetchMedia(
                    """
        query { Page(page: 1, perPage: 20) { media(type: ANIME, format: TV, sort: SCORE_DESC, isAdult: false) { id title { userPreferred english romaji } coverImage { large } format episodes nextAiringEpisode { episode } } } }
    """,
                    ttl = CacheTTL.LONG
            )

    /**
     * Unlike the other anime lists, this query asks for no episode count or airing info, so those
     * fields come back unset in its results.
     */
    suspend fun search(query: String): List<AnimeMedia> =
            fetchMedia(
                    """
        query(${'$'}search: String) { Page(page: 1, perPage: 20) { media(type: ANIME, search: ${'$'}search, isAdult: false, sort: SEARCH_MATCH) { id title { userPreferred english romaji } coverImage { large } format } } }
    """,
                    mapOf("search" to query),
                    ttl = CacheTTL.MEDIUM
            )
}
