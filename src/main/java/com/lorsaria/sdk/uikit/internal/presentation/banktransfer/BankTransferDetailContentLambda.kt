/*
 * Renders an accordion of payment instruction options for one bank, as a Compose content lambda.
 * It looks up the option list in the activity's paymentInstruction map by bank name, and keeps one
 * selected option id in remembered state, where 0 means every option is collapsed. Each option
 * shows a title row with a chevron, its details while open, and a divider. Tapping writes the
 * single shared selection, so at most one option is open at a time.
 */
package com.lorsaria.sdk.uikit.internal.presentation.banktransfer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.lorsaria.sdk.uikit.R
import com.lorsaria.sdk.uikit.internal.view.SnapColors
import com.lorsaria.sdk.uikit.internal.view.SnapTypography

class BankTransferDetailContentLambda(
    private val activity: BankTransferDetailActivity,
    private val bankName: String,
    private val destinationBankCode: State<String>
) :
    @Composable
    () -> Unit {
    @Composable
    override fun invoke() {
        // The value is kept with remember, not rememberSaveable, so it survives recomposition but
        // not recreation of the activity. 0 never matches a valid Android resource id, so it
        // stands for none selected.
        val (selectedOption, setSelectedOption) = remember {
            mutableStateOf(0)
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // If the map has no entry for bankName, nothing is drawn and the column stays empty.
            activity.paymentInstruction[bankName]?.forEach {
                // The first component is both the option's key and the string resource for its
                // title.
                val isSelected = it.first == selectedOption
                // Tapping the open option collapses it, any other option opens
                val chooseOptionClick = remember(setSelectedOption, isSelected, it) {
                    { setSelectedOption(if (isSelected) 0 else it.first) }
                }
                // The whole option column is the tap target, and accessibility reads it as a radio
                // button that carries its selected state.
                Column(
                    modifier = Modifier
                        .selectable(
                            selected = isSelected,
                            onClick = chooseOptionClick,
                            role = Role.RadioButton
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Weight 1f makes the title take the leftover width, which pushes the
                        // chevron to the row's end.
                        Text(
                            text = stringResource(it.first),
                            style = SnapTypography.STYLES.snapTextMediumMedium,
                            color = SnapColors.getARGBColor(SnapColors.textPrimary),
                            modifier = Modifier.weight(1f)
                        )
                        Icon(
                            painter = painterResource(id = if (isSelected) R.drawable.ic_chevron_up else R.drawable.ic_chevron_down),
                            contentDescription = null
                        )
                    }
                    // The details are composed only while this option is selected, and they
                    // animate in and out.
                    AnimatedVisibility(visible = isSelected) {
                        // The State object is passed as is, so the details read the current bank
                        // code when they compose.
                        PaymentOptionDetails(
                            it, destinationBankCode
                        )
                    }
                    // A divider follows every option, including the last one.
                    Divider(
                        modifier = Modifier.padding(top = 16.dp),
                        thickness = 1.dp,
                        color = SnapColors.getARGBColor(SnapColors.backgroundBorderSolidSecondary)
                    )
                }
            }
        }
    }
}
