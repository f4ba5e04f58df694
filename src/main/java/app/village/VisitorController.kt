package app.village

// The village's visitors; the part only creates it.
class VisitorController(private val part: VillageLifePart)
