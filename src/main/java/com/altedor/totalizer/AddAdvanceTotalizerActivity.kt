package com.altedor.totalizer

//region Product Quantity Validation Option: Error Code
const val PRODUCT_FINAL_SMALL = -15
/**
 * Negative values are validation error codes; PRODUCT_VALID_VALUES marks a passing check.
 */
const val PRODUCT_MORE_THAN_MAX = -16
const val PRODUCT_MORE_THAN_DIFF = -18
// valid values
const val PRODUCT_VALID_VALUES = 16
//endregion
