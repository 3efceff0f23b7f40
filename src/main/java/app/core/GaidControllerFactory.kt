/*
 * One shared, empty anonymous GaidController, created when this object initializes.
 */
package app.core

object GaidControllerFactory {
    val instance: GaidController = object : GaidController {}
}
