/*
 * Declares an empty class that extends nothing and has no members.
 */
package com.brinolia.nuta.feature.history

class HistoryRecieptFragment  {
}
