package com.altedor.kt.tools

import android.content.Context

/**
 * A StorageSheet only this app can read.
 */
class PrivateStorageSheet(context: Context, name: String) : StorageSheet(context, name, Context.MODE_PRIVATE)
