/*
 * Declares an empty class whose type alone is its whole content.
 */
package com.brinolia.nuta.model.EventModel

class EventSettingPrinter
