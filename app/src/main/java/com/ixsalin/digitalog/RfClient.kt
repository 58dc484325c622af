package com.ixsalin.digitalog

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RfClient {

    companion object {
        /**
         * Every call builds a new OkHttp client and Retrofit instance.
         */
        fun create(): EndPoints {
            val interceptor = HttpLoggingInterceptor()
            // BODY logs full request and response bodies.
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            val retro = Retrofit.Builder()
            val client=OkHttpClient.Builder()
            // Limits the whole call, from connect to body read, to 30 seconds.
            client.callTimeout(30,TimeUnit.SECONDS)
            client.addInterceptor(interceptor)
            retro.addConverterFactory(GsonConverterFactory.create())
            retro.baseUrl(BASE_URL)
            retro.client(client.build())
            val instance=retro.build()
            return instance.create(EndPoints::class.java)
        }


    }

}
/**
 * The system property digitalog.base_url points the app at another backend (the stand-in of
 * stubs/backend on this machine); without it the address below is used.
 */
val BASE_URL=System.getProperty("digitalog.base_url", "https://backend.example/app/")
