/*
 * Holds no state; each call maps a status through MainActivity.heroStatus and returns its result.
 */
package com.selnedor.hub

internal class HeroStatusFunction : (AppStatus) -> Any? {
    override fun invoke(status: AppStatus): Any? {
        return MainActivity.heroStatus(status)
    }
}
