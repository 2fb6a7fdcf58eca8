package com.rennovan.touch.like.iphone.data.network

import com.rennovan.touch.like.iphone.utils.AppConstant
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's Retrofit service on AppConstant.BASE_URL. It declares no endpoint, since nothing calls
 * one yet.
 */
interface RequestInterface {

    companion object {

        fun create(): RequestInterface = Retrofit.Builder()
            .baseUrl(AppConstant.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RequestInterface::class.java)
    }
}
