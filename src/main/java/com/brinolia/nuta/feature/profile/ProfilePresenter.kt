/*
 * Saves edits to a user record through the database adapter's user DAO and reports each save to
 * the attached view as an Indonesian message. A profile save stamps the version code first. An
 * image save records the local file path, marks the image unsynced and updates the row. It then
 * calls the user's image-link update with a freshly obtained user DAO.
 */
package com.brinolia.nuta.feature.profile

import android.content.Context

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.injector.Annotation.ActivityContext

import java.io.File

import javax.inject.Inject

class ProfilePresenter @Inject constructor(@ActivityContext val context: Context,val dbAdapter: DBAdapter) :
    BasePresenter<ProfilePresenter.Interface>() {

    interface Interface : BaseInterface {
        fun setFinish()
    }

    fun saveProfile(currentUser: User, versionCode: Int) {
        try {
            // Any exception from setting the version code is swallowed, so the update below still
            // runs.
            currentUser.EditedVersionCode = versionCode
        } catch (e: Exception) {
        }
        dbAdapter.daortUser.update(currentUser)
        mvpView?.setMessage("Penyimpanan Berhasil")
    }

    fun saveImageProfile(currentUser: User, imageFile: File? = null, versionCode: Int) {
        // A null imageFile makes this call do nothing: no update, no image-link call and no
        // message.
        imageFile?.let {
            currentUser.LocalPhotoPath = it.path.toString()
            currentUser.IsImageSync = false
            dbAdapter.daortUser.update(currentUser)
            currentUser.updateImageLinkUser(
                DBAdapter.getInstance(context).daortUser,
                true,
                currentUser.UserID,
                currentUser.RowVersion,
                context
            )
            mvpView?.setMessage("Gambar Disimpan")
        }
    }

}
