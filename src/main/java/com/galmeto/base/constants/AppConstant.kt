/*
 * Nested constant holder for two fragment key strings, both reassignable var.
 */
package com.galmeto.base.constants

object AppConstant {

    object Fragment {

        var FragmentType = "fragment_type"
        var FragmentData = "fragment_data"
    }
}
