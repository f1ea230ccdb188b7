package com.talnerex.today.ui.screens

// Default content type lambda of items(): always null
class `TasksScreen_v1Kt$TasksScreenV1$5$invoke$lambda$29$lambda$28$$inlined$items$default$1` : Function1<Any?, Void?> {
    /**
     * Every item gets null, so all items share one content type.
     */
    override operator fun invoke(it: Any?): Void? = null

    companion object {
        /**
         * Holds no state, so one shared instance serves every list.
         */
        @JvmField
        val INSTANCE = `TasksScreen_v1Kt$TasksScreenV1$5$invoke$lambda$29$lambda$28$$inlined$items$default$1`()
    }
}
