/*
 * Shows the account's users in a vertical list and lets the operator add a user through a dialog
 * or delete one after a confirmation, with all data work sent through the injected presenter.
 * Results come back through the UserAccessInterface callbacks: setUsers fills the adapter and
 * passes the first user to settingUserAccessInterface, successDeleteUser reloads the list, and
 * successAddUser closes the add dialog. selectedDate is shared state: the date picker writes it
 * and the save button reads it. initInjection must run before initProperties, because
 * initProperties calls the presenter, which only exists once injection has run.
 */
package com.brinolia.nuta.feature.useraccess

import android.app.DatePickerDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.setting.SettingUserAccessInterface
import com.brinolia.nuta.model.PekerjaanUser
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import javax.inject.Inject

/**
 * settingUserAccessInterface gets each user chosen in the list and is read during binding to
 * decide which row shows as checked.
 */
class UserFragment(var settingUserAccessInterface: SettingUserAccessInterface) : BaseFragment(),
    UserAccessInterface {
    /**
     * Set in initInjection; reading it before then throws, because it is lateinit.
     */
    @Inject
    lateinit var userAccessPresenter: UserAccessPresenter
    lateinit var adapterUser: AdapterUser
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Holds the add dialog that is currently open so successAddUser can dismiss it; each tap on
     * the add button replaces it with a new dialog.
     */
    private var dialogAddBuilder: AlertDialog? = null
    /**
     * Written by the date picker and read when saving; reset to now each time the add dialog
     * opens.
     */
    var selectedDate: Date = Date()
    /**
     * Gives a four-digit year, two-digit month and two-digit day joined by hyphens; it is used
     * both for the phone date field and for the value sent to addUser.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale("id"))
    /**
     * The tablet layout splits the date into three fields, so month (a short name in the
     * Indonesian locale), day and year each have their own format.
     */
    val dateFormatMonth = SimpleDateFormat("MMM", Locale("id"))
    val dateFormatDay = SimpleDateFormat("dd", Locale("id"))
    val dateFormatYear = SimpleDateFormat("yyyy", Locale("id"))
    /**
     * Injection fills userAccessPresenter, and attachView lets the presenter call back into this
     * fragment.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        userAccessPresenter.attachView(this)
    }

    override fun initProperties(view: View) {

        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapterUser = AdapterUser()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterUser
        // The list appears only when the presenter answers through setUsers, or through setError
        // on failure.
        userAccessPresenter.loadUsers()
        // Every tap builds and inflates a fresh dialog, so no field values carry over from an
        // earlier add.
        requireView().findViewById<ImageButton>(R.id.btnAdd).setOnClickListener(object :
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                context?.let {
                    val builder =
                        AlertDialog.Builder(ContextThemeWrapper(it, R.style.AppTheme_ActivityDialog_rounded))
                    val dialogView =
                        LayoutInflater.from(it).inflate(R.layout.dialog_add_user, null, false)
                    val title =
                        LayoutInflater.from(it).inflate(R.layout.partial_title_underline, null, false)

                    builder.setView(dialogView)
                    builder.setTitle("Tambah User")
                    // The custom title view is shown in place of the text title set above.
                    builder.setCustomTitle(title)
                    dialogAddBuilder = builder.create()



                    // The attendance checkbox appears only when the Absensi option is not
                    // ABSENSI_OFF; the date row and its fields also need the box to be checked.
                    dialogView.findViewById<CheckBox>(R.id.checkBox).visibleIf(goposOptions.Absensi != GoposOptions.ABSENSI_OFF)
                    dialogView.findViewById<LinearLayout>(R.id.lltgl).visibleIf(goposOptions.Absensi != GoposOptions.ABSENSI_OFF && dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked)
                    // All four date views get the same visibility rule and open the same picker;
                    // which of them appear depends on the layout, phone or tablet.
                    dialogView.findViewById<TextView>(R.id.tvStartWorkDate).apply {
                        visibleIf(goposOptions.Absensi != GoposOptions.ABSENSI_OFF &&  dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked)
                        setOnClickListener( btnDateListner(dialogView))
                    }

                    dialogView.findViewById<TextView>(R.id.tvDate).apply {
                        visibleIf(goposOptions.Absensi != GoposOptions.ABSENSI_OFF &&  dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked)
                        setOnClickListener(btnDateListner(dialogView))
                    }

                    dialogView.findViewById<TextView>(R.id.tvMonth).apply {
                        visibleIf(goposOptions.Absensi != GoposOptions.ABSENSI_OFF &&  dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked)
                        setOnClickListener(btnDateListner(dialogView))


                    }

                    dialogView.findViewById<TextView>(R.id.tvYear).apply {
                        visibleIf(goposOptions.Absensi != GoposOptions.ABSENSI_OFF &&  dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked)
                        setOnClickListener(btnDateListner(dialogView))
                    }

                    // Resetting here stops a date picked in an earlier dialog from being sent with
                    // this user.
                    selectedDate = Date()
                    // Tablets fill the three split fields and phones fill the single field,
                    // matching what the picker writes back.
                    if (isTablet()) {
                        dialogView.findViewById<TextView>(R.id.tvYear)
                            .setText(dateFormatYear.format(selectedDate))
                        dialogView.findViewById<TextView>(R.id.tvMonth)
                            .setText(dateFormatMonth.format(selectedDate))
                        dialogView.findViewById<TextView>(R.id.tvDate)
                            .setText(dateFormatDay.format(selectedDate))
                    } else {
                        dialogView.findViewById<TextView>(R.id.tvStartWorkDate)
                            .setText(dateFormat.format(selectedDate))
                    }
                    // Re-applies the visibility rule whenever the box is toggled, reading the
                    // checkbox itself rather than the isChecked argument.
                    dialogView.findViewById<CheckBox>(R.id.checkBox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            dialogView.findViewById<LinearLayout>(R.id.lltgl).visibleIf(goposOptions.Absensi != GoposOptions.ABSENSI_OFF &&  dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked)
                            dialogView.findViewById<TextView>(R.id.tvStartWorkDate).apply {
                                visibleIf(goposOptions.Absensi != GoposOptions.ABSENSI_OFF &&  dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked)
                                setOnClickListener(btnDateListner(dialogView))
                            }

                            dialogView.findViewById<TextView>(R.id.tvDate).apply {
                                visibleIf(goposOptions.Absensi != GoposOptions.ABSENSI_OFF &&  dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked)
                                setOnClickListener(btnDateListner(dialogView))
                            }

                            dialogView.findViewById<TextView>(R.id.tvMonth).apply {
                                visibleIf(goposOptions.Absensi != GoposOptions.ABSENSI_OFF &&  dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked)
                                setOnClickListener(btnDateListner(dialogView))
                            }

                            dialogView.findViewById<TextView>(R.id.tvYear).apply {
                                visibleIf(goposOptions.Absensi != GoposOptions.ABSENSI_OFF &&  dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked)
                                setOnClickListener(btnDateListner(dialogView))
                            }
                        }

                    // Save stays enabled only while all fields are filled and the email is valid
                    dialogView.findViewById<EditText>(R.id.etEmail).addTextChangedListener(
                        object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {

                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                                // Starts enabled, and each failed check below turns it off, so any
                                // one failure leaves Save disabled. This watcher is attached only
                                // to the email field, so it runs only when the email text changes.
                                dialogView.findViewById<Button>(R.id.btnSave).isEnabled = true

                                if (TextUtils.isEmpty(
                                        dialogView.findViewById<EditText>(
                                            R.id.etName
                                        ).text
                                    )
                                ) {
                                    dialogView.findViewById<Button>(R.id.btnSave).isEnabled = false
                                }
                                if (TextUtils.isEmpty(
                                        dialogView.findViewById<EditText>(
                                            R.id.etEmail
                                        ).text
                                    )
                                ) {
                                    dialogView.findViewById<Button>(R.id.btnSave).isEnabled = false
                                }
                                if (TextUtils.isEmpty(
                                        dialogView.findViewById<EditText>(
                                            R.id.etPassword
                                        ).text
                                    )
                                ) {
                                    dialogView.findViewById<Button>(R.id.btnSave).isEnabled = false
                                }

                                val pattern: Pattern =
                                    Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                                if (!pattern.matcher(dialogView.findViewById<EditText>(R.id.etEmail).text)
                                        .matches()
                                ) {
                                    // Shows the invalid-email message on the field itself, and the
                                    // next line blocks saving.
                                    dialogView.findViewById<EditText>(R.id.etEmail).error =
                                        it.getString(R.string.email_salah)
                                    dialogView.findViewById<Button>(R.id.btnSave).isEnabled = false
                                } else {
                                    dialogView.findViewById<EditText>(R.id.etEmail).error = null
                                }


                            }

                            override fun afterTextChanged(s: Editable?) {
                            }
                        })
                    dialogView.findViewById<Button>(R.id.btnSave)
                        .setOnClickListener(object : NutaOnClickListener() {
                            override fun onSingleClick(v: View?) {
                                super.onClick(v)
                                // Trimming makes input of only spaces count as empty in the check
                                // below.
                                var email =
                                    dialogView.findViewById<EditText>(R.id.etEmail).getText()
                                        .toString().trim()
                                var name = dialogView.findViewById<EditText>(R.id.etName).getText()
                                    .toString().trim()
                                var password =
                                    dialogView.findViewById<EditText>(R.id.etPassword).getText()
                                        .toString().trim()
                                var status =
                                    dialogView.findViewById<CheckBox>(R.id.checkBox).isChecked
                                // The date is sent even when the attendance box is unchecked; in
                                // that case it is whatever selectedDate holds, which is today
                                // unless it was picked.
                                if (email.isNotEmpty() && name.isNotEmpty() && password.isNotEmpty()) {
                                    userAccessPresenter.addUser(
                                        goposOptions,
                                        name, email, password, status,
                                        dateFormat.format(selectedDate)
                                    )

                                } else {
                                    Toast.makeText(
                                        context,
                                        "Harap isi semua form!",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }

                        })
                    // The dialog stays open after Save; it closes only when the presenter reports
                    // success through successAddUser.
                    dialogAddBuilder?.show()
                }
            }
        })
    }

    /**
     * Builds a listener that opens a date picker starting at selectedDate and, when a date is set,
     * stores it and writes it into the fields that match the device type.
     */
    private fun btnDateListner(dialogView: View): View.OnClickListener {
        return View.OnClickListener {
            val cal = Calendar.getInstance()
            try {
                // Calendar.MONTH counts from zero, as DatePickerDialog does, so the value is
                // passed in unchanged.
                cal.time = selectedDate
                val currentYear = cal[Calendar.YEAR]
                val currentMonth = cal[Calendar.MONTH]
                val currentDay = cal[Calendar.DAY_OF_MONTH]

                val dialog = DatePickerDialog(
                    ContextThemeWrapper(
                        requireContext(),
                        R.style.datepicker
                    ),
                    DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                        val selectedCal = Calendar.getInstance()
                        // Only year, month and day are set; the time of day stays at the current
                        // time, which the date-only formats ignore.
                        selectedCal.set(year, month, dayOfMonth)
                        selectedDate = selectedCal.time

                        if (isTablet()) {
                            dialogView.findViewById<TextView>(R.id.tvYear).setText(dateFormatYear.format(selectedDate))
                            dialogView.findViewById<TextView>(R.id.tvMonth).setText(dateFormatMonth.format(selectedDate))
                            dialogView.findViewById<TextView>(R.id.tvDate).setText(dateFormatDay.format(selectedDate))
                        } else {
                            dialogView.findViewById<TextView>(R.id.tvStartWorkDate).setText(
                                dateFormat.format(
                                    selectedDate
                                )
                            )
                        }
                    }, currentYear, currentMonth, currentDay
                )
                // The dialog must be shown before getButton is called, because its buttons are
                // created when it is shown.
                dialog.show()

                dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.nuta_green)
                )


                dialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
                    .setTextColor(dialogView.resources.getColor(R.color.nuta_green))
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }

    override fun applyRestriction(user: User?) {
    }

    /**
     * Only closes the dialog; the user list is not reloaded here.
     */
    override fun successAddUser() {
        dialogAddBuilder?.dismiss()
    }

    /**
     * The whole list is replaced and every row is rebound. With an empty list, setUser is not
     * called, so settingUserAccessInterface keeps whatever user it had before.
     */
    override fun setUsers(users: List<User>) {
        adapterUser.users = users
        if (!users.isEmpty()) {
            settingUserAccessInterface.setUser(users[0])
        }
        adapterUser.notifyDataSetChanged()
    }

    /**
     * util.Alert shows the presenter's error message to the user.
     */
    override fun setError(message: String) {
        util.Alert(context, message)
    }

    /**
     * Reloads the list from the presenter so the deleted user disappears through setUsers.
     */
    override fun successDeleteUser() {
        userAccessPresenter.loadUsers()
    }

    override fun successChangeRule() {
    }

    override fun setMessage(message: String) {
    }

    override fun setHakAkses(hakakses: List<String>) {

    }

    override fun setRules(rules: ArrayList<PekerjaanUser>) {
    }

    /**
     * Detaching stops the presenter from calling back into this fragment.
     */
    override fun destroy() {
        userAccessPresenter.detachView()
    }

    override fun initLayout(): Int {
        return R.layout.fragment_user
    }

    /**
     * The holder keeps no view references, so onBindViewHolder looks up its views on each bind.
     */
    class ViewHolderUser(itemView: View) : RecyclerView.ViewHolder(itemView)

     /**
      * Declared inner so the rows can reach the fragment's presenter, settingUserAccessInterface,
      * resources and getString.
      */
     inner class AdapterUser : RecyclerView.Adapter<ViewHolderUser>() {
        var users: List<User> = ArrayList()
        /**
         * Index of the most recently tapped row, starting at 0; it is used only to refresh that
         * row when another one is tapped.
         */
        var selectedItem = 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderUser {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cell, parent, false)
            return ViewHolderUser(view)
        }

        override fun getItemCount(): Int {
            return users.size
        }

        override fun onBindViewHolder(holder: ViewHolderUser, position: Int) {
            val user = users[position]
            holder.itemView.findViewById<CheckedTextView>(R.id.tvLabel).setText(user.Username)
            holder.itemView.findViewById<CheckedTextView>(R.id.tvLabel)
                .setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        super.onClick(v)
                        // For example, with selectedItem 0 a tap on row 2 checks row 2 and rebinds
                        // row 0; that rebind unchecks row 0 because getUser now returns row 2's
                        // user. The position used is the one captured when this row was bound.
                        settingUserAccessInterface.setUser(user)
                        val previousItem = selectedItem
                        selectedItem = position
                        holder.itemView.findViewById<CheckedTextView>(R.id.tvLabel).setChecked(true)
                        notifyItemChanged(previousItem)
                    }
                })
            holder.itemView.findViewById<ImageButton>(R.id.btnDelete)
                .setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        super.onClick(v)
                        val builder =
                            android.app.AlertDialog.Builder(
                                ContextThemeWrapper(
                                    context,
                                    R.style.AppTheme_AlertDialog
                                )
                            )
                        builder.setTitle(R.string.konfirmasi)
                        builder.setMessage(getString(R.string.hapus_user) + user.Username)
                        builder.setNegativeButton(
                            getString(R.string.tidak)
                        ) { dialog, which -> dialog.dismiss() }
                        // Confirming asks the presenter to delete the user; the list refreshes
                        // later through successDeleteUser.
                        builder.setPositiveButton(
                            getString(R.string.ya)
                        ) { dialog, which ->
                            userAccessPresenter.deleteUser(user)
                            dialog.dismiss()
                        }
                        val alert = builder.create()
                        alert.show()
                    }
                })
            // The user named Admin gets no delete button, and its label uses the background
            // rounded on all corners because nothing sits beside it.
            holder.itemView.findViewById<ImageButton>(R.id.btnDelete).visibility =
                if (user.Username == "Admin") View.GONE else View.VISIBLE
            holder.itemView.findViewById<CheckedTextView>(R.id.tvLabel).setBackgroundDrawable(
                if (user.Username == "Admin") resources.getDrawable(
                    R.drawable.selector_rounded_background_gray
                ) else resources.getDrawable(
                    R.drawable.selector_rounded_background_gray_left_only
                )
            )
            // Holders are recycled, so the checked state is cleared first and then set only when
            // the row's UserID equals the current user's UserID.
            holder.itemView.findViewById<CheckedTextView>(R.id.tvLabel).setChecked(false)
            val current_user = settingUserAccessInterface.getUser()
            if (current_user != null) {
                holder.itemView.findViewById<CheckedTextView>(R.id.tvLabel)
                    .setChecked(current_user.UserID == user.UserID)
            }

        }

    }
}
