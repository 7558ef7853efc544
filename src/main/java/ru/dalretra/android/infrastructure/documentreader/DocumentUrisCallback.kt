package ru.dalretra.android.infrastructure.documentreader

import android.net.Uri

interface DocumentUrisCallback {
    fun onUrisSelected(uris: Array<Uri>)
}
