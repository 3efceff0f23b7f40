package consumer

class OperationConsumer(
    private val operation: (Any?) -> Unit
) : ControllerHolder {

    /**
     * Consumes no input and always reports success at the unchanged position.
     */
    override fun consume_FANa98k(any: Any?, input: CharSequence, position: Int): Any {
        operation(any)
        return ConsumeResult.Ok(position)
    }
}
