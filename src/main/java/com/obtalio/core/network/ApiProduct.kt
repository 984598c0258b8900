package com.obtalio.core.network

/**
 * What a product differs by.
 */
interface ApiProduct {

    /**
     * Prepended to the device id so ids of different products cannot collide.
     */
    val devicePrefix: String

    /**
     * The API base URL. Overridable, which is why it's a `val` rather than a constant.
     */
    val baseUrl: String get() = "https://app.example/sys/api/v1/"
}
