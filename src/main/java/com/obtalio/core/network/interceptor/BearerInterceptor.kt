package com.obtalio.core.network.interceptor

import com.obtalio.core.data.TokenStore
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/** Stamps every request with the current bearer token. */
class BearerInterceptor(private val tokens: TokenStore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Blocks the calling OkHttp thread until the store answers, because intercept is
        // synchronous and cannot suspend.
        val token = runBlocking { tokens.currentToken() }
        // Without a token the request goes out unchanged.
        val request =
            if (token.isNullOrBlank()) {
                chain.request()
            } else {
                chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            }
        return chain.proceed(request)
    }
}
