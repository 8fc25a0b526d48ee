package com.altedor.totalizer

/**
 * Product types and draft types use distinct values; the two extras are intent keys.
 */
const val PRODUCT_TYPE_STANDARD = 1
const val PRODUCT_TYPE_CUSTOM = 2
const val DRAFT_NEW_TYPE = 3
const val DRAFT_EDIT_TYPE = 4
const val DRAFT_TYPE_EXTRA = "com.totalizer.DRAFT_TYPE"
const val DRAFT_INDEX_EXTRA = "com.totalizer.INDEX"
