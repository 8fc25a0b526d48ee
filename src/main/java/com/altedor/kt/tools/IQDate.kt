/*
 * Binds DateHelper to an EN/IQ Locale and the "GMT+3" string.
 */
package com.altedor.kt.tools

import java.util.Locale

class IQDate: DateHelper(Locale("EN", "IQ"), "GMT+3")
