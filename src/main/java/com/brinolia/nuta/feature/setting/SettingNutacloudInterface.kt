/*
 * Declares the view contract that receives outlet data as a JSONObject.
 */
package com.brinolia.nuta.feature.setting

import com.brinolia.nuta.base.BaseInterface
import org.json.JSONException
import org.json.JSONObject

interface SettingNutacloudInterface : BaseInterface
{

    @Throws(JSONException::class)
    fun setData(jsonObject: JSONObject)
}
