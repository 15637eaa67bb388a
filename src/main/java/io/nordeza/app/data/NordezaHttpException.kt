package io.nordeza.app.data

/** A non-success HTTP answer; not an IOException, so NordezaApi.get does not retry it. */
class NordezaHttpException(val code: Int, message: String) : Exception(message)
