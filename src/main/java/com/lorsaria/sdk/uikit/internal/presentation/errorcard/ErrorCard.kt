/*
 * Shows an error as a modal bottom sheet that opens fully expanded and stays open. ErrorCard
 * builds the sheet with SnapBottomSheet, forwards each sheet state to onSheetStateChange, and
 * returns the DialogToggle that SnapBottomSheet gives back. ErrorContent fills the sheet by
 * looking up the given key in ErrorCard.errorComponentMap and drawing the entry's title, message
 * and a full-width button.
 */
package com.lorsaria.sdk.uikit.internal.presentation.errorcard

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.lorsaria.sdk.uikit.internal.view.DialogToggle
import com.lorsaria.sdk.uikit.internal.view.SnapBottomSheet
import com.lorsaria.sdk.uikit.internal.view.SnapButton
import com.lorsaria.sdk.uikit.internal.view.SnapColors
import com.lorsaria.sdk.uikit.internal.view.SnapTypography

/**
 * type is a string resource id and also the key for the content lookup; onClick defaults to a
 * no-op, but callers must supply onSheetStateChange.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ErrorCard(
    @StringRes type: Int,
    onClick: (type: Int) -> Unit = {},
    onSheetStateChange: (bottomSheetState: ModalBottomSheetState) -> Unit,
): DialogToggle {

    // The sheet state is remembered across recompositions, and the DialogToggle from
    // SnapBottomSheet is returned unchanged.
    return SnapBottomSheet(
        scaffoldState =
            rememberModalBottomSheetState(
                initialValue = ModalBottomSheetValue.Expanded,
                // the sheet cannot be dismissed by swiping
                confirmStateChange = { false },
            ),
        onSheetStateChange = { onSheetStateChange(it) },
    ) {
        ErrorContent(type, onClick)
    }
}

@Composable
private fun ErrorContent(
    @StringRes type: Int,
    onClick: (type: Int) -> Unit = {},
) {
    // A key with no map entry gives null, so let is skipped and the sheet has an empty body
    // instead of throwing.
    ErrorCard.errorComponentMap[type]?.let {
        Column(
            modifier =
                Modifier
                    .background(SnapColors.getARGBColor(SnapColors.backgroundFillPrimary))
                    .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(it.title),
                style = SnapTypography.STYLES.snapTextLabelMedium,
            )

            Text(
                text = stringResource(it.message),
                modifier =
                    Modifier.padding(
                        top = 8.dp,
                        bottom = 16.dp,
                    ),
                style = SnapTypography.STYLES.snaTextBodySmall,
            )

            // The callback gets it.cta, the button label's resource id, not the type passed in.
            SnapButton(
                text = stringResource(it.cta),
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    onClick(it.cta)
                },
            )
        }
    }
}

@Composable
private fun forPreview() {
    // Draws the content for key 1; if the map has no entry for 1, nothing is drawn.
    ErrorContent(1)
}
