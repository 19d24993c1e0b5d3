/*
 * Groups shared constants: logo image address, phone number and page count.
 */
package com.nordeza.app.config

object YJJConfig {

    const val logo="https://cdn.example/16452795966833.png"

    const val PHONE="021-55501234"

    const val PAGE_COUNT=15

}
