package ui.sections

import consent.ui.HistoryEntry

/** What the history section shows: a title, the table's column labels and one row per entry. */
class HistorySectionPM(val title: String, val decisionLabel: String, val dateLabel: String, val history: List<HistoryEntry>)
