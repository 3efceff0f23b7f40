/* Stand-in for the Usercentrics UI's second layer (com.usercentrics.sdk.ui): a plain screen written for this app's
   UsercentricsBanner.showSecondLayer, filled by the app's own builders (ui/sections): a text section, a toggle entry per
   service consent and the history section, then Save. Save keeps the toggles' state in the consent manager stand-in and
   answers the banner's callback. Needs a manifest entry:
   <activity android:name="com.usercentrics.sdk.ui.SecondLayerActivity" android:exported="false"/> */
package com.usercentrics.sdk.ui

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import com.usercentrics.sdk.UsercentricsUserInteraction
import consent.ui.AriaLabels
import consent.ui.HistoryEntry
import theme.ColorPalette
import theme.Theme
import ui.sections.HistorySectionPM
import ui.sections.TextSectionPM
import ui.sections.ToggleEntryPM
import ui.sections.buildHistorySectionView
import ui.sections.buildTextSectionView
import ui.sections.buildToggleEntrySectionView
import usercentrics.cmp.UsercentricsManager
import widget.toggle.SyncedToggleGroup
import java.text.DateFormat
import java.util.Date

class SecondLayerActivity : Activity() {

    private val toggles = LinkedHashMap<String, SyncedToggleGroup>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = UsercentricsManager.getInstance()
        val consents = manager.getConsents()
        val theme = Theme(ColorPalette(Color.LTGRAY, Color.WHITE))
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        column.addView(buildTextSectionView(this, column, theme, TextSectionPM("Privacy Settings",
            "Review each service's consent, change it and save.", null, emptyList())))
        consents.forEach {
            // An essential service is always consented: its entry has no switch.
            val group = if (it.isEssential) null else SyncedToggleGroup(it.status).also { g -> toggles[it.templateId] = g }
            column.addView(buildToggleEntrySectionView(this, column, theme, ToggleEntryPM(group, it.dataProcessor, it.templateId),
                null, AriaLabels("Service details")))
        }
        val names = consents.associate { it.templateId to it.dataProcessor }
        val format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        val history = manager.getHistory().map {
            HistoryEntry(it.status, "${names[it.templateId] ?: it.templateId}: ${if (it.status) "yes" else "no"}",
                format.format(Date(it.timestampInMillis)))
        }
        column.addView(buildHistorySectionView(this, column, theme, HistorySectionPM("History", "Decision", "Date", history)))
        column.addView(Button(this).apply {
            text = "Save"
            setOnClickListener { save() }
        })
        setContentView(ScrollView(this).apply { addView(column) })
    }

    private fun save() {
        val manager = UsercentricsManager.getInstance()
        val consents = manager.saveDecisions(toggles.mapValues { it.value.currentState })
        // Only Save exists here, so every answer is GRANULAR; the Usercentrics second layer can
        // also offer accept-all and deny-all.
        answer(PredefinedUIResponse(UsercentricsUserInteraction.GRANULAR, consents, manager.getControllerId()))
        finish()
    }

    override fun onDestroy() {
        answer(null)
        toggles.values.forEach { it.dispose() }
        super.onDestroy()
    }

    private fun answer(response: PredefinedUIResponse?) {
        val callback = onAnswer ?: return
        onAnswer = null
        callback(response)
    }

    companion object {
        /** The callback of the banner that opened this layer; answered once. */
        @JvmStatic
        var onAnswer: ((PredefinedUIResponse?) -> Unit)? = null
    }
}
