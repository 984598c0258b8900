/*
 * Provides the app's single Json configuration, OkHttpClient and Retrofit; Retrofit sends requests
 * over that client and decodes with that Json, and the one RevokedTokenHandler built here is the
 * same instance installed as the client's last interceptor.
 */
package com.obtalio.core.network.di

import android.content.Context
import com.obtalio.core.data.TokenStore
import com.obtalio.core.data.prefs.ClockAnchorStore
import com.obtalio.core.data.prefs.TeardownStore
import com.obtalio.core.network.ApiProduct
import com.obtalio.core.network.interceptor.AppVersionInterceptor
import com.obtalio.core.network.interceptor.BearerInterceptor
import com.obtalio.core.network.interceptor.RevokedTokenHandler
import com.obtalio.core.network.interceptor.ServerClockInterceptor
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
object NetworkModule {

    @Provides
    @Singleton
    fun provideJson(): Json =
        Json {
            // Unknown server fields are skipped; with explicitNulls off, a missing nullable field
            // decodes as null and null properties are omitted when encoding; with coercion off, an
            // explicit null for a non-null field fails decoding instead of taking its default.
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
            coerceInputValues = false
        }

    @Provides
    @Singleton
    fun provideRevokedTokenHandler(
        teardown: TeardownStore,
        product: ApiProduct,
    ): RevokedTokenHandler =
        RevokedTokenHandler(teardown, product)

    @Provides
    @Singleton
    fun provideOkHttpClient(
        @ApplicationContext context: Context,
        tokens: TokenStore,
        anchors: ClockAnchorStore,
        revokedTokenHandler: RevokedTokenHandler,
    ): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(BearerInterceptor(tokens))
            .addInterceptor(AppVersionInterceptor(context))
            .addInterceptor(ServerClockInterceptor(context, anchors))
            .addInterceptor(revokedTokenHandler)
            .retryOnConnectionFailure(true)
            .build()

    @Provides
    @Singleton
    fun provideRetrofit(
        client: OkHttpClient,
        json: Json,
        product: ApiProduct,
    ): Retrofit = Retrofit.Builder()
        // The host is taken from the injected ApiProduct.
        .baseUrl(product.baseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
}
