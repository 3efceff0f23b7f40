/* Stand-in for SQLDelight's Android driver (app.cash.sqldelight.driver.android.AndroidSqliteDriver): a plain local SqlDriver
   over android.database.sqlite, creating/migrating the schema through SQLiteOpenHelper; written from this app's calls. */
package app.cash.sqldelight.driver.android

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteProgram
import app.cash.sqldelight.Query
import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import app.cash.sqldelight.db.SqlSchema

class AndroidSqliteDriver private constructor(
    private val openHelper: SQLiteOpenHelper?,
    private val openDatabase: SQLiteDatabase?,
) : SqlDriver {

    constructor(
        schema: SqlSchema<QueryResult.Value<Unit>>,
        context: Context,
        name: String? = null,
    ) : this(Callback(schema, context, name), null)

    private val database: SQLiteDatabase by lazy { openDatabase ?: openHelper!!.writableDatabase }
    private val transactions = ThreadLocal<Transacter.Transaction?>()
    private val listeners = linkedMapOf<String, MutableSet<Query.Listener>>()

    /**
     * identifier is unused and each call compiles its SQL afresh, whereas SQLDelight's driver
     * keeps compiled statements in a cache keyed by identifier.
     */
    override fun execute(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?,
    ): QueryResult<Long> {
        val bindings = Bindings(parameters).apply { binders?.invoke(this) }
        return database.compileStatement(sql).use { statement ->
            bindings.bindTo(statement)
            QueryResult.Value(statement.executeUpdateDelete().toLong())
        }
    }

    override fun <R> executeQuery(
        identifier: Int?,
        sql: String,
        mapper: (SqlCursor) -> QueryResult<R>,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?,
    ): QueryResult<R> {
        val bindings = Bindings(parameters).apply { binders?.invoke(this) }
        val factory = SQLiteDatabase.CursorFactory { _, masterQuery, editTable, query ->
            bindings.bindTo(query)
            SQLiteCursor(masterQuery, editTable, query)
        }
        return database.rawQueryWithFactory(factory, sql, null, "").use { cursor ->
            mapper(AndroidCursor(cursor))
        }
    }

    override fun newTransaction(): QueryResult<Transacter.Transaction> {
        val enclosing = transactions.get()
        val transaction = Transaction(enclosing)
        transactions.set(transaction)
        if (enclosing == null) {
            database.beginTransactionNonExclusive()
        }
        return QueryResult.Value(transaction)
    }

    override fun currentTransaction(): Transacter.Transaction? = transactions.get()

    override fun addListener(vararg queryKeys: String, listener: Query.Listener) {
        synchronized(listeners) {
            queryKeys.forEach { listeners.getOrPut(it) { linkedSetOf() }.add(listener) }
        }
    }

    override fun removeListener(vararg queryKeys: String, listener: Query.Listener) {
        synchronized(listeners) {
            queryKeys.forEach { listeners[it]?.remove(listener) }
        }
    }

    override fun notifyListeners(vararg queryKeys: String) {
        val toNotify = linkedSetOf<Query.Listener>()
        synchronized(listeners) {
            queryKeys.forEach { listeners[it]?.let(toNotify::addAll) }
        }
        toNotify.forEach { it.queryResultsChanged() }
    }

    override fun close() {
        if (openHelper != null) openHelper.close() else database.close()
    }

    private inner class Transaction(
        override val enclosingTransaction: Transacter.Transaction?,
    ) : Transacter.Transaction() {
        override fun endTransaction(successful: Boolean): QueryResult<Unit> {
            if (enclosingTransaction == null) {
                if (successful) database.setTransactionSuccessful()
                database.endTransaction()
            }
            transactions.set(enclosingTransaction)
            return QueryResult.Unit
        }
    }

    /** Creates the schema on a new file and migrates it when the file's version is older. */
    private class Callback(
        private val schema: SqlSchema<QueryResult.Value<Unit>>,
        context: Context,
        name: String?,
    ) : SQLiteOpenHelper(context, name, null, schema.version.toInt()) {
        override fun onCreate(db: SQLiteDatabase) {
            schema.create(AndroidSqliteDriver(null, db))
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            schema.migrate(AndroidSqliteDriver(null, db), oldVersion.toLong(), newVersion.toLong())
        }
    }

    /** Collects the bound values (0-based, as the generated code binds) and applies them to a statement or query. */
    private class Bindings(parameters: Int) : SqlPreparedStatement {
        private val values = arrayOfNulls<Any>(parameters)

        override fun bindBytes(index: Int, bytes: ByteArray?) { values[index] = bytes }
        override fun bindLong(index: Int, long: Long?) { values[index] = long }
        override fun bindDouble(index: Int, double: Double?) { values[index] = double }
        override fun bindString(index: Int, string: String?) { values[index] = string }
        override fun bindBoolean(index: Int, boolean: Boolean?) {
            values[index] = boolean?.let { if (it) 1L else 0L }
        }

        fun bindTo(program: SQLiteProgram) {
            values.forEachIndexed { i, value ->
                when (value) {
                    null -> program.bindNull(i + 1)
                    is Long -> program.bindLong(i + 1, value)
                    is Double -> program.bindDouble(i + 1, value)
                    is String -> program.bindString(i + 1, value)
                    is ByteArray -> program.bindBlob(i + 1, value)
                }
            }
        }
    }

    private class AndroidCursor(private val cursor: Cursor) : SqlCursor {
        override fun next(): QueryResult<Boolean> = QueryResult.Value(cursor.moveToNext())
        override fun getString(index: Int): String? = if (cursor.isNull(index)) null else cursor.getString(index)
        override fun getLong(index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)
        override fun getBytes(index: Int): ByteArray? = if (cursor.isNull(index)) null else cursor.getBlob(index)
        override fun getDouble(index: Int): Double? = if (cursor.isNull(index)) null else cursor.getDouble(index)
        override fun getBoolean(index: Int): Boolean? = if (cursor.isNull(index)) null else cursor.getLong(index) == 1L
    }
}
