/*
 * setItem stores one edit, one delete and one add item; setEvent then keeps the listener and
 * passes each item to it at once.
 */
package com.brinolia.nuta.injector

class EventModule<T : Any> {
    internal lateinit var itemEdit : T
    internal lateinit var itemDelete : T
    internal lateinit var itemAdd : T
    internal lateinit var event : OnEvent<*>

    fun setItem(itemEdit : T, itemDelete : T, itemAdd : T) : EventModule<*> {
        this.itemEdit = itemEdit
        this.itemDelete = itemDelete
        this.itemAdd = itemAdd
        return this
    }

    /**
     * setItem must run first, otherwise reading the lateinit items throws. The callbacks fire in
     * the order add, delete, edit.
     */
    fun setEvent(event: OnEvent<T>) {
        this.event = event
        event.onAdd(itemAdd)
        event.onDelete(itemDelete)
        event.onEdit(itemEdit)
    }

    interface OnEvent<T: Any> {
        fun onEdit(item : T)
        fun onDelete(item : T)
        fun onAdd(item : T)
    }
}
