/*
 * Default reader for performRequest, which decodes the whole stream as UTF-8 text.
 */
package network

import java.io.InputStream

internal val readStreamText: suspend (InputStream) -> String = {
    it.bufferedReader(Charsets.UTF_8).use { it.readText() }
}
