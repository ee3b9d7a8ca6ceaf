/*
 * Assembles the Retrofit service for the backend and offers small view helpers for Java callers.
 * retrofitBuilder chains the steps: an OkHttp builder with 60-second connect, read and write
 * timeouts goes to buildRetrofit, which adds the auth header interceptor, builds the client and
 * sets the base URL from apiBaseUrl, and the Gson converter is added before the final build.
 * getRetrofitInstance creates ApiInterface from that result, so every call to it builds a new
 * client. createService lets callers finish their own builder with the same converter.
 */
@file:JvmName("AndroidExtensionsKt")

package app.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.network.AuthHeaderInterceptor
import com.google.android.material.snackbar.Snackbar
import com.taltarel.restapi.ApiInterface
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * View and Retrofit helpers called from Java.
 */

/** The backend's base URL: one setting, the system property "taltarel.api.url"; runs and tests point it at the stand-in. */
fun apiBaseUrl(): String = System.getProperty("taltarel.api.url", "https://api.example/api/v2/")

/** Adds the Gson converter to the builder, builds it and creates the service. */
fun <T> createService(builder: Retrofit.Builder, service: Class<T>): T =
    builder.addConverterFactory(GsonConverterFactory.create()).build().create(service)

fun newRetrofitBuilder(context: Context) = Retrofit.Builder()

/** Sets the client (with [AuthHeaderInterceptor]) and the base URL on the builder. */
fun buildRetrofit(context: Context, clientBuilder: OkHttpClient.Builder, builder: Retrofit.Builder, baseUrl: String): Retrofit.Builder =
    builder.client(clientBuilder.addInterceptor(AuthHeaderInterceptor(context)).build()).baseUrl(baseUrl)

/** A built Retrofit with 60-second timeouts, the auth headers and the Gson converter. */
fun retrofitBuilder(context: Context): Retrofit = buildRetrofit(context, OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
    .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS), Retrofit.Builder(), apiBaseUrl())
    .addConverterFactory(GsonConverterFactory.create()).build()

fun Context.getRetrofitInstance(): ApiInterface = retrofitBuilder(this).create(ApiInterface::class.java)

/** The trimmed text of the field. */
fun text(editText: EditText) = editText.text.toString().trim()

/**
 * The inflater comes from parent's context, but the view attaches to root, which may be null or
 * differ from parent.
 */
fun inflate(parent: ViewGroup, @LayoutRes layout: Int, root: ViewGroup?, attachToRoot: Boolean): View =
    LayoutInflater.from(parent.context).inflate(layout, root, attachToRoot)

/**
 * Throws if the recycler view has no adapter, and rebinds every item rather than only changed
 * ones.
 */
fun refreshAdapter(recyclerView: RecyclerView) = recyclerView.adapter!!.notifyDataSetChanged()

/**
 * Null when the snackbar's view has no descendant with that id.
 */
fun findInSnackbarView(snackbar: Snackbar, id: Int): View? = snackbar.view.findViewById(id)
