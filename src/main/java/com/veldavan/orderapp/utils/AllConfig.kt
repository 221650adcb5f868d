/*
 * Holds the JSON keys and status codes read by CommonReceiver, where errCode 200 starts an order
 * and 420 shows a finished one.
 */
package com.veldavan.orderapp.utils

class AllConfig{
    companion object {
        val RESULT_KEY_RESPONSE = "response"
        val RESULT_KEY_ERRCODE = "errCode"
        val RESULT_KEY_ORDER_CODE = "orderCode"

        val PARAM_STORE_ID = "storeID"
        val PARAM_QUEUE_NUM = "queueNumber"
        val PARAM_QUEUE_CODE = "queueCode"

        val ONLINE_ORDER_START = 200
        val ONLINE_ORDER_DONE = 420
        val ONLINE_ORDER_CLOSE = 4520
    }
}
