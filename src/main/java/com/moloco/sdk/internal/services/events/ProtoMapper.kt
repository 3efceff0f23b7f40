/*
 * Converts SDK layout values (control actions, top-left positions, sizes and screen dimensions)
 * into EventProto enums and messages, each by a pure one-to-one mapping with no shared state or
 * call order.
 */
package com.moloco.sdk.internal.services.events

import com.moloco.sdk.EventProto
import com.moloco.sdk.internal.services.ScreenInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.Model.Layout2.Controls.ControlAction
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.Model.Layout2.SizeDp
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.Model.Layout2.TopLeftDp

/**
 * The when has no else branch, so adding a ControlAction constant stops compilation until it gets
 * a mapping here.
 */
fun ControlAction.toActionType(): EventProto.Interaction.ActionType = when (this) {
    ControlAction.NONE -> EventProto.Interaction.ActionType.NONE
    ControlAction.CLOSE -> EventProto.Interaction.ActionType.CLOSE
    ControlAction.SKIP -> EventProto.Interaction.ActionType.SKIP
    // The proto constant is named DEC_SKIP, not SKIP_DEC.
    ControlAction.SKIP_DEC -> EventProto.Interaction.ActionType.DEC_SKIP
    ControlAction.MUTE -> EventProto.Interaction.ActionType.MUTE
    ControlAction.UNMUTE -> EventProto.Interaction.ActionType.UNMUTE
    ControlAction.CTA -> EventProto.Interaction.ActionType.CTA
    ControlAction.REPLAY -> EventProto.Interaction.ActionType.REPLAY
    ControlAction.AD_BADGE -> EventProto.Interaction.ActionType.AD_BADGE
}

/**
 * Function to convert TopLeftDp to EventProto.Position proto message.
 */
fun TopLeftDp.toPosition(): EventProto.Position = EventProto.Position.newBuilder().apply {
    // Both coordinates are copied as dp values, with no pixel conversion.
    x = topLeftXDp
    y = topLeftYDp
}.build()

/**
 * Function to convert SizeDp to EventProto.Size2 proto message.
 */
fun SizeDp.toSize(): EventProto.Size2 = EventProto.Size2.newBuilder().apply {
    w = widthDp
    h = heightDp
}.build()

/**
 * Function to convert ScreenInfo to EventProto.Size2 proto message.
 */
fun ScreenInfo.toScreenSize(): EventProto.Size2 = EventProto.Size2.newBuilder().apply {
    // Screen dimensions use the same Size2 message and dp units as toSize.
    w = screenWidthDp
    h = screenHeightDp
}.build()
