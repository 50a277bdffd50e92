package com.brinolia.nuta.model.JsonModel

/**
 * Base of the JSON responses that extend it (RegisterNewJson); it declares nothing of its own,
 * each response declares its payload.
 */
open class ResponseJson
