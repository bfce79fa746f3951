// Stand-in for the AniList GraphQL API (graphql.anilist.co) and its image host (s4.anilist.co). POST / runs the
// app's own queries with graphql-java over stubs/data/anilist.graphqls (the schema those queries use) and the data
// set stubs/data/anilist.json; Aiko's anime library gets its bulk from generated filler anime (adult, so no browse
// list shows them). Viewer is the user of the Bearer token. GET / answers how many POSTs were served.
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import graphql.ExecutionInput
import graphql.GraphQL
import graphql.schema.DataFetchingEnvironment
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import java.util.concurrent.atomic.AtomicInteger

private typealias Row = MutableMap<String, Any?>

@Suppress("UNCHECKED_CAST")
object AnilistStandIn {
    private const val IMG = "https://s4.anilist.co/file/anilistcdn/"
    private val gson = GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val base = System.currentTimeMillis() / 1000
    private var clock = base
    private val requests = AtomicInteger()
    private val media = mutableListOf<Row>()
    private val users = mutableListOf<Row>()
    private val lists = mutableListOf<Row>()
    private val airing = mutableListOf<Row>()

    private fun text(name: String) = AnilistStandIn::class.java.getResourceAsStream("/stubs/$name")!!.reader().readText()
    private fun int(x: Any?) = (x as Number?)?.toInt()
    private fun now() = System.currentTimeMillis() / 1000
    private fun date(d: Any?) = (d as List<Number>?)?.let { mapOf("year" to int(it[0]), "month" to int(it[1]), "day" to int(it[2])) }
    private fun person(name: String, kind: String) =
        mapOf("name" to mapOf("full" to name), "image" to mapOf("large" to IMG + "$kind/${name.replace(' ', '-')}.png"))

    private fun mediaRow(j: Map<String, Any?>): Row {
        val id = int(j["id"])!!
        val kind = (j["type"] as String).lowercase()
        val title = j["title"]
        return mutableMapOf(
            "id" to id, "type" to j["type"], "format" to j["format"], "status" to j["status"],
            "countryOfOrigin" to (j["country"] ?: "JP"), "isAdult" to (j["adult"] == true), "averageScore" to int(j["score"]),
            "trending" to int(j["trending"]), "start" to int(j["start"]), "episodes" to int(j["episodes"]),
            "chapters" to int(j["chapters"]), "volumes" to int(j["volumes"]), "genres" to j["genres"], "description" to j["desc"],
            "title" to mapOf("romaji" to (j["romaji"] ?: title), "english" to (j["english"] ?: title), "native" to j["native"],
                "userPreferred" to (j["romaji"] ?: title)),
            "coverImage" to mapOf("large" to IMG + "media/$kind/cover/large/$id.png", "extraLarge" to IMG + "media/$kind/cover/extraLarge/$id.png"),
            "bannerImage" to (if (j["banner"] == true) IMG + "media/$kind/banner/$id.png" else null),
            "characters" to (j["chars"] as List<List<String>>?).orEmpty()
                .map { (c, va) -> mapOf("node" to person(c, "character"), "voiceActors" to listOf(person(va, "staff"))) },
            "staff" to mapOf("nodes" to (j["staff"] as List<String>?).orEmpty().map { person(it, "staff") }))
    }

    private fun listRow(j: Map<String, Any?>): Row = mutableMapOf(
        "id" to int(j["id"]), "userId" to int(j["user"]), "media" to media.first { it["id"] == int(j["media"]) },
        "status" to j["status"], "progress" to (int(j["progress"]) ?: 0), "progressVolumes" to int(j["progressVolumes"]),
        "score" to ((j["score"] as Number?)?.toDouble() ?: 0.0), "repeat" to 0, "priority" to 0, "notes" to j["notes"],
        "private" to false, "hiddenFromStatusLists" to false, "startedAt" to date(j["startedAt"]),
        "completedAt" to date(j["completedAt"]), "updatedAt" to base - (int(j["ago"]) ?: 0) * 3600L)

    private fun load() {
        val data = gson.fromJson(text("anilist.json"), Map::class.java) as Map<String, List<Map<String, Any?>>>
        data["media"]!!.mapTo(media, ::mediaRow)
        data["users"]!!.mapTo(users) { u ->
            mutableMapOf("id" to int(u["id"]), "name" to u["name"], "token" to u["token"], "avatar" to mapOf("large" to IMG + "user/avatar/${u["id"]}.png"))
        }
        data["lists"]!!.mapTo(lists, ::listRow)
        for (i in 1..520) { // Aiko's anime library spans eleven pages of 50; 60 of them air this week
            media += mediaRow(mapOf("id" to 100000 + i, "type" to "ANIME", "title" to "Archive Reel $i", "format" to "TV",
                "status" to "FINISHED", "episodes" to 12, "adult" to true, "score" to 50, "trending" to 0, "start" to 20000101))
            lists += listRow(mapOf("id" to 100000 + i, "user" to 501, "media" to 100000 + i, "status" to "COMPLETED", "progress" to 12, "ago" to 1000 + i))
            if (i <= 60) airing += mutableMapOf("id" to 100000 + i, "episode" to 1, "airingAt" to (base + 141 * 3600L + i * 60).toInt(), "media" to media.last())
        }
        data["airing"]!!.mapTo(airing) { a ->
            mutableMapOf("id" to int(a["id"]), "episode" to int(a["episode"]), "airingAt" to (base + int(a["hours"])!! * 3600L).toInt(),
                "media" to media.first { it["id"] == int(a["media"]) })
        }
    }

    private fun viewer(e: DataFetchingEnvironment): Row = e.graphQlContext.get("viewer") ?: throw RuntimeException("Invalid token")

    private fun titles(m: Row) = (m["title"] as Map<String, String?>).values.filterNotNull().map { it.lowercase() }

    private fun desc(key: String) = compareByDescending<Row> { (it[key] as Number?)?.toLong() ?: 0L }

    private fun findMedia(a: Map<String, Any?>): List<Row> {
        val search = (a["search"] as String?)?.lowercase()
        val rows = media.filter { m ->
            listOf("type", "format", "status", "countryOfOrigin", "isAdult").all { a[it] == null || a[it] == m[it] } &&
                (search == null || titles(m).any { search in it })
        }
        return rows.sortedWith(when ((a["sort"] as List<*>?)?.firstOrNull()) {
            "TRENDING_DESC" -> desc("trending")
            "START_DATE_DESC" -> desc("start")
            "SCORE_DESC" -> desc("averageScore")
            "SEARCH_MATCH" -> compareBy<Row> { m -> titles(m).minOf { if (it == search) 0 else if (it.startsWith(search!!)) 1 else 2 } }
                .then(desc("trending"))
            else -> compareBy { it["id"] as Int }
        })
    }

    private fun findLists(a: Map<String, Any?>): List<Row> = lists.filter {
        (a["userId"] == null || it["userId"] == a["userId"]) && (a["type"] == null || (it["media"] as Row)["type"] == a["type"]) &&
            (a["status"] == null || it["status"] == a["status"])
    }.sortedWith(if ((a["sort"] as List<*>?)?.firstOrNull() == "UPDATED_TIME_DESC") desc("updatedAt") else compareBy { it["id"] as Int })

    private fun findAiring(a: Map<String, Any?>): List<Row> = airing.filter {
        val at = it["airingAt"] as Int
        at > (int(a["airingAt_greater"]) ?: Int.MIN_VALUE) && at < (int(a["airingAt_lesser"]) ?: Int.MAX_VALUE)
    }.sortedBy { it["airingAt"] as Int }

    private fun page(e: DataFetchingEnvironment): Map<String, Any?> {
        val page = e.getArgumentOrDefault("page", 1)
        val perPage = minOf(e.getArgumentOrDefault("perPage", 50), 50) // the service serves 50 a page at most
        val field = e.selectionSet.immediateFields.firstOrNull { it.name != "pageInfo" } ?: return emptyMap()
        val rows = when (field.name) {
            "media" -> findMedia(field.arguments)
            "mediaList" -> findLists(field.arguments)
            else -> findAiring(field.arguments)
        }
        return mapOf("pageInfo" to mapOf("hasNextPage" to (rows.size > page * perPage), "currentPage" to page),
            field.name to rows.drop((page - 1) * perPage).take(perPage))
    }

    private fun save(e: DataFetchingEnvironment): Row {
        val v = viewer(e)
        val a = e.arguments
        val row = lists.find { it["userId"] == v["id"] && (it["id"] == a["id"] || a["id"] == null && (it["media"] as Row)["id"] == a["mediaId"]) }
            ?: if (a["id"] != null) throw RuntimeException("Not Found.")
            else listRow(mapOf("id" to lists.maxOf { it["id"] as Int } + 1, "user" to v["id"], "media" to a["mediaId"], "status" to "CURRENT"))
                .also { lists += it }
        a.forEach { (k, x) -> if (k != "id" && k != "mediaId") row[k] = x }
        clock = maxOf(clock + 1, now())
        row["updatedAt"] = clock
        return row
    }

    private val graphql: GraphQL by lazy {
        load()
        val wiring = RuntimeWiring.newRuntimeWiring()
            .type("Query") { t ->
                t.dataFetcher("Page", ::page)
                    .dataFetcher("Media") { e -> media.find { it["id"] == e.getArgument<Int>("id") && it["type"] == e.getArgument<String>("type") } }
                    .dataFetcher("MediaList") { e ->
                        lists.find { it["userId"] == e.getArgument<Int>("userId") && (it["media"] as Row)["id"] == e.getArgument<Int>("mediaId") }
                    }
                    .dataFetcher("Viewer", ::viewer)
            }
            .type("Mutation") { t ->
                t.dataFetcher("SaveMediaListEntry", ::save).dataFetcher("DeleteMediaListEntry") { e ->
                    val v = viewer(e)
                    mapOf("deleted" to lists.removeIf { it["id"] == e.getArgument<Int>("id") && it["userId"] == v["id"] })
                }
            }
            .type("Media") { t ->
                t.dataFetcher("description") { e ->
                    val html = e.getSource<Row>()!!["description"] as String?
                    if (e.getArgument<Boolean>("asHtml") == true) html else html?.replace(Regex("<[^>]+>"), "")
                }
                    .dataFetcher("characters") { e ->
                        mapOf("edges" to (e.getSource<Row>()!!["characters"] as List<*>).take(e.getArgumentOrDefault("perPage", 25)))
                    }
                    .dataFetcher("nextAiringEpisode") { e ->
                        airing.filter { it["media"] === e.getSource() && it["airingAt"] as Int > now() }.minByOrNull { it["airingAt"] as Int }
                    }
            }
            .build()
        GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(SchemaParser().parse(text("anilist.graphqls")), wiring)).build()
    }

    fun register() {
        StandIns.site("graphql.anilist.co") { exchange ->
            if (exchange.requestMethod == "GET") StandIns.send(exchange, 200, requests.get().toString())
            else {
                requests.incrementAndGet()
                val ql = graphql
                val body = gson.fromJson(exchange.requestBody.reader(), Map::class.java) as Map<String, Any?>
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                // A missing or unknown token still runs the query, with no viewer, so only Viewer
                // and the mutations fail; AniList refuses a request with an invalid token
                // outright.
                val context = users.find { it["token"] == token }?.let { mapOf("viewer" to it) } ?: emptyMap()
                val input = ExecutionInput.newExecutionInput(body["query"] as String)
                    .variables(body["variables"] as Map<String, Any?>? ?: emptyMap()).graphQLContext(context).build()
                val answer = synchronized(this) { ql.execute(input).toSpecification() }
                StandIns.send(exchange, 200, gson.toJson(answer), "application/json")
            }
        }
        // Any path on the image host is answered with a PNG, where the real host answers a missing
        // file with 404.
        StandIns.site("s4.anilist.co") { exchange -> StandIns.send(exchange, 200, StandIns.png(exchange.requestURI.path), "image/png") }
    }
}
