package userinfo.form

/** The ad a presenter shows: its parsed content. */
typealias AdMetadata = Feature
