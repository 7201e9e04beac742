package app.pritanix.guide

/** Test tags of the guide card's buttons. */
object GuideTags {
    const val SKIP = "guide.skip"
    const val PRIMARY = "guide.next"
}
