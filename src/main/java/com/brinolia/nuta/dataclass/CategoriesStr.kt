/*
 * A list of UserCategoryDTO entries whose overrides only delegate to ArrayList, so its lookups,
 * removals and size work exactly as in a plain ArrayList, matching elements by their equals.
 */
package com.brinolia.nuta.dataclass

class CategoriesStr:ArrayList<UserCategoryDTO>() {
    override fun contains(element: UserCategoryDTO): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: UserCategoryDTO): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: UserCategoryDTO): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: UserCategoryDTO): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): UserCategoryDTO {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size
}
