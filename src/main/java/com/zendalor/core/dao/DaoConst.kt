/*
 * Shared names for the database file and the records table.
 */
package com.zendalor.core.dao

interface DaoConst {
    companion object {
        const val DB_NAME = "imagekit"
        const val TABLE_NAME_RECORDS = "records"
    }
}
