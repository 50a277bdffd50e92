/*
 * Manages the user-access screen: it creates, lists and deletes users, and loads and saves each
 * user's job permissions (pekerjaan) for a chosen access area (hak akses). The view calls these
 * methods. The presenter reads and writes users through the daortUser DAO and returns results or
 * errors through mvpView callbacks, and after most writes it calls InstanceWorker.startWorker. The
 * three lastStatus flags are set by loadRule and read by saveRule, so loadRule should run for the
 * same user before saveRule. getUsers and getHakAkses build their data on the calling thread at
 * call time, and observeOn only moves delivery to the main thread.
 */
package com.brinolia.nuta.feature.useraccess

import android.content.Context
import android.util.Log

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.RealidSequence
import com.brinolia.nuta.dataclass.RecycleBin
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventUserAccess
import com.brinolia.nuta.model.PekerjaanUser
import com.brinolia.nuta.service.InstanceWorker
import com.brinolia.nuta.utils.LoginHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class UserAccessPresenter @Inject constructor(
    @ActivityContext var context: Context,
    var dbAdapter: DBAdapter, var rxBus: RxBus
) : BasePresenter<UserAccessInterface>() {

    override fun attachView(baseInterface: UserAccessInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    /**
     * Checks that the name is free, builds a User of type BIASA marked SYN_CREATE, inserts it,
     * then notifies the view, starts the worker and reloads the list; any failure stops the flow
     * with an error on the view.
     */
    fun addUser(
        goposOptions: GoposOptions,
        nama: String,
        email: String,
        password: String,
        allowAbsen: Boolean,
        startWorkDate: String
    ) {
        val dao = DBAdapter.getInstance(context).daortUser
        val listUser = dao.queryBuilder()
        try {
            val TempUser = User()
            // The lookup receives the lowercased, trimmed name, so an input of " Budi" is checked
            // as "budi"; a non-empty result means the name is taken.
            val user: String = TempUser.isUserAlreadyExist(context, nama.toLowerCase().trim())
            Log.d(TAG, "addUser: $user")
            if (user != "") {
                mvpView?.setError("Username $nama sudah terdaftar. Silakan pakai Nama lain!")
                return
            }
        } catch (e: java.lang.Exception) {
            // Any exception from the existence check is reported as a special-character problem,
            // and no user is created.
            mvpView?.setError("Nama user tidak boleh menggunakan special characters!")
            return
        }

        val user = User(nama, password, User.BIASA, context)
        user.Email = email
        user.setDefaultValueForUserBiasa()
        user.SynMode = SynModeConstant.SYN_CREATE
        user.DeviceNo = goposOptions.DeviceNo
        user.AllowAbsensi = (if (allowAbsen) 1 else 0)
        user.StartWorkDate = startWorkDate
        // RealUserID comes from the sequence for table "User", column "RealUserID", before the
        // insert; deleteUser later writes this value to the recycle bin.
        user.RealUserID = RealidSequence.getNextNomor(context, "User", "RealUserID")
        try {
            // getPackageInfo can throw, and that exception is caught below before create runs, so
            // no row is written.
            user.CreatedVersionCode =
                context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                ).versionCode
            DBAdapter.getInstance(context).daortUser.create(user)
            mvpView?.successAddUser()
            InstanceWorker.startWorker(context)
            loadUsers()
        } catch (e: Exception) {
            // localizedMessage can be null, so toString is used as the fallback text.
            mvpView?.setError(e.localizedMessage ?: e.toString())
        }
    }

    /**
     * Changes only the in-memory user and its sync fields; saveRule persists it afterwards with
     * update. Each call adds one to RowVersion, so a saveRule that calls this twice takes
     * RowVersion from 5 to 7.
     */
    private fun savePekerjaan(selectedUser: User, pekerjaanUser: PekerjaanUser) {
        selectedUser.savePekerjaan(pekerjaanUser)
        selectedUser.RowVersion = selectedUser.RowVersion + 1
        selectedUser.SynMode = SynModeConstant.SYN_UPDATE
        InstanceWorker.startWorker(context)
    }

    fun loadUsers() {
        disposables?.add(getUsers()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mvpView?.setUsers(it)
            })
    }

    /**
     * The recycle-bin entry (table "user", RealUserID, DeviceNo) is written before the row is
     * deleted, so the deleted user's identifiers are recorded while the object is still at hand;
     * exceptions from either step are not caught here.
     */
    fun deleteUser(user: User) {
        val recycleBin = RecycleBin(context)
        recycleBin.TableName = "user"
        recycleBin.TransactionID = user.RealUserID
        recycleBin.DeviceNo = user.DeviceNo
        recycleBin.addItem()

        val dao = dbAdapter.daortUser
        dao.delete(user)
        mvpView?.successDeleteUser()
        InstanceWorker.startWorker(context)
    }

    fun loadHakAkses(goposOptions: GoposOptions) {
        disposables?.add(getHakAkses(
            goposOptions
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mvpView?.setHakAkses(it)
            })
    }

    /**
     * These flags hold true until loadRule runs with a non-null user; only loadRule changes them.
     */
    var lastStatusAllowSimpanOrder = true
    var lastStatusAllowBayar = true
    var lastStatusAllowKasir = true
    /**
     * A null or blank hakakses falls back to "Kasir". A null user, or a null result from
     * getPekerjaan, sends an empty rule list to the view.
     */
    fun loadRule(selectedUser: User?, hakakses: String?) {
        var pekerjaanUsers = ArrayList<PekerjaanUser>()
        if (selectedUser != null) {
            var hakaksesTemp = "Kasir"
            if (hakakses != null) {
                if (hakakses.trim().toString() == "") {
                    hakaksesTemp = "Kasir"
                } else {
                    hakaksesTemp = hakakses
                }
            }
            val listTemp = selectedUser.getPekerjaan(hakaksesTemp)
            if (listTemp != null) {
                pekerjaanUsers = listTemp
            }

            //simpan status, untuk kebutuhan UI
            lastStatusAllowBayar = selectedUser.AllowBayar == 1
            lastStatusAllowSimpanOrder = selectedUser.AllowSimpanOrder == 1
            lastStatusAllowKasir = selectedUser.AllowKasir == 1
        }
        mvpView?.setRules(pekerjaanUsers)

        InstanceWorker.startWorker(context)
    }

    /**
     * Validates and applies one permission change, then updates the user row and publishes an
     * event; the pekerjaanUser argument may be mutated.
     */
    fun saveRule(user: User?, pekerjaanUser: PekerjaanUser) {
        if (user != null) {
            // Names are compared case-sensitively against string resources, and the Admin check
            // matches the exact Username "Admin".
            if (pekerjaanUser.NamaPekerjaan.equals(
                    context.getString(R.string.pekerjaan_pengaturan),
                    ignoreCase = false
                ) && user.Username == "Admin" && !pekerjaanUser.AllowBekerja
            ) {
                mvpView?.setError("Pengaturan tidak boleh dimatikan untuk user Admin.")
            } else {

                // When the user's Kasir permission was off at loadRule time, Bayar and Simpan
                // Order cannot be switched on.
                if (lastStatusAllowKasir == false) {
                    if (pekerjaanUser.NamaPekerjaan.equals(
                            context.getString(R.string.pekerjaan_bayar),
                            ignoreCase = false
                        )
                        ||
                        pekerjaanUser.NamaPekerjaan.equals(
                            context.getString(R.string.pekerjaan_simpar_order),
                            ignoreCase = false
                        )
                    ) {
                        pekerjaanUser.AllowBekerja = false
                    }
                }

                //jika hak simpan order sudah mati dan hak bayar dimatikan, maka hak simpan order dihidupkan
                if (lastStatusAllowSimpanOrder == false
                    && (lastStatusAllowKasir == true
                            )
                    &&
                    pekerjaanUser.NamaPekerjaan.equals(
                        context.getString(R.string.pekerjaan_bayar),
                        ignoreCase = false
                    )
                    && !pekerjaanUser.AllowBekerja
                ) {
                    Log.d(TAG, "saveRule: Tidak boleh simpan")
                    pekerjaanUser.AllowBekerja = false
                    savePekerjaan(user, pekerjaanUser)
                    pekerjaanUser.NamaPekerjaan =
                        context.getString(R.string.pekerjaan_simpar_order)
                    pekerjaanUser.AllowBekerja = true
                }

                //jika hak bayar sudah mati dan hak simpan order dimatikan, maka hak bayar dihidupkan
                if (lastStatusAllowBayar == false && (lastStatusAllowKasir == true)
                    && pekerjaanUser.NamaPekerjaan.equals(
                        context.getString(R.string.pekerjaan_simpar_order),
                        ignoreCase = false
                    )
                    && !pekerjaanUser.AllowBekerja
                ) {
                    Log.d(TAG, "saveRule: Tidak boleh bayar")
                    pekerjaanUser.AllowBekerja = false
                    savePekerjaan(user, pekerjaanUser)
                    pekerjaanUser.NamaPekerjaan = context.getString(R.string.pekerjaan_bayar)
                    pekerjaanUser.AllowBekerja = true
                }

                savePekerjaan(user, pekerjaanUser)
                try {
                    user.EditedVersionCode =
                        context.packageManager.getPackageInfo(
                            context.packageName,
                            0
                        ).versionCode
                    dbAdapter.daortUser.update(user)
                    // The event carries the logged-in user from LoginHelper, not the user that was
                    // just edited.
                    rxBus.publish(EventUserAccess(LoginHelper.getInstance().user))
                    mvpView?.successAddUser()
                } catch (e: Exception) {
                    mvpView?.setError(e.localizedMessage ?: e.toString())
                }

            }
        }

        // Runs on every path, including a null user and a rejected Admin change.
        InstanceWorker.startWorker(context)
    }

    /**
     * Queries all users immediately, gives each one the presenter's context and wraps the queried
     * list in a single-item Observable.
     */
    fun getUsers(): Observable<List<User>> {
        val userList = ArrayList<User>()
        val listUsers = dbAdapter.daortUser.queryForAll()
        listUsers.forEach { user ->
            user.setContext(context)
            userList.add(user)
        }
        return Observable.just(listUsers)
    }

    /**
     * Six fixed entries come first, then Pembelian and Stok when their modules are on; for
     * example, with only StockModule on, the list has 7 entries and Stok is last.
     */
    fun getHakAkses(goposOptions: GoposOptions): Observable<List<String>> {
        val listHakAkses = ArrayList<String>()
        listHakAkses.add(context.getString(R.string.akses_kasir))
        listHakAkses.add(context.getString(R.string.akses_data_rekening))
        listHakAkses.add(context.getString(R.string.akses_uang_masuk))
        listHakAkses.add(context.getString(R.string.akses_uang_keluar))
        listHakAkses.add(context.getString(R.string.akses_laporan))
        listHakAkses.add(context.getString(R.string.akses_pengaturan))
        if (goposOptions.PurchaseModule)
            listHakAkses.add(context.getString(R.string.akses_pembelian))
        if (goposOptions.StockModule)
            listHakAkses.add(context.getString(R.string.akses_stok))
        return Observable.just(listHakAkses)
    }

}
