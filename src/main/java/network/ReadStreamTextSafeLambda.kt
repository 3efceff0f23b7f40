/*
 * UTF-8 whole-stream reader used by NativeNetworkController that closes the stream after reading.
 */
package network

import java.io.InputStream

internal val readStreamTextSafe: suspend InputStream.() -> String = {
    use { it.bufferedReader(Charsets.UTF_8).use { reader -> reader.readText() } }
}
