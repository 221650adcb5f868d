/*
 * Listens for the app-local ACTION_ONLINE_ORDER broadcast and opens an online-order web page in
 * the browser. On each broadcast it reads the stored TakeNumberInfo. With one, VolleyUtils asks
 * the server for that order's status and orderCodeCallback picks the start or detail page; without
 * one, the start page opens at once. onReceive saves its context in mContext, which
 * startOnlineOrder and openWeb read later, so those steps rely on a broadcast having arrived
 * first.
 */
package com.veldavan.orderapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.volley.VolleyError
import com.veldavan.orderapp.TinyDB
import com.veldavan.orderapp.`object`.TakeNumberInfo
import com.veldavan.orderapp.utils.AllConfig
import com.veldavan.orderapp.utils.LocalBroadcast.Companion.ACTION_ONLINE_ORDER
import com.veldavan.orderapp.utils.VolleyUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * Registration with LocalBroadcastManager happens in the constructor, so creating an instance is
 * enough to start receiving, and only intents sent through that manager, such as
 * LocalBroadcast.send, reach it.
 */
class CommonReceiver (context: Context): BroadcastReceiver() {
    val TAG = CommonReceiver::class.java.simpleName
    var mContext: Context? = null

    init {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_ONLINE_ORDER)
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        mContext = context

        val action = intent?.action
        when (action) {
            ACTION_ONLINE_ORDER -> {
                // With a stored ticket the order server says whether its order is open or done
                val info = try {
                    TinyDB(mContext).getObject("REG_CODE_OBJ", TakeNumberInfo::class.java)
                } catch (e: NullPointerException) {
                    null
                }
                if (info != null) {
                    VolleyUtils.getInstance(context!!).getOnlineOrderCode(info.storeId, info.code, info.verifyCode, orderCodeCallback)
                } else {
                    startOnlineOrder()
                }
            }
        }
    }


    /**
     * errCode 200 opens the start page and 420 opens the detail page, e.g.
     * {"errCode":420,"response":{"orderCode":"A1"}} opens showOrderDetail?orderCode=A1. Other
     * codes do nothing, and the response object is read before the code is checked, so a reply
     * lacking it ends in the JSONException log.
     */
    val orderCodeCallback = object : VolleyUtils.IHttpCallback{
        override fun onSuccess(result: JSONObject?) {
            result ?: return
            Log.i(TAG, result.toString())

            try {
                if(result.has(AllConfig.RESULT_KEY_ERRCODE)){
                    val response = result.getJSONObject(AllConfig.RESULT_KEY_RESPONSE)
                    val errCode = result.getInt(AllConfig.RESULT_KEY_ERRCODE)

                    if(errCode == AllConfig.ONLINE_ORDER_START){
                        startOnlineOrder()
                    }
                    else if(errCode == AllConfig.ONLINE_ORDER_DONE){
                        val orderCode = response.getString(AllConfig.RESULT_KEY_ORDER_CODE)
                        startOrderFinish(orderCode)
                    }
                }
            }
            catch (e: JSONException){
                Log.e(TAG, e.toString())
            }
        }

        override fun onError(error: VolleyError) {
            // Network failures are only logged, and no page opens.
            Log.i(TAG, error.toString())
        }
    }

    private fun startOnlineOrder(){
        val tinyDB = TinyDB(mContext)
        // The stored urlParam is appended to the base address, followed by isApp=1.
        val params = StringBuilder("https://onlineorder.shop.example/")

        try {
            params.append(tinyDB.getObject("REG_CODE_OBJ", TakeNumberInfo::class.java).urlParam)
            params.append("&isApp=1")
        }
        catch (e: NullPointerException){
            // No stored TakeNumberInfo: open the page with a clear flag instead
            Log.e(TAG, "TakeNumberInfo is null")
            params.append("?isClear")
        }
        val url = params.toString()

        openWeb(url)
    }

    private fun startOrderFinish(orderCode: String) {
        val url = "https://onlineorder.shop.example/showOrderDetail?orderCode=$orderCode"
        openWeb(url)
    }

    private fun openWeb(url: String){
        Log.d("[CommonReceiver] url: ", url)

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The flag is needed because the broadcast context is not an activity; if mContext is
        // null, nothing starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext?.startActivity(intent)
    }

}
