package com.talnerex.today.ui.screens

// Default content type lambda of items(): always null
class TasksScreenV1NullContentType : Function1<Any?, Void?> {
    /**
     * Every item gets null, so all items share one content type.
     */
    override operator fun invoke(it: Any?): Void? = null

    companion object {
        /**
         * Holds no state, so one shared instance serves every list.
         */
        @JvmField
        val INSTANCE = TasksScreenV1NullContentType()
    }
}
