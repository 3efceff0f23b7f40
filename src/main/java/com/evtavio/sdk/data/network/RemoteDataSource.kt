/*
 * Builds Retrofit API implementations. Each buildApi call creates a fresh OkHttp client through
 * getRetrofitClient, whose interceptor adds a JSON Accept header and an optional User-Agent to
 * every request. That client is then combined with a snake-case Gson converter and the normalized
 * base URL.
 */
package com.evtavio.sdk.data.network

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class RemoteDataSource(private val baseUrl: String?) {
    private fun getRetrofitClient(timeout: Long, userAgent: String): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
        // OkHttp requests are immutable, so headers are added through a rebuilt copy. An empty
        // userAgent leaves OkHttp's default User-Agent in place.
        builder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val newRequest = chain.request().newBuilder()
                newRequest.addHeader("Accept", "application/json")
                if (userAgent.isNotEmpty()) {
                    newRequest.addHeader("User-Agent", userAgent)
                }
                return chain.proceed(newRequest.build())
            }
        })
        return builder.build()
    }

    fun <Api> buildApi(
        api: Class<Api>,
        timeout: Long,
        userAgent: String): Api {
        val okHttpClient = getRetrofitClient(timeout, userAgent)
        // The snake-case policy maps a Kotlin field such as adUnitId to the JSON key ad_unit_id in
        // both directions.
        val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()

        val retrofit = if (baseUrl != null){
            // Retrofit rejects a base URL whose path lacks a trailing slash, so host/v1 becomes
            // host/v1/ while host/v1/ is kept unchanged.
            val urlToUse = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

            Retrofit.Builder()
                .baseUrl(urlToUse)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        } else {
            Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }

        return retrofit.create(api)
    }
}
