package app.core

internal object GaidControllerFactory {
    val instance: GaidController = object : GaidController {}
}
