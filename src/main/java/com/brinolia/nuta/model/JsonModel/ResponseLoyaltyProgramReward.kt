/*
 * Wraps a response whose only field, data, holds a list of DataPrd entries.
 */
package com.brinolia.nuta.model.JsonModel

data class ResponseLoyaltyProgramReward(
    val data: List<DataPrd>
)
