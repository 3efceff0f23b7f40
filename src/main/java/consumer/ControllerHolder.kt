/*
 * Defines one parsing step; any is the object that the step fills.
 */
package consumer

/** One step of reading an input: consumes from [position] on and says where it stopped. */
interface ControllerHolder {
    fun consume(any: Any?, input: CharSequence, position: Int): ConsumeResult
}
