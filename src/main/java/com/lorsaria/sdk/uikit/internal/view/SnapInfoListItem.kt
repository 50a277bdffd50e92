package com.lorsaria.sdk.uikit.internal.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lorsaria.sdk.uikit.R
import com.lorsaria.sdk.uikit.internal.view.SnapColors.getARGBColor
import com.lorsaria.sdk.uikit.internal.view.SnapTypography.Companion.STYLES

/**
 * Presents Text (Information) with a CTA button to copy the information
 *
 * @param title Title of the information
 * @param info Information to be copied
 * @param copied True if a state has succeeded copied the information. Use this to show that the information has been successfully copied.
 * @param isError True to show a load error message instead of the information
 * @param modifier Configure the size of the item.
 * @param onCopyClicked Lambda function to call copy method. Example: copy function in ClipboardManager
 * Note: If you're defining the lambda function, please define the method value to avoid recomposition.
 * Example:<br />
 * Don't:<br />
 * onCopy = { value -> clipboard.copyToClipboard(value)}<br />
 * Do:<br />
 *
 * val clipboard = ...
 *
 * val onCopy = clipboard::copyToClipboard
 *
 * @param onReloadClicked Called when retry is clicked while in the error state
 * @param withDivider Show divider
 *
 */
@Composable
fun SnapCopyableInfoListItem(
    title: String? = null,
    info: String? = null,
    copied: Boolean = false,
    isError: Boolean = false,
    modifier: Modifier = Modifier.fillMaxWidth(),
    onCopyClicked: (String) -> Unit = {},
    onReloadClicked: (() -> Unit)? = null,
    withDivider: Boolean = true,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // With a null title no title space is laid out, and the row starts at the top.
        if (title != null) {
            Text(
                text = title,
                style = STYLES.snapTextSmallRegular,
                color = getARGBColor(SnapColors.textSecondary)
            )
        }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The weight of 1 lets the text take the leftover width, which pushes the copy
            // controls to the end of the row.
            if (info != null) {
                Text(
                    text = info,
                    modifier = Modifier.weight(1f),
                    color = getARGBColor(SnapColors.textPrimary),
                    style = STYLES.snapTextMediumRegular
                )
            }
            // The error text does not replace info: when info is non-null and isError is true,
            // both weighted texts share the row width equally, one half each.
            if (isError) {
                Text(
                    text = stringResource(
                        id = R.string.error_failed_load
                    ),
                    modifier = Modifier.weight(1f),
                    color = getARGBColor(SnapColors.supportDangerDefault),
                    style = STYLES.snapTextMediumRegular
                )
            }
            // Shown only while copied is true. Its fade-in runs when copied goes from false to
            // true, and it is laid out after the info or error text.
            AnimatedVisibility(
                visible = copied,
                enter = fadeIn(),
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Tapping the copied label calls onCopyClicked again, so copying can be
                    // repeated after the first copy.
                    Text(
                        text = stringResource(
                            id = R.string.general_instruction_copied_icon_text
                        ),
                        modifier = Modifier.clickable(
                            onClick = remember(onCopyClicked, info) { { onCopyClicked(info ?: "") } }
                        ),
                        color = getARGBColor(SnapColors.interactiveFillBrandDefault),
                        style = STYLES.snapTextMediumMedium
                    )

                    Icon(
                        painter = painterResource(R.drawable.ic_tick_circle),
                        modifier = Modifier.padding(8.dp, 0.dp, 0.dp, 0.dp),
                        tint = getARGBColor(SnapColors.interactiveFillBrandDefault),
                        contentDescription = null
                    )
                }
            }
            // The copy action needs info to be present and copied to be false, so exactly one of
            // the copy and copied controls shows while info is set.
            if (!copied && info != null) {
                Text(
                    text = stringResource(
                        id = R.string.general_instruction_copy_icon_text
                    ),
                    modifier = Modifier.clickable(
                        onClick = remember(onCopyClicked, info) { { onCopyClicked(info ?: "") } }
                    ),
                    color = getARGBColor(SnapColors.link),
                    style = STYLES.snapTextMediumMedium
                )
            }
            // Retry is shown only in the error state with a handler given. With a null
            // onReloadClicked the error text is shown with no action.
            if (isError && onReloadClicked != null) {
                Text(
                    text = stringResource(
                        id = R.string.retry_to_load
                    ),
                    modifier = Modifier.clickable(
                        onClick = remember(onReloadClicked) { { onReloadClicked() } }
                    ),
                    color = getARGBColor(SnapColors.link),
                    style = STYLES.snapTextMediumMedium
                )
            }
        }

        // The divider sits 16dp below the row, so the total item height grows by 17dp with
        // withDivider on.
        if (withDivider) {
            Divider(
                modifier = Modifier.padding(top = 16.dp),
                color = getARGBColor(SnapColors.backgroundBorderSolidSecondary),
                thickness = 1.dp,
                startIndent = 0.dp,
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun ForPreview() {
    // Local state stands in for the caller. Copying flips copied to true, which swaps the copy
    // label for the copied label in the preview.
    val copied = remember { mutableStateOf(false) }
    SnapCopyableInfoListItem(
        title = "ada info apa",
        info = "inilah infonya",
        copied = copied.value,
        onCopyClicked = {
            copied.value = true
        }
    )
}
