package com.talretix.lexue.lessen.intro

/**
 * Data object for a single item displayed in the catalogue list
 */
class CatalogueItem(val group: Any?, val isHeader: Boolean, val item: Any, var position: Int, val childIndex: Int) {
    /**
     * Only filterVisibleItems sets these, and only on headers it keeps: selected says the group is
     * open, expanded that it can be opened and closed.
     */
    var selected = false
    var expanded = false

}
