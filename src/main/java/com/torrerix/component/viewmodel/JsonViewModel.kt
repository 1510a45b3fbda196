/*
 * Fetches one page of a list from the data server, parses it into objects of the given class and
 * posts it to the LiveData passed in. The blocking call runs on the IO dispatcher, and network or
 * parse errors propagate to the calling coroutine.
 */
package com.torrerix.component.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrerix.component.R
import com.torrerix.component.data.JourneyWestQuestionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class JsonViewModel : ViewModel() {
    val journeyWestQueLiveData = MutableLiveData<List<JourneyWestQuestionData>>()

    suspend fun <T> requestSplitData(key: String, page: Int, size: Int, clazz: Class<T>, liveData: MutableLiveData<List<T>>) {
        // For example, key "west", page 1 and size 10 give <base>/split?key=west&page=1&size=10.
        val url = Utils.getApp().getString(R.string.west_data_server).toHttpUrl().newBuilder()
            .addPathSegment("split")
            .addQueryParameter("key", key)
            .addQueryParameter("page", page.toString())
            .addQueryParameter("size", size.toString())
            .build()
        val list = withContext(Dispatchers.IO) {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                // The element class is passed in because the erased T gives Gson no element type.
                Gson().fromJson<List<T>>(it.body!!.charStream(), TypeToken.getParameterized(List::class.java, clazz).type)
            }
        }
        liveData.postValue(list)
    }
}
