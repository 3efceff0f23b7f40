/* Stand-in for the Usercentrics UI's theme (theme.Theme as this app's files import it): a plain local replacement written from this app's calls; no network. */
package theme

import androidx.annotation.ColorInt

/** The colours a consent layer is drawn with. */
class Theme(val colorPalette: ColorPalette)

/** [layerBackgroundColor] null: no fill. */
class ColorPalette(@ColorInt val tabsBorderColor: Int, @ColorInt val layerBackgroundColor: Int?)
