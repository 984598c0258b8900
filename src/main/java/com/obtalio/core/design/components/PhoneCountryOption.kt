package com.obtalio.core.design.components

import androidx.compose.runtime.Immutable

/** Une ligne du sélecteur d'indicatif : drapeau ([iso]) et indicatif [dialCode]
    (chiffres seuls, sans « + »). */
@Immutable
data class PhoneCountryOption(
    val iso: String,
    val dialCode: Int,
)
