package com.obtalio.children.di

import android.content.Context
import androidx.room.Room
import com.obtalio.children.BuildConfig
import com.obtalio.children.ServerSetting
import com.obtalio.children.data.ChildrenDatabase
import com.obtalio.children.network.ChildrenApi
import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.network.ApiProduct
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

/** The children app's own bindings: its API, its database and what the shared layers ask for. */
@Module
@InstallIn(SingletonComponent::class)
object ChildrenBindingsModule {

    /**
     * The children product: its check-in route is `children/checkin`, and Retrofit needs the API
     * base with a trailing slash.
     */
    @Provides @Singleton
    fun provideApiProduct(): ApiProduct = object : ApiProduct {
        override val devicePrefix: String = "children/"
        override val baseUrl: String = ServerSetting.url(BuildConfig.API_BASE).trimEnd('/') + "/"
    }

    @Provides @Singleton
    fun provideChildrenApi(retrofit: Retrofit): ChildrenApi = retrofit.create(ChildrenApi::class.java)

    @Provides @Singleton
    fun provideChildrenDatabase(@ApplicationContext context: Context): ChildrenDatabase =
        Room.databaseBuilder(context, ChildrenDatabase::class.java, DATABASE_NAME).build()

    /** The shared repositories read the children database through the core type. */
    @Provides @Singleton
    fun provideDatabase(database: ChildrenDatabase): ObtalioDatabase = database

    private const val DATABASE_NAME = "children.db"
}
