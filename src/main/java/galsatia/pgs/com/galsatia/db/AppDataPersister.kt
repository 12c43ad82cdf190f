/*
 * Maps Joda DateTime fields to a LONG column for ORMLite. Writing stores the instant's epoch
 * milliseconds, and reading wraps the stored long in a new DateTime in the default zone. Only the
 * instant survives a round trip, not the original zone.
 */
package galsatia.pgs.com.galsatia.db

import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.field.types.BaseDataType
import com.j256.ormlite.support.DatabaseResults
import org.joda.time.DateTime

/**
 * Lets ORMLite store Joda DateTime fields, as epoch milliseconds in a LONG column (registered in
 * GalsatiaApplication.onCreate with DataPersisterManager.registerDataPersisters).
 */
class AppDataPersister : BaseDataType(SqlType.LONG, arrayOf<Class<*>>(DateTime::class.java)) {

    /**
     * A column default must be written as a plain number of milliseconds, such as "0"; any other
     * text makes toLong throw.
     */
    override fun parseDefaultString(fieldType: FieldType?, defaultStr: String): Any = defaultStr.toLong()

    override fun resultToSqlArg(fieldType: FieldType?, results: DatabaseResults, columnPos: Int): Any =
            results.getLong(columnPos)

    /**
     * A null field is passed through, so its column stays NULL.
     */
    override fun javaToSqlArg(fieldType: FieldType?, javaObject: Any?): Any? = (javaObject as DateTime?)?.millis

    override fun sqlArgToJava(fieldType: FieldType?, sqlArg: Any?, columnPos: Int): Any? =
            (sqlArg as Long?)?.let { DateTime(it) }

    /**
     * The values are numbers, so they go into SQL unquoted.
     */
    override fun isEscapedValue(): Boolean = false

    override fun getPrimaryClass(): Class<*> = DateTime::class.java
}
