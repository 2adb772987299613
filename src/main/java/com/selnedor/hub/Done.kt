package com.selnedor.hub

/** One finished update in History: [time] is when it was recorded, in epoch milliseconds. */
data class Done(val pkg: String, val name: String, val from: String?, val to: String, val time: Long)
