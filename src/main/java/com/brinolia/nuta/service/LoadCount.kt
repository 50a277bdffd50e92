package com.brinolia.nuta.service

/**
 * The type of the worker's unused "data" field; the sync code fills nothing in it.
 */
class LoadCount
