package com.talretix.lexue.lessen.intro

/**
 * Data object for a single item displayed in the catalogue list
 */
class CatalogueItem(val group: Any?, val isHeader: Boolean, val item: Any, var position: Int, val childIndex: Int) {
    /**
     * Only filterVisibleItems sets this, and only on headers it keeps.
     */
    var selected = false
    var expanded = false
        private set

}
