/*
 * Reads the Route from the arg_base_route extra, parsing it again on every access and giving null
 * when the extra is absent, and swaps fragments in the content container.
 */
package com.ralreza.prototype.ui.base

import android.app.Activity
import android.app.Fragment
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : Activity() {
    val route get() = intent.getByteArrayExtra("arg_base_route")?.let(RouteProto.Route::parseFrom)

    fun replaceFragment(fragment: Fragment) = fragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()

    fun addFragment(fragment: Fragment) = fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
}
