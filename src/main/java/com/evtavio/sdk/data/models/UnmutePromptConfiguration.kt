/*
 * Holds the views of the unmute prompt, including its text and action buttons.
 */
package com.evtavio.sdk.data.models

import android.view.View
import android.widget.TextView

data class UnmutePromptConfiguration (val unmutePrompt: View, val promptText: TextView,  val raiseVolumeButton: View, val stopAdButton: View)
