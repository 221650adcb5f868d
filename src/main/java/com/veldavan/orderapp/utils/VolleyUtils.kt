/*
 * Wraps one shared Volley request queue and turns app-level calls into HTTP requests whose replies
 * reach an IHttpCallback as JSONObject values. getInstance must run first, because it creates the
 * queue and stores the context. Each endpoint helper builds a URL and passes it through
 * runGetCommunication or runPostCommunication to sendJsonResponse. sendJsonResponse uses a custom
 * request that drops any text before the first brace and parses the rest as JSON.
 * getStringResponse instead sends form fields and wraps the plain-text reply under the key
 * "result".
 */
package com.veldavan.orderapp.utils

import android.content.Context
import android.util.Log
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

class VolleyUtils {

    /**
     * Stays null until getInstance fills it, and every send reaches it through ?., so a missing
     * queue skips the send and only logs an error.
     */
    var mRequestQueue : RequestQueue? = null
    var mContext : Context? = null

    class JsonObjectRequestCustom(method: Int, url: String, jsonRequest: JSONObject?,
                                  listener: Response.Listener<JSONObject>,
                                  errorListener: Response.ErrorListener?)
        :JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

        /**
         * Decodes the body with the charset from the response headers, falling back to utf-8, then
         * trims the text ahead of the JSON and parses the remainder; failures come back as
         * ParseError instead of being thrown.
         */
        override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
            if(response?.data != null) {
                var jsonString = String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8")))

                val len = jsonString.length

                // Drop anything the server sends before the JSON body
                for(i in 0 until len step 1) {
                    if("{" == jsonString[i].toString()) {
                        jsonString = jsonString.slice(IntRange(i, jsonString.length-1))
                        break
                    }
                }

                try {
                    return Response.success(JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response))
                }
                catch (e: UnsupportedEncodingException) {
                    return Response.error(ParseError(e))
                }
                catch (je: JSONException) {
                    return Response.error(ParseError(je))
                }
            }
            // With no body bytes, the parent JsonObjectRequest parsing decides the result.
            return super.parseNetworkResponse(response)
        }
    }

    class StringRequestCustom(method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener?)
        : StringRequest(method, url, listener, errorListener) {

        /**
         * Volley reads these form fields through getParams when it builds the body; the map starts
         * empty, so a request sent without setParams carries no fields.
         */
        var mParams : MutableMap<String, String> = mutableMapOf()

        override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
            return super.parseNetworkResponse(response)
        }

        override fun getParams(): MutableMap<String, String> {
            return mParams
        }

        fun setParams(params : MutableMap<String, String>) {
            mParams = params
        }

    }

    companion object {
        /**
         * Holds the single shared instance, which is created lazily and never reset.
         */
        var mSelf : VolleyUtils? = null
        val TAG = "ConnectUtils"
        /**
         * Only the first call's context is stored and used to build the queue; any context passed
         * later is ignored.
         */
        fun getInstance(context: Context) : VolleyUtils {
            if(mSelf == null) {
                mSelf = VolleyUtils()
                mSelf!!.mRequestQueue = Volley.newRequestQueue(context)
                mSelf!!.mContext = context
                Log.d(TAG, "https://appnotice.example/")
            }
            return mSelf!!
        }
    }

    fun sendJsonResponse(url : String, type: Int, params: JSONObject?, callback : IHttpCallback) {
        val listener = Response.Listener<JSONObject> { response ->
            callback.onSuccess(response)
        }
        // A failure reaches the callback twice, first through onError and then as onSuccess with
        // null, so every implementation must accept a null result.
        val errorListener = Response.ErrorListener { error ->
            callback.onError(error)
            callback.onSuccess(null)
            Log.e(TAG, error.toString())
        }

        val request = JsonObjectRequestCustom(
            type,
            url,
            params, listener, errorListener
        )
        // add returns the request it was given, so null here can only mean mRequestQueue was never
        // set.
        var result : Request<JSONObject>? = mRequestQueue?.add<JSONObject>(request)

        if(result == null) {
            Log.e(TAG, "The parameter of queue is null")
        }
    }

    fun getStringResponse(url : String, type: Int, params: JSONObject?, callback : IHttpCallback) {
        val listener = Response.Listener<String> { response ->
            val resultJSONOb = JSONObject()
            resultJSONOb.put("result", response)
            callback.onSuccess(resultJSONOb)
        }
        // The error listener is null, so failures from this method never reach the callback.
        var request = StringRequestCustom(
            type,
            url,
            listener, null)

        val formParams : MutableMap<String, String> = mutableMapOf()
        // params must be non-null; a null value makes the !! throw before anything is queued.
        val paramsKeys = params?.keys()!!
        while (paramsKeys.hasNext()) {
            val key = paramsKeys.next()
            val value = params.getString(key)
            // Each value is read with getString and stored under its own key, so the form fields
            // mirror the JSON object one for one.
            formParams[key] = value
        }
        request.setParams(formParams)

        var result : Request<String>? = mRequestQueue?.add<String>(request)
        if(result == null) {
            Log.e(TAG, "The parameter of queue is null")
        }
    }

    private fun runGetCommunication(url : String, callback: IHttpCallback) {
        sendJsonResponse(url, Request.Method.GET, null, callback)
    }

    private fun runPostCommunication(url : String, params: JSONObject?, callback: IHttpCallback) {
        sendJsonResponse(url, Request.Method.POST, params, callback)
    }

    fun getRegData(token: String, callback: IHttpCallback) {
        // The token is put into the query without URL encoding, so callers must pass a value that
        // is already valid inside a query string.
        runGetCommunication("https://appnotice.example/api-take-number.php?token=${token}", callback);
    }

    fun getNumberData(lang: String, callback: IHttpCallback) {
        runGetCommunication("https://appnotice.example/api-get-store-number.php?cat_id=${lang}", callback);
    }

    fun cancelRegData(token: String, callback: IHttpCallback) {
        runGetCommunication("https://appnotice.example/api-delete-number.php?token=${token}", callback);
    }

    fun getHistoryData(token: String, callback: IHttpCallback) {
        runGetCommunication("https://appnotice.example/api-get-history.php?token=${token}", callback);
    }

    fun getMenuData(cid: String?, callback: IHttpCallback) {
        // A null cid drops the query string entirely instead of sending an empty cat_id.
        val param = if(cid == null) "" else "?cat_id=${cid}"
        runGetCommunication("https://appnotice.example/api-get-menu.php${param}", callback);
    }

    fun getKioskMenuData(storeId: String?, kid: String?, kai : String, callback: IHttpCallback) {
        val domain = "https://appnotice.example/api-get-kiosk-menu.php"
        // Each optional part adds its own trailing &, so kiosk_ai always comes last. For example,
        // storeId 5, kid null and kai x give the base path plus ?store_no=5&kiosk_ai=x; if both
        // are null, the result is ?kiosk_ai=x.
        val domain_storeId = "${domain}?${if(storeId == null)"" else "store_no=${storeId}&"}"
        val domain_kioskCid = domain_storeId + if(kid == null) "" else "kiosk_cid=${kid}&"
        runGetCommunication("${domain_kioskCid}kiosk_ai=${kai}", callback)
    }

    fun getStoreData(lang: String?, callback: IHttpCallback) {
        val param = if(lang == null) "" else "?cat_id=${lang}"
        runGetCommunication("https://appnotice.example/api.php${param}", callback);
    }

    /**
     * urlParams is appended after ? exactly as given, so it must already be a formatted query such
     * as a=1&b=2.
     */
    fun registerCode(urlParams: String, callback: IHttpCallback) {
        runGetCommunication("https://appnotice.example/api-register-code.php?${urlParams}", callback);
    }

    fun verifyCode(urlParams: String, callback: IHttpCallback) {
        runGetCommunication("https://appnotice.example/api-get-verify-code.php?${urlParams}", callback);
    }

    fun getNewsVersion(callback: IHttpCallback) {
        runGetCommunication("https://appnotice.example/api-get-news-version.php",
            callback);
    }

    fun readNotification(token: String, code: String, callback: IHttpCallback) {
        runGetCommunication(
            "https://appnotice.example/" +
            "api-set-read-push.php" +
            "?token=${token}&code=${code}",
            callback);
    }

    /**
     * Sends the three values by POST as a JSON body, using the AllConfig constants as the keys.
     */
    fun getOnlineOrderCode(storeId: String, number: String, code: String, callback: IHttpCallback) {
        val params = JSONObject()
        params.put(AllConfig.PARAM_STORE_ID, storeId)
        params.put(AllConfig.PARAM_QUEUE_NUM, number)
        params.put(AllConfig.PARAM_QUEUE_CODE, code)
        runPostCommunication(
            "https://onlineorder.example/API/Verify/GetQRCodeVerifyCode",
            params, callback)
    }

    /**
     * Every request reports back through this interface. onSuccess receives parsed JSON, the
     * "result" wrapper for string requests, or null right after onError.
     */
    interface IHttpCallback {
        fun onError(error: VolleyError)
        fun onSuccess(result: JSONObject?)
    }
}
