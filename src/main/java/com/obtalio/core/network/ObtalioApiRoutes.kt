package com.obtalio.core.network

/**
 * Route-level constants for the app's API host.
 */
internal object ObtalioApiRoutes {

    /**
     * The backend base URL.
     */
    const val BASE_URL: String = "https://api.example/sys/api/v1/"

    /**
     * Connect timeout, in seconds.
     */
    const val CONNECT_TIMEOUT_SECONDS: Long = 10

    /**
     * Read timeout, in seconds.
     */
    const val READ_TIMEOUT_SECONDS: Long = 10

    /**
     * Write timeout, in seconds.
     */
    const val WRITE_TIMEOUT_SECONDS: Long = 10

    /**
     * Certificate-pinning flag; currently off.
     */
    const val USES_CERTIFICATE_PINNING: Boolean = false
}
