/*
 * Declares ViewData, a class with no properties or methods.
 */
package com.altedor.kt.tools

class ViewData
