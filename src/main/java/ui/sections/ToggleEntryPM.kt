package ui.sections

import widget.toggle.ToggleGroup

/** One toggle entry: the toggle group its switch binds to (none: no switch), its name and id. */
class ToggleEntryPM(val toggle: ToggleGroup?, val name: String, val id: String)
