/*
 * Runs the given operation on the value and reports success without advancing position.
 */
package consumer

class OperationConsumer(
    private val operation: (Any?) -> Unit
) : ControllerHolder {

    override fun consume(any: Any?, input: CharSequence, position: Int): ConsumeResult {
        operation(any)
        return ConsumeResult.Ok(position)
    }
}
