package storage

/**
 * The interface role of PreferencesController, the bridge that shares the default preferences
 * with the JavaScript engine. Its JS-facing methods are reached by name, so none is declared here.
 */
internal interface KeyValueMapFactory
