package app.alvilia.alvilia.data

// Helper data classes to support the main data structures
data class DateInfo(val year: Int?, val month: Int?, val day: Int?)
