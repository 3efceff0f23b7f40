package app.network.errors

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.copyAndClose
import io.ktor.utils.io.writer
import kotlinx.coroutines.CoroutineScope
import qa.e_2
import wa.w_2

// Copies the engine input into a channel that maps socket timeouts; a failed copy cancels the input.
internal fun CoroutineScope.mapEngineExceptions(input: ByteReadChannel, request: e_2): ByteReadChannel {
    // Native targets get the engine channel back as is, with no mapping.
    if (w_2.a.IS_NATIVE) {
        return input
    }
    val output = ByteChannelWithMappedExceptions(request)
    writer(channel = output) {
        try {
            input.copyAndClose(output)
        } catch (cause: Throwable) {
            // A failed copy cancels the engine input with the same cause so its producer stops.
            input.cancel(cause)
        }
    }
    return output
}

// Hands out a channel that maps socket timeouts and copies what is written to it into the engine output.
internal fun CoroutineScope.mapEngineExceptions(output: ByteWriteChannel, request: e_2): ByteWriteChannel {
    if (w_2.a.IS_NATIVE) {
        return output
    }
    val input = ByteChannelWithMappedExceptions(request)
    writer(channel = input) {
        try {
            input.copyAndClose(output)
        } catch (cause: Throwable) {
            // Closing with the cause routes it through the channel's timeout mapping before
            // readers see it.
            input.close(cause)
        }
    }
    return input
}
