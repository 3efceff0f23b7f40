package com.draratix.android.sdk.activity

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import app.activity.ActivityState
import app.activity.MaxValueInputFilter
import app.activity.PresentationCoroutineScope
import app.activity.RequiredInfoBackPressHandler
import app.activity.RequiredInfoCompletedAction
import app.activity.ViewControllerArgs
import app.core.ViewUtils
import kotlinx.coroutines.launch
import userinfo.form.MultipleChoiceInfo
import userinfo.form.NumericQuestion
import userinfo.form.RequiredField

/**
 * The required-information form: a screen of the SDK's own; RequiredInfoLauncher starts it by
 * class after putting the parsed fields in ActivityState. Every field must be answered before
 * the answers go back to the JS core; back cancels.
 */
class DraraTixRequiredInformationActivity : ComponentActivity() {
    var backPressed = false
    lateinit var requiredInfoController: PresentationCoroutineScope
    /** The answer of each field, by the field's name. */
    private val answers = LinkedHashMap<String, () -> String?>()
    private val numericQuestions = ArrayList<NumericQuestion>()
    lateinit var errorView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = ActivityState.requiredInfoState as? ViewControllerArgs
        if (args == null) {
            finish()
            return
        }
        requiredInfoController = PresentationCoroutineScope(
            args.activityResultListener, args.imageCacheManager, args.uiComponents, args.requiredInformation, args.scope
        )
        onBackPressedDispatcher.addCallback(this) { RequiredInfoBackPressHandler(this@DraraTixRequiredInformationActivity)(this) }
        val form = args.uiComponents.userInfoForm
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        list.addView(TextView(this).apply {
            text = form.title
            textSize = form.titleSize.toFloat()
            setBackgroundColor(ViewUtils.parseHexColor(form.footer.bgColor))
        })
        for (field in args.requiredInformation.filterIsInstance<RequiredField>()) {
            list.addView(TextView(this).apply { text = field.title })
            list.addView(fieldView(field))
        }
        errorView = TextView(this).apply {
            setTextColor(Color.RED)
            visibility = View.GONE
        }
        list.addView(errorView)
        list.addView(Button(this).apply {
            text = "Submit"
            setOnClickListener { submit() }
        })
        setContentView(ScrollView(this).apply { addView(list) })
    }

    private fun fieldView(field: RequiredField): View = when (field) {
        is MultipleChoiceInfo -> RadioGroup(this).also { group ->
            for (choice in field.values) {
                group.addView(RadioButton(this).apply {
                    id = View.generateViewId()
                    text = choice.label
                    tag = choice.value
                })
            }
            answers[field.name] = { group.findViewById<RadioButton>(group.checkedRadioButtonId)?.tag as String? }
        }
        is NumericQuestion -> EditText(this).also { edit ->
            edit.hint = field.hint
            edit.inputType = InputType.TYPE_CLASS_NUMBER
            edit.filters = arrayOf(MaxValueInputFilter(field.maxValue))
            numericQuestions.add(field)
            answers[field.name] = { edit.text.toString().takeIf { it.isNotEmpty() } }
        }
        else -> EditText(this).also { edit ->
            answers[field.name] = { edit.text.toString().trim().takeIf { it.isNotEmpty() } }
        }
    }

    /**
     * Sends the answers to the JS core and closes, or names the fields still empty, or shows the
     * message of a number below its question's minimum.
     */
    fun submit() {
        val values = answers.mapValues { it.value() }
        val missing = values.filterValues { it == null }.keys
        if (missing.isNotEmpty()) {
            errorView.text = "Please answer: " + missing.joinToString()
            errorView.visibility = View.VISIBLE
            return
        }
        val tooLow = numericQuestions.firstOrNull { values.getValue(it.name)!!.toInt() < it.minValue }
        if (tooLow != null) {
            errorView.text = tooLow.invalidAnswerMsg
            errorView.visibility = View.VISIBLE
            return
        }
        val controller = requiredInfoController
        controller.launch { RequiredInfoCompletedAction(controller, values)() }
        finish()
    }
}
