/*
 * Int flag to Boolean: only exactly 1 gives true.
 */
package com.brinolia.nuta.extension

fun Int.toBoolean(): Boolean{
    return if(this == 1){
        true
    }else{
        false
    }
}
