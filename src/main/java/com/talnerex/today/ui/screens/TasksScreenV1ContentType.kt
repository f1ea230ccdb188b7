package com.talnerex.today.ui.screens

// Maps an item index to the content type of that item
class TasksScreenV1ContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Content type of the item at index, as computed by contentType.
     */
    override operator fun invoke(index: Int): Any? = contentType(items.get(index))
}
