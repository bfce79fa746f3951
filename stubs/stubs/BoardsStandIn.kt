// Stand-in for the image boards (safebooru.org's JSON API; the list pages of gelbooru.com, realbooru.com,
// rule34.xxx and www.zerochan.net), the book sources' pages (mangapill.com, mangadex.org), the Animetsu backend
// (backend.animetsu.net) and the image, video and caption files they link to, chosen by Host, over the small
// data set stubs/data/boards.json. Post n (1..postsPerBoard) of a board has id base+n and tagSets[(n-1) % 5];
// lists run newest (highest id) first.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange

object BoardsStandIn {
    private val data: JsonObject = JsonParser.parseString(
        BoardsStandIn::class.java.getResource("/stubs/boards.json")!!.readText()).asJsonObject
    private val gson = Gson()

    private class Post(val id: Int, val tags: String, val width: Int, val height: Int)
    private class Manga(val id: Int, val title: String, val slug: String, val chapters: List<Double>, val names: Map<String, String>)
    private class Anime(val id: Int, val title: String, val native: String, val episodes: Int, val dub: Boolean, val servers: List<String>)

    private val manga = data["manga"].asJsonArray.map { it.asJsonObject }.map { m ->
        Manga(m["id"].asInt, m["title"].asString, m["slug"].asString, m["chapters"].asJsonArray.map { it.asDouble },
            m["names"]?.asJsonObject?.entrySet()?.associate { (n, name) -> n to name.asString }.orEmpty())
    }
    private val anime = data["anime"].asJsonArray.map { it.asJsonObject }.map { a ->
        Anime(a["id"].asInt, a["title"].asString, a["native"]?.asString.orEmpty(), a["episodes"].asInt,
            a["dub"].asBoolean, a["servers"].asJsonArray.map { it.asString })
    }

    /** The posts of [host] that carry every tag of [tags] (split at spaces or '+'), [limit] from [offset]. */
    private fun posts(host: String, tags: String, offset: Int, limit: Int): List<Post> {
        val base = data["boards"].asJsonObject[host].asInt
        val sets = data["tagSets"].asJsonArray.map { it.asJsonObject }
        val asked = tags.lowercase().split(' ', '+').filter { it.isNotBlank() }
        return (data["postsPerBoard"].asInt downTo 1).map { n ->
            sets[(n - 1) % sets.size].let { Post(base + n, it["tags"].asString, it["width"].asInt, it["height"].asInt) }
        }.filter { p -> asked.all { it in p.tags.split(' ') } }.drop(offset).take(limit)
    }

    private fun html(ex: HttpExchange, body: String, status: Int = 200) =
        StandIns.send(ex, status, "<!DOCTYPE html><html><head><title>stand-in</title></head><body>$body</body></html>", "text/html; charset=utf-8")

    private fun json(ex: HttpExchange, body: Any?, status: Int = 200) =
        StandIns.send(ex, status, gson.toJson(body), "application/json")

    /** Image, video and caption files: any name, by its extension. */
    private fun file(ex: HttpExchange) {
        val path = ex.requestURI.path
        when {
            // Every file path answers 200, and the .mp4 body is a line of text rather than a
            // playable video, unlike the real hosts, which serve real media and 404 for unknown
            // files.
            path.endsWith(".mp4") -> StandIns.send(ex, 200, "stand-in video $path".toByteArray(), "video/mp4")
            path.endsWith(".vtt") -> StandIns.send(ex, 200, "WEBVTT\n\n00:00.000 --> 00:02.000\n$path\n", "text/vtt")
            else -> StandIns.send(ex, 200, StandIns.png(path), "image/png")
        }
    }

    private fun num(n: Double) = if (n % 1 == 0.0) n.toInt().toString() else n.toString()
    /**
     * MangaDex ids are random UUIDs; here the manga id and ten times the chapter are written in,
     * so `substringBefore('-')` recovers the id: manga 7, chapter 12.5 gives
     * 00000007-0000-4000-8000-000000000125.
     */
    private fun uuid(id: Int, chapter: Double = 0.0) = "%08d-0000-4000-8000-%012d".format(id, (chapter * 10).toInt())
    private fun mangaOf(id: Int) = manga.firstOrNull { it.id == id }
    /** A chapter's title as its link shows it, on a line of its own as in an indented page. */
    private fun Manga.name(n: Double) = "\n      ${names[num(n)] ?: "Chapter ${num(n)}"}\n    "

    /** The manga whose title holds q, one page (page=, from 1) of mangaPerPage. */
    private fun search(ex: HttpExchange): List<Manga> {
        val q = StandIns.params(ex)
        val size = data["mangaPerPage"].asInt
        return manga.filter { it.title.contains(q["q"].orEmpty().trim(), true) }.drop(((q["page"]?.toInt() ?: 1) - 1) * size).take(size)
    }

    /** Runs [page] on the HTML paths (a 404 page when it fails), and serves the files (.png, .ico) elsewhere. */
    private fun site(host: String, page: (HttpExchange) -> String) =
        StandIns.site(host) { ex ->
            if (Regex("\\.(png|ico)$").containsMatchIn(ex.requestURI.path)) file(ex)
            else runCatching { page(ex) }.fold({ html(ex, it) }, { html(ex, "<h1>Not found</h1>", 404) })
        }

    fun register() {
        listOf("img3.gelbooru.com", "wimg.rule34.xxx", "s1.zerochan.net", "static.zerochan.net", "cdn.mangapill.com",
            "uploads.mangadex.org", "cdn.animetsu.net").forEach { StandIns.site(it, ::file) }

        StandIns.site("safebooru.org") { ex ->
            if (ex.requestURI.path != "/index.php") return@site file(ex)
            val q = StandIns.params(ex)
            // Only tags, pid and limit are read; Safebooru's page, s, q and json parameters are
            // ignored, and any limit is served.
            val limit = q["limit"]?.toInt() ?: 100
            json(ex, posts("safebooru.org", q["tags"].orEmpty(), (q["pid"]?.toInt() ?: 0) * limit, limit).map {
                mapOf("id" to it.id, "directory" to "${it.id / 100}", "image" to "s${it.id}.png", "width" to it.width,
                    "height" to it.height, "tags" to it.tags, "rating" to "general")
            })
        }
        // Gelbooru, Realbooru and Rule34 count pid in posts (42 to a page); ZeroChan's p counts pages from 1.
        site("gelbooru.com") { ex ->
            val q = StandIns.params(ex)
            // A list page asked without pid fails on `!!` and gets the 404 page here, as on
            // Realbooru and Rule34 below, while the real boards show their first page.
            posts("gelbooru.com", q["tags"].orEmpty(), q["pid"]!!.toInt(), 42).joinToString("", "<div class=\"thumbnail-container\">", "</div>") {
                "<article class=\"thumbnail-preview\"><a id=\"p${it.id}\" href=\"https://gelbooru.com/index.php?page=post&amp;s=view&amp;id=${it.id}\">" +
                    "<img src=\"https://img3.gelbooru.com/thumbnails/${it.id / 100}/${it.id % 100}/thumbnail_g${it.id}.png\" title=\"${it.tags}\" alt=\"post\"></a></article>"
            }
        }
        site("realbooru.com") { ex ->
            val q = StandIns.params(ex)
            posts("realbooru.com", q["tags"].orEmpty(), q["pid"]!!.toInt(), 42).joinToString("", "<div class=\"items\">", "</div>") {
                "<div class=\"col thumb\" id=\"s${it.id}\"><a href=\"/index.php?page=post&amp;s=view&amp;id=${it.id}\">" +
                    "<img src=\"https://realbooru.com/thumbnails/${it.id / 100}/${it.id % 100}/thumbnail_r${it.id}.png\" title=\"${it.tags.replace(" ", ", ")}\"></a></div>"
            }
        }
        site("rule34.xxx") { ex ->
            val q = StandIns.params(ex)
            posts("rule34.xxx", q["tags"].orEmpty(), q["pid"]!!.toInt(), 42).joinToString("", "<div class=\"image-list\">", "</div>") {
                "<span class=\"thumb\" id=\"s${it.id}\"><a id=\"p${it.id}\" href=\"index.php?page=post&amp;s=view&amp;id=${it.id}\">" +
                    "<img src=\"https://wimg.rule34.xxx/thumbnails/${it.id / 100}/thumbnail_x${it.id}.png\" title=\" ${it.tags} \"></a></span>"
            }
        }
        site("www.zerochan.net") { ex ->
            val page = StandIns.params(ex)["p"]?.toInt() ?: 1
            posts("www.zerochan.net", ex.requestURI.path.removePrefix("/"), (page - 1) * 24, 24).joinToString("", "<ul id=\"thumbs2\">", "</ul>") {
                "<li data-id=\"${it.id}\"><a href=\"/${it.id}\"><img src=\"https://s1.zerochan.net/Post.240.${it.id}.png\" alt=\"${it.tags}\"></a></li>"
            }
        }

        // MangaPill: /search?q=, /manga/<id>/<slug> (chapters, newest first), /chapters/<id>-<number>/<slug>.
        site("mangapill.com") { ex ->
            val path = ex.requestURI.path.split('/')
            when (path[1]) {
                "search" -> search(ex).joinToString(
                    "", "<div class=\"container\"><div class=\"my-3 grid justify-end gap-3\">", "</div></div>") {
                    "<div><a href=\"/manga/${it.id}/${it.slug}\"><figure><img data-src=\"https://cdn.mangapill.com/covers/${it.id}.png\"></figure></a>" +
                        "<div><a href=\"/manga/${it.id}/${it.slug}\"><div class=\"mt-3 font-black\">${it.title}</div></a></div></div>"
                }
                "manga" -> mangaOf(path[2].toInt())!!.let { m ->
                    m.chapters.reversed().joinToString("", "<h1>${m.title}</h1><div id=\"chapters\"><div class=\"grid grid-cols-1\">", "</div></div>") {
                        "<a href=\"/chapters/${m.id}-${num(it)}/${m.slug}-chapter-${num(it)}\">${m.name(it)}</a>"
                    }
                }
                else -> path[2].split('-').let { (id, n) -> require(n.toDouble() in mangaOf(id.toInt())!!.chapters) }
                    .let { (1..data["pagesPerChapter"].asInt).joinToString("") {
                        "<chapter-page><div><picture><img data-src=\"https://cdn.mangapill.com/file/${path[2]}/$it.png\"></picture></div></chapter-page>"
                    } }
            }
        }
        // MangaDex: /search?q=, /title/<uuid>/<slug> (chapters, oldest first), /chapter/<uuid>.
        site("mangadex.org") { ex ->
            val path = ex.requestURI.path.split('/')
            when (path[1]) {
                "search" -> search(ex).joinToString("") {
                    "<div class=\"manga-card\"><a href=\"/title/${uuid(it.id)}/${it.slug}\"><img src=\"https://uploads.mangadex.org/covers/${it.id}.png\">" +
                        "<span class=\"title\">${it.title}</span></a></div>"
                }
                "title" -> mangaOf(path[2].substringBefore('-').toInt())!!.let { m ->
                    m.chapters.withIndex().joinToString("", "<h1>${m.title}</h1>") { (i, n) ->
                        "<div class=\"chapter-row\"><a class=\"chapter-link\" href=\"/chapter/${uuid(m.id, n)}\"><span class=\"chapter-name\">${m.name(n)}</span>" +
                            "<span class=\"timestamp\">2024-01-${"%02d".format(i + 1)}</span></a></div>"
                    }
                }
                else -> mangaOf(path[2].substringBefore('-').toInt())!!.also { m -> require(m.chapters.any { uuid(m.id, it) == path[2] }) }
                    .let { (1..data["pagesPerChapter"].asInt).joinToString("", "<div class=\"reader-main\">", "</div>") {
                        "<img data-src=\"https://uploads.mangadex.org/data/${path[2]}/$it.png\">"
                    } }
            }
        }

        // Animetsu: /api/anime/search, /eps/<id>, /servers and /tiddies (an episode's sources and tracks).
        StandIns.site("backend.animetsu.net") { ex ->
            val q = StandIns.params(ex)
            val a = anime.firstOrNull { it.id.toString() == (q["id"] ?: ex.requestURI.path.substringAfter("/eps/")) }
            val ep = q["num"]?.toIntOrNull()
            val offered = if (a != null && ep != null && ep in 1..a.episodes && (q["subType"] == "sub" || a.dub)) a.servers else emptyList()
            when (ex.requestURI.path.substringAfter("/api/anime/").substringBefore('/')) {
                "search" -> {
                    val words = q["query"].orEmpty().lowercase().split(' ').filter { it.isNotBlank() }
                    val found = anime.filter { t -> words.any { it in t.title.lowercase() } }.sortedBy { it.title }
                    val size = data["animePerPage"].asInt
                    json(ex, mapOf("total" to found.size, "lastPage" to (found.size + size - 1) / size,
                        "results" to found.drop(((q["page"]?.toInt() ?: 1) - 1) * size).take(size).map {
                            mapOf("id" to "${it.id}", "title" to mapOf("romaji" to it.title, "english" to it.title, "native" to it.native))
                        }))
                }
                "eps" -> if (a == null) json(ex, mapOf("error" to "not found"), 404)
                    else json(ex, (1..a.episodes).map { mapOf("number" to it, "title" to "Episode $it") })
                "servers" -> json(ex, offered.map { mapOf("id" to it) })
                "tiddies" -> if (q["provider"] !in offered) json(ex, mapOf("error" to "not found"), 404) else {
                    val dir = "https://cdn.animetsu.net/v/${a!!.id}/$ep/${q["subType"]}"
                    val t = "https://cdn.animetsu.net/t/${a.id}/$ep"
                    json(ex, mapOf(
                        "sources" to listOf("1080p", "720p").map { mapOf("url" to "https://${q["provider"]}.animetsu.net/$dir/$it.mp4", "quality" to it) },
                        "tracks" to listOf(mapOf("file" to "$t/thumbnails.vtt", "kind" to "thumbnails")) + if (q["subType"] == "dub") emptyList() else listOf(
                            mapOf("file" to "$t/en.vtt", "kind" to "captions"),
                            mapOf("file" to "$t/es.vtt", "label" to "Español", "kind" to "subtitles"))))
                }
                else -> json(ex, mapOf("error" to "not found"), 404)
            }
        }
    }
}
