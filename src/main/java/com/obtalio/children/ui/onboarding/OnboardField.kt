package com.obtalio.children.ui.onboarding

/** The two fields whose entry the child can fail at. */
enum class OnboardField { NAME, EMAIL }
