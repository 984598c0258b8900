package com.obtalio.core.engine.report

/**
 * How queued events are split into batches.
 *
 * Diagnostics go into their own batch, after the other events; empty batches are dropped.
 */
object EventBatches {
    /**
     * partition keeps the order within each batch. A list of only diagnostics yields a single
     * batch.
     */
    fun <T> split(rows: List<T>, typeOf: (T) -> String): List<List<T>> {
        val (secondary, primary) = rows.partition { typeOf(it) in DeviceEventType.DIAGNOSTICS }
        return listOf(primary, secondary).filter { it.isNotEmpty() }
    }
}
