package com.veldavan.orderapp.utils

import java.util.Locale

object LangUtils {

    /**
     * The app's language number from the device language: "1" Chinese, "2" Japanese, "4" Korean,
     * "3" (English) for any other.
     */
    fun getLangNumber(): String {
        return when (Locale.getDefault().language) {
            "zh" -> "1"
            "ja" -> "2"
            "ko" -> "4"
            else -> "3"
        }
    }
}
