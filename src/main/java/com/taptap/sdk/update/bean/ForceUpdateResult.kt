/*
 * Holds a force-update response decoded with kotlinx.serialization, where any missing JSON field
 * falls back to its default, and can stamp the tracker's session id into its links.
 */
package com.taptap.sdk.update.bean

import com.taptap.sdk.update.internal.UpdateTracker
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ForceUpdateResult(
    @SerialName("latest_info")
    val forceUpdateInfo: ForceUpdateInfo = ForceUpdateInfo(),
    @SerialName("app_id")
    val appId: Int = 0,
    @SerialName("update_uri")
    var updateUri: String = "",
    @SerialName("update_url")
    var updateUrl: String = "",
    @SerialName("developer_name")
    val developerName: String = "",
    val links: List<UpdateFuncLink> = mutableListOf(),
    val download: UpdateDownloadInfo = UpdateDownloadInfo(),
    @SerialName("update_type")
    val updateType: Int = 0,
) {

    /**
     * Built once when the object is constructed, so later changes to the download info do not show
     * here.
     */
    val appInfo: String = "${developerName} 版本号: ${download.versionName}"

    /**
     * 更新 SessionId
     */
    fun updateSessionId() {
        // One id is read and reused so all three links carry the same session.
        val sid = UpdateTracker.getSessionId()
        // Matching ignores case and swaps every placeholder, so a second call finds none left.
        updateUrl = updateUrl.replace("{SID}", sid, true)
        updateUri = updateUri.replace("{SID}", sid, true)
        download.url = download.url.replace("{SID}", sid, true)
    }
}
