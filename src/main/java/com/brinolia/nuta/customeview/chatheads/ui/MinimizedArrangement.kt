package com.brinolia.nuta.customeview.chatheads.ui

/** The chat heads stacked in one corner. */
class MinimizedArrangement : ChatHeadArrangement()
