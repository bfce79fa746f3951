package app.alvilia.alvilia.data

/**
 * All values are seconds, matching CacheEntity.ttl.
 */
object CacheTTL {
    const val SHORT = 300 // 5 min
    const val MEDIUM = 3600 // 1 hr
    const val LONG = 21600 // 6 hr
    const val VERY_LONG = 43200 // 12 hr
    const val USER_SHORT = 60 // 1 min
}
