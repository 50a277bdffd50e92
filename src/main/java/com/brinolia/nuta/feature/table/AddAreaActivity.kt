/*
 * Edits one dining area: its name and a grid of its tables, with storage routed through
 * AddAreaPresenter. Intent extras choose ADD or EDIT mode and, if an area id is given, ask the
 * presenter to load that area, which comes back through setArea, setTable and setTables into
 * masterArea and the adapter's list. Tapping a table opens a popup whose edit button starts
 * AddTableActivity with request code 1 and whose delete button removes the table after
 * confirmation. Save, update and area delete pass the adapter's whole table list to the presenter,
 * and each success callback sets RESULT_OK and finishes.
 */
package com.brinolia.nuta.feature.table

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.activity_add_area.*
import kotlinx.android.synthetic.main.item_area.view.*
import javax.inject.Inject

class AddAreaActivity:BaseActivity(),AddAreaInterface {
    /**
     * Injected and attached in initInjection; every load, save and delete call goes through it.
     */
    @Inject lateinit var addTablePresenter: AddAreaPresenter
    /**
     * Created in initProperties; setTable, setTables and replaceTable read it, so they depend on
     * that having run.
     */
    lateinit var adapterArea: AdapterArea
    lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Stays ADD unless the intent carries a MODE under KEY_MODE.
     */
    var mode:MODE = MODE.ADD
    /**
     * Null until setArea delivers a loaded area or the first ADD save creates one; the area delete
     * button and EDIT save do nothing while it is null.
     */
    var masterArea:MasterArea?=null
    companion object {
        /**
         * KEY_MODE carries a MODE value, read back with getSerializable.
         */
        val KEY_MODE = "mode"
        val KEY_FEATURE = "feature"
        val KEY_MASTER_AREA_ID = "master_area_id"
    }
    /**
     * EDIT shows the area delete button and makes save call updateData instead of saveData.
     */
    enum class MODE{
        ADD,EDIT
    }

    /**
     * btnAdd sends ONE_BY_ONE and btnAddSekaligus sends ALL_IN_ONE to AddTableActivity under
     * KEY_FEATURE.
     */
    enum class FEATURE{
        ALL_IN_ONE,ONE_BY_ONE
    }
    /**
     * Each holder inflates its own context-menu popup once, so later binds reuse it and only
     * replace its button listeners.
     */
    class ViewHolderArea:RecyclerView.ViewHolder {

        var contexMenuView:View
        var width:Int
        var popupWindow:PopupWindow
        var btnEdit:AppCompatImageButton
        var btnDelete:AppCompatImageButton
        val context:Context
        constructor(itemView:View):super(itemView) {
            context = itemView.context
            contexMenuView = LayoutInflater.from(context).inflate(R.layout.context_menu_meja, null)
            width = context.resources.getDimension(R.dimen.width_contextmenu).toInt()
            // The popup width comes from a dimension resource and is also used to centre the popup
            // over the tapped table.
            popupWindow = PopupWindow(contexMenuView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow.setOnDismissListener { Log.e("popupWindow", "onDismiss") }
            // Together with the transparent background, this lets a touch outside the popup close
            // it.
            popupWindow.isOutsideTouchable = true
            popupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    context,
                    android.R.color.transparent
                )
            )

            btnEdit = contexMenuView.findViewById<AppCompatImageButton>(R.id.btnEdit)
            btnDelete = contexMenuView.findViewById<AppCompatImageButton>(R.id.btnDelete)
        }
    }

    /**
     * Declared inner so binds can reach the presenter, activityComponent and
     * startActivityForResult of the activity.
     */
    inner class AdapterArea: RecyclerView.Adapter<ViewHolderArea>() {
        /**
         * setTables replaces this list wholesale, and save, update and area delete hand this same
         * list to the presenter.
         */
        var datas:ArrayList<MasterDiningTable> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderArea {
            return ViewHolderArea(LayoutInflater.from(parent.context).inflate(R.layout.item_area,parent,false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderArea, position: Int) {
            val data = datas[position]
            holder.itemView.tvLabel.text = data.NumberOrName
            var tableImage = R.drawable.table_small_square
            // Shape digit comes first, then Size; e.g. Shape 3, Size 2 gives "32", a medium
            // rectangle. "21" and any combination not listed keep the small-square default.
            val suffix = "${data.Shape}${data.Size}"
            when(suffix){
                "11"->{
                    tableImage = R.drawable.table_small_circle
                }
                "12"->{
                    tableImage = R.drawable.table_medium_circle
                }
                "13"->{
                    tableImage = R.drawable.table_large_circle
                }
                "21"->{

                }
                "22"->{
                    tableImage = R.drawable.table_medium_square
                }
                "23"->{
                    tableImage = R.drawable.table_large_square
                }
                "31"->{
                    tableImage = R.drawable.table_small_rectangle
                }
                "32"->{
                    tableImage = R.drawable.table_medium_rectangel
                }
                "33"->{
                    tableImage = R.drawable.table_large_rectangel
                }
            }

            // Padding is in pixels and shrinks as size grows, so smaller tables are drawn with
            // more space around them.
            when(data.Size){
                1->holder.itemView.ivImage.setPadding(20,20,20,20)
                2->holder.itemView.ivImage.setPadding(15,15,15,15)
                3->holder.itemView.ivImage.setPadding(10,10,10,10)
            }
            holder.itemView.ivImage.setImageResource(tableImage)
            holder.itemView.setOnClickListener(object : NutaOnClickListener(){
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    v?.apply {
                        // show the context menu horizontally centered on the tapped table
                        var location= IntArray(2)
                        this.getLocationInWindow(location)
                        // Example: a view at x=100 with width 80 has its centre at 140; with a
                        // popup width of 200, popUpX = 140-100 = 40.
                        val centerPointX: Float = (location[0] + this.width / 2).toFloat()
                        var popUpX = centerPointX-holder.width/2
                        // Vertically the popup sits at top minus (height/2 - 60), so a 100-pixel
                        // view gives y+10, just below the top edge.
                        holder.popupWindow.showAtLocation(
                            this,
                            Gravity.NO_GRAVITY,
                            popUpX.toInt(),
                            location[1]-(this.height/2-60)
                        )
                    }

                }
            })
            holder.btnDelete.setOnClickListener(object : NutaOnClickListener(){
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    activityComponent?.context()?.let { context ->
                        context.buildAlertDialog(
                            "Konfirmasi","Apakah Anda yakin untuk menghapus meja ${data.NumberOrName}?",
                            "YA","TIDAK",false,{
                                // The row is removed from the list first. Only tables with IsEdit
                                // set also get a presenter delete; tables that are only in the
                                // list simply disappear.
                                datas.remove(data)
                                notifyDataSetChanged()
                                holder.popupWindow.dismiss()
                                if (data.IsEdit){
                                    addTablePresenter.deleteDataTable(data)
                                }
                            }
                        ).show()
                    }
                }
            })
            holder.btnEdit.setOnClickListener(object : NutaOnClickListener(){
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    holder.popupWindow.dismiss()
                    var intent = Intent(this@AddAreaActivity,AddTableActivity::class.java)
                    // Tables with IsEdit set are opened by TableID in EDIT mode. Other tables pass
                    // their name, shape, size and list position instead.
                    if(data.IsEdit){
                        intent.putExtra(AddTableActivity.KEY_MASTER_DINING_ID,data.TableID)
                        intent.putExtra(KEY_MODE,MODE.EDIT)
                    }else{
                        intent.putExtra(AddTableActivity.KEY_NAME,data.NumberOrName)
                        intent.putExtra(AddTableActivity.KEY_SHAPE,data.Shape)
                        intent.putExtra(AddTableActivity.KEY_SIZE,data.Size)
                        intent.putExtra(AddTableActivity.KEY_POSITION,holder.adapterPosition)
                    }
                    startActivityForResult(intent,1)
                }
            })
        }
    }

    override fun applyRestriction(user: User?) {

    }

    override fun initInjection() {
        activityComponent?.inject(this)
        addTablePresenter.attachView(this)
        // initProperties repeats these same mode and area-id reads, so loadArea can be requested
        // twice for one launch.
        if (intent.hasExtra(KEY_MODE)){
            mode = intent.extras!!.getSerializable(KEY_MODE) as MODE
        }
        if (intent.hasExtra(KEY_MASTER_AREA_ID)){
            val id = intent.extras!!.getInt(KEY_MASTER_AREA_ID)
            addTablePresenter.loadArea(id)
        }
    }

    override fun initLayout() {
        setContentView(R.layout.activity_add_area)
    }

    override fun initProperties() {
        if (intent.hasExtra(KEY_MASTER_AREA_ID)){
            val id = intent.extras!!.getInt(KEY_MASTER_AREA_ID)
            addTablePresenter.loadArea(id)
        }
        if (intent.hasExtra(KEY_MODE)){
            mode = intent.extras!!.getSerializable(KEY_MODE) as MODE
        }
        addTablePresenter.listen()
        // Six tables per row.
        gridLayoutManager = GridLayoutManager(this,6)
        adapterArea = AdapterArea()
        recyclerView.adapter = adapterArea
        recyclerView.layoutManager = gridLayoutManager
        btnClose.setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                finish()
            }
        })

        // Visibility is set once here, from the mode read at start-up.
        btnDelete.visibleIf(mode== MODE.EDIT)
        btnDelete.setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                masterArea?.apply {
                    this@AddAreaActivity.buildAlertDialog("Konfirmasi",
                        "Apakah Anda Yakin Menghapus Area ${this.AreaName}?","YA","TIDAK",false,{
                            addTablePresenter.deleteData(this,adapterArea.datas)
                        }).show()
                }
            }
        })
        btnSave.setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // A name that is blank after trimming stops the save with an alert.
                if (etNameArea.text.toString().trim().isNullOrEmpty()){
                    util.Alert(this@AddAreaActivity,"Nama Area tidak boleh kosong")
                }else{
                    if (mode== MODE.ADD){
                        // An area already loaded or created is reused. DeviceNo is stamped only in
                        // this ADD branch.
                        if (masterArea==null){
                            masterArea = MasterArea()
                        }
                        masterArea?.apply {
                            this.AreaName = etNameArea.text.toString().trim()
                            this.DeviceNo = goposOptions.DeviceNo
                            addTablePresenter.saveData(goposOptions,this,adapterArea.datas)
                        }

                    }else if (mode== MODE.EDIT){
                        // If no area was loaded, EDIT save does nothing.
                        masterArea?.apply {
                            this.AreaName = etNameArea.text.toString().trim()
                            addTablePresenter.updateData(goposOptions,this,adapterArea.datas)
                        }
                    }
                }
            }
        })

        btnAdd.setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                val intent = Intent(this@AddAreaActivity,AddTableActivity::class.java)
                intent.putExtra(KEY_FEATURE,FEATURE.ONE_BY_ONE)
                startActivityForResult(intent,1)
            }
        })

        btnAddSekaligus.setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                val intent = Intent(this@AddAreaActivity,AddTableActivity::class.java)
                intent.putExtra(KEY_FEATURE,FEATURE.ALL_IN_ONE)
                startActivityForResult(intent,1)
            }
        })
    }


    override fun setArea(it: MasterArea) {
        masterArea = it
        // Fills the name field from the loaded area.
        etNameArea.setText(it.AreaName).toString().trim()
    }

    override fun successDeleteTable() {

    }

    /**
     * Appends one table. The empty placeholder shows only when the list is empty, and the grid
     * otherwise.
     */
    override fun setTable(it: MasterDiningTable) {
        adapterArea.datas.add(it)
        rlEmpty.visibility = if (adapterArea.datas.size>0){
            recyclerView.visibility = View.VISIBLE
            View.GONE
        }else{
            recyclerView.visibility = View.GONE
            View.VISIBLE
        }
        adapterArea.notifyDataSetChanged()
    }

    override fun setTables(it: ArrayList<MasterDiningTable>) {
        // The given list becomes the adapter's backing list, and the same placeholder and grid
        // switch then runs.
        adapterArea.datas = it
        rlEmpty.visibility = if (adapterArea.datas.size>0){
            recyclerView.visibility = View.VISIBLE
            View.GONE
        }else{
            recyclerView.visibility = View.GONE
            View.VISIBLE
        }
        adapterArea.notifyDataSetChanged()
    }

    /**
     * successSaveData, successUpdateData and successDelete all end the same way: RESULT_OK, then
     * finish.
     */
    override fun successSaveData() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun successUpdateData() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun successDelete() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Detaches the view from the presenter.
     */
    override fun destroy() {
        addTablePresenter.detachView()
    }

    /**
     * Presenter errors are shown through util.Confirm.
     */
    override fun setError(message: String) {
        util.Confirm(this, message)
    }

    override fun setMessage(message: String) {

    }

    override fun replaceTable(it: MasterDiningTable, position: Int) {
        // A position past the end of the list is ignored without any message.
        if (adapterArea.datas.size>position){
            adapterArea.datas.set(position,it)
            adapterArea.notifyItemChanged(position)
        }
    }

    /**
     * Reloads the area by its AreaID; nothing happens when no area has been loaded.
     */
    override fun refreshData() {
        masterArea?.apply {
            addTablePresenter.loadArea(this.AreaID)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button closes the screen, and the item is still passed on to super.
        if (item.itemId==android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
