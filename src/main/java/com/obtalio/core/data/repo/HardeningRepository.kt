package com.obtalio.core.data.repo

import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.dao.HardeningDao
import com.obtalio.core.data.db.entity.HardeningEntity

import kotlinx.coroutines.flow.Flow

/**
 * Single-row hardening state (row id 1). See [HardeningEntity].
 */
class HardeningRepository(private val db: ObtalioDatabase) {

    /**
     * Every read and write uses row id 1. Because mirror forces id to 1, a caller's entity can
     * never create a second row.
     */
    private val hardening: HardeningDao = db.hardeningDao()

    fun observe(): Flow<HardeningEntity?> = hardening.observe(1)

    /** The stored row, or an entity with default values if nothing has been written yet. */
    suspend fun currentOrDefault(): HardeningEntity = hardening.current(1) ?: HardeningEntity()

    /** Persist the given state as row 1. */
    suspend fun mirror(entity: HardeningEntity) = hardening.upsert(entity.copy(id = 1))
}
