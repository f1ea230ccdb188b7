package com.talnerex.today.data

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray

/**
 * Task categories: the fixed defaults, then the user's own ones kept in SharedPreferences in the
 * order they were added. Names are compared without regard to case.
 */
@Singleton
class CategoryManager @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences("today_categories", Context.MODE_PRIVATE)

    fun isDefault(name: String): Boolean = DEFAULTS.any { it.equals(name.trim(), ignoreCase = true) }

    fun getAllCategories(): List<String> = DEFAULTS + customCategories()

    /** False when the trimmed name is empty or already there. */
    fun addCategory(name: String): Boolean {
        val clean = name.trim()
        if (clean.isEmpty() || exists(clean)) return false
        save(customCategories() + clean)
        return true
    }

    /** Only a custom category can be renamed, and not onto a name that is already there. */
    fun renameCategory(oldName: String, newName: String): Boolean {
        val clean = newName.trim()
        val custom = customCategories()
        if (isDefault(oldName) || oldName !in custom || clean.isEmpty()) return false
        if (!clean.equals(oldName, ignoreCase = true) && exists(clean)) return false
        save(custom.map { if (it == oldName) clean else it })
        return true
    }

    /** Defaults can't be deleted. */
    fun deleteCategory(name: String): Boolean {
        val custom = customCategories()
        if (isDefault(name) || name !in custom) return false
        save(custom - name)
        return true
    }

    private fun exists(name: String) = getAllCategories().any { it.equals(name, ignoreCase = true) }

    private fun customCategories(): List<String> {
        val array = JSONArray(prefs.getString(KEY_CUSTOM, "[]"))
        return List(array.length()) { array.getString(it) }
    }

    private fun save(categories: List<String>) {
        prefs.edit().putString(KEY_CUSTOM, JSONArray(categories).toString()).apply()
    }

    companion object {
        val DEFAULTS = listOf("Todo", "Idea", "To Share")
        private const val KEY_CUSTOM = "custom_categories"
    }
}
