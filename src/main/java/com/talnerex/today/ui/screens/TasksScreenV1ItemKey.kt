package com.talnerex.today.ui.screens

// Maps an item index to the key of that item
class `TasksScreen_v1Kt$TasksScreenV1$5$invoke$lambda$29$lambda$28$$inlined$items$default$2`(
    private val `$key`: Function1<Any, Any>,
    private val `$items`: List<Any>
) : Function1<Int, Any> {
    /**
     * Key of the item at index, as computed by `$key`.
     */
    override operator fun invoke(index: Int): Any = `$key`(`$items`.get(index))
}
