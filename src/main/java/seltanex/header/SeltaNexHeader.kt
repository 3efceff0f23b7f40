/*
 * Holds one header configuration as immutable values: colors as hex strings, texts that may carry
 * HTML font markup, and minimum sizes as integers. It is Serializable, so the whole header can be
 * written with Java serialization. spinnerColor is the only field that may be null.
 */
package seltanex.header

import java.io.Serializable

data class SeltaNexHeader(val bgColor: String,
                            val titleText: String,
                            val nextButtonText: String,
                            val finishButtonText: String,
                            val countDownText: String,
                            val finishButtonMinWidth: Int,
                            val finishButtonMinHeight: Int,
                            val nextButtonMinWidth: Int,
                            val nextButtonMinHeight: Int,
                            val nextButtonColor: String,
                            val finishButtonColor: String,
                            val pageIndicatorColor: String,
                            val pageIndicatorSelectedColor: String,
                            val minimumHeaderHeight: Int,
                            val closeButtonColor: String,
                            val chevronColor: String,
                            val spinnerColor: String?) : Serializable
