/*
 * Builds a User from registration JSON through the table importer and casts the result.
 */
package ru.dalretra.android.data.repository

import com.google.common.base.Throwables
import org.json.JSONObject
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.User

/**
 * Parses JSON into a User table object, rethrowing failures as unchecked exceptions
 */
object DalreTraAPIRegisterChildUserClosure : (JSONObject) -> User {
    override fun invoke(json: JSONObject): User {
        return parseUser(json)
    }

    private fun parseUser(json: JSONObject): User {
        return try {
            ObjectTable.importFromJson(User::class.java, json) as User
        } catch (e: Exception) {
            // Guava's propagate always throws: runtime exceptions and errors pass through
            // unchanged, and checked exceptions are wrapped in RuntimeException.
            throw Throwables.propagate(e)
        }
    }
}
