/*
 * Downloads raw image bytes from any URL. A single OkHttp client and Retrofit instance are built
 * once per service instance. downloadImage then calls the ImageApi endpoint on the IO dispatcher
 * and returns the body as a byte array, or null if anything fails.
 */
package com.evtavio.sdk.data.network

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

internal class ImageDownloadService {
    private val okHttpClient: OkHttpClient
    private val retrofit: Retrofit

    init {
        // Seven seconds applies to both connecting and reading.
        val timeout = 7L

        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .build()

        retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("https://example.com/")
            .build()
    }

    /**
     * This is declared after the init block so that retrofit is already assigned, because Kotlin
     * runs initializers in declaration order.
     */
    private val imageApi = retrofit.create(ImageApi::class.java)


    suspend fun downloadImage(imageUrl: String): ByteArray? {
        return withContext(Dispatchers.IO) {
            try {
                val imageBody = imageApi.downloadImage(imageUrl)
                val bytes = imageBody.bytes() // Obtemos os bytes da imagem
                bytes
            } catch (e: Exception) {
                null // Tratar erro
            }
        }
    }

    interface ImageApi {
        @GET
        suspend fun downloadImage(@Url imageUrl: String): ResponseBody
    }
}
