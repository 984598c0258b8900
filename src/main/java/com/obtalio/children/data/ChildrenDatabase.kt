package com.obtalio.children.data

import com.obtalio.core.data.ObtalioDatabase

/**
 * The children app's database: the shared engine tables of [ObtalioDatabase] plus the child's
 * policy mirror and dashboard cache. Room's generated [ChildrenDatabase_Impl] builds it.
 */
abstract class ChildrenDatabase : ObtalioDatabase() {
    abstract fun childPolicyDao(): ChildPolicyDao
    abstract fun childCacheDao(): ChildCacheDao
}
