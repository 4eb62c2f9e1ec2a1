package com.zalrevex.umaaas.core.http

import java.io.InputStream
import java.net.http.HttpHeaders

/** A raw answer of the API; its body stays open until [close]. */
interface HttpResponse : AutoCloseable {

    fun statusCode(): Int

    fun headers(): HttpHeaders

    fun body(): InputStream

    override fun close()
}

/** A raw answer whose body [parse] reads as [T]. */
interface HttpResponseFor<T> : HttpResponse {

    fun parse(): T
}
