package com.obtalio.core.engine.policy

/**
 * The two surfaces a browser policy can target.
 */
enum class PolicySurface { BROWSER, WEBVIEW }
