/* Stand-in for the Usercentrics UI's InflaterUtils (utils package as this app's files import it): a plain local replacement written from this app's calls. */
package utils

import android.content.Context
import android.view.LayoutInflater

object InflaterUtils {

    fun getInflater(context: Context): LayoutInflater = LayoutInflater.from(context)
}
