package consumer

/** The outcome of a [ControllerHolder] step. */
sealed interface ConsumeResult {
    /** Read up to [position], where the next step starts. */
    data class Ok(val position: Int) : ConsumeResult
}
