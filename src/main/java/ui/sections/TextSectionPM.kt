package ui.sections

import consent.ui.Link

/** What a text section shows: an optional title, description and link, then its tags. */
class TextSectionPM(val title: String?, val description: String?, val link: Link?, val tags: List<String>)
