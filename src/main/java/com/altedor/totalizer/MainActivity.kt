package com.altedor.totalizer

const val TOTALIZER_PRODUCTION_HOURS = ".totalizer.TOTALIZER_HR"

// intent keys
const val TOTALIZER_INDEX_EXTRA = ".totalizer.TOTALIZER_POS"


// activity request codes
const val DRAFT_ACTIVITY_REQUEST_CODE = 199
