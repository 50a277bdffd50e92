/*
 * Declares an empty data class with no fields or methods.
 */
package com.brinolia.nuta.dataclass;

public class Item {
}
