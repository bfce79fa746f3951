package app.alvilia.alvilia.data

data class AnilistResponse(val data: app.alvilia.alvilia.data.DataPayload?)
