/*
 * Lists the active farm's things, grouped under headers and filtered by the search box, and writes
 * a scanned tag id to the thing the user taps. A tap stores the thing in thingToUpdate and opens
 * the scan screen in write-tag mode. The scan result comes back to handleWriteTagResult, which
 * writes the tag, reports that this thing already has it, or opens a bottom sheet naming the other
 * holders so the user can reassign it. thingToUpdate is the state these steps share; a write, a
 * reassign or closing the sheet clears it, and its id is kept in the saved state so it survives
 * recreation.
 */
package com.raltetia.sectormentor.ui.write_tag

import android.app.SearchManager
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivityWriteTagBinding
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.scan.LaunchScanActivity
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import com.raltetia.sectormentor.widgets.texview.TextViewBold
import java.util.Locale
import timber.log.Timber

class WriteTagActivity : BaseActivity(), SearchView.OnQueryTextListener {

    private lateinit var binding: ActivityWriteTagBinding
    private lateinit var adapter: WriteTagAdapter
    private var thingToUpdate: Thing? = null
    private val vm: WriteTagViewModel by viewModels()
    private var mBottomSheetDialog: BottomSheetDialog? = null
    private lateinit var scanActivityLauncher: ActivityResultLauncher<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWriteTagBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The view model gets the active farm id before the first list query a few lines below.
        vm.farmId = dataStore.activeFarmId
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Shows the list with an empty filter before the user has typed any search text.
        loadThings("")
        // Registered in onCreate because result launchers must be registered before the activity
        // is started. The callback forces a non-null result, and handleWriteTagResult then ignores
        // an empty string.
        scanActivityLauncher = registerForActivityResult(LaunchScanActivity()) { handleWriteTagResult(it!!) }
        // A screen recreated while the scan screen is open gets back the thing that waits for the tag.
        if (savedInstanceState?.containsKey("thingToUpdateId") == true) {
            // The thing is looked up again by id; if no row matches, findFirst returns null and
            // thingToUpdate stays null.
            thingToUpdate = realm.where(Thing::class.java).equalTo("id", savedInstanceState.getInt("thingToUpdateId")).findFirst()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the id goes into the bundle, and nothing is stored when no thing is waiting for a
        // tag.
        thingToUpdate?.let { outState.putInt("thingToUpdateId", it.id) }
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        Timber.i("WriteTagActivity displayed")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        val searchView = menu.findItem(R.id.action_filter_search).actionView as SearchView
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Each text change in the search field reaches onQueryTextChange on this activity.
        searchView.setOnQueryTextListener(this)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Clearing the text also lands here, with an empty string, and rebuilds the list.
        loadThings(newText)
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit to the SearchView's default handling, since the list
        // already follows each change.
        return false
    }

    private fun loadThings(filterQuery: String) {
        val thingsMap = vm.getThingsMap(realm, filterQuery)
        // A new adapter is built on every call, so selectedItem starts at -1 again and any
        // highlight is lost.
        adapter = WriteTagAdapter(realm)
        adapter.setData(thingsMap)
        adapter.setListener(this)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
    }

    /**
     * The thing is kept in a field, and its id in the saved state, because the scan result comes
     * back later, in handleWriteTagResult.
     */
    fun onThingClicked(thing: Thing?, position: Int) {
        thingToUpdate = thing
        scanActivityLauncher.launch(Constants.SCAN_MODE_WRITE_TAG)
        // Marks the row right away, while the scan screen is opening, so the tapped thing stays
        // highlighted when the user returns.
        adapter.setSelected(position)
    }

    /**
     * Example: if no thing holds the tag, it is written; if one thing holds it and that thing is
     * thingToUpdate, only a notice is shown; if another thing holds it, or two things including
     * this one, the reassign sheet opens. An empty result does nothing and leaves thingToUpdate
     * set.
     */
    private fun handleWriteTagResult(tagUuid: String) {
        if (tagUuid.isNotEmpty()) {
            val assignedTagThings = vm.getThingsRegisteredToTag(realm, tagUuid)
            if(assignedTagThings.isEmpty()){
                vm.writeTag(realm, tagUuid, thingToUpdate!!)
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-write-tag")
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Write tag")
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
                // Logs the same event that reassignSuccess logs after a confirmed reassign.
                mFirebaseAnalytics.logEvent("select_item", bundle)
                showSnackbarTagAssigned()
            }else{
                // Things are compared by id, not by object identity.
                if (assignedTagThings.size == 1 && assignedTagThings[0]?.id == thingToUpdate!!.id) {
                    showSnackbarTagAlreadyAssigned()
                } else {
                    showMultiAssign(assignedTagThings, tagUuid)
                }
            }
        }
    }

    // Its callers track the write tag event.
    private fun showSnackbarTagAssigned(){
        // Rebinds every row so the contactless icon colour reflects the new tag.
        adapter.notifyDataSetChanged()
        Utils.showSuccessSnackbar(
            this,
            binding.coordinatorLayout,
            String.format(
                Locale.getDefault(),
                getString(R.string.tag_assigned_to),
                thingToUpdate!!.name
            )
        )
        // Cleared only after the name has been read for the message.
        thingToUpdate = null
    }
    private fun showSnackbarTagAlreadyAssigned(){
        Utils.showSuccessSnackbar(
            this,
            binding.coordinatorLayout,
            getString(R.string.tag_already_assigned)
        )
    }

    /**
     * Builds a new bottom sheet on each call and keeps it in mBottomSheetDialog so reassignSuccess
     * can dismiss it.
     */
    private fun showMultiAssign(existingThings: List<Thing>,tagUuid: String) {
        mBottomSheetDialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.dialog_write_tag, null)

        // Dynamically add TextViews to the container
        val container = sheetView.findViewById<LinearLayout>(R.id.container)
        for (thing in existingThings) {
            val textView = TextViewBold(this)
            // Each holder's name gets a middle-dot bullet prefix.
            val text = String.format(Locale.getDefault(), "\u00b7 %s", thing.name)
            textView.setText(text)
            textView.setTextColor(ContextCompat.getColor(this, R.color.black))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            container.addView(textView)
        }

        // Set up buttons
        val close = sheetView.findViewById<AppCompatButton>(R.id.close)
        val confirm = sheetView.findViewById<AppCompatButton>(R.id.confirm_replace)

        // Closing drops the pending thing without writing the tag.
        close.setOnClickListener { mBottomSheetDialog!!.dismiss();thingToUpdate = null;}
        confirm.setOnClickListener {
            // Must run before showSnackbarTagAssigned, which reads and then clears thingToUpdate.
            vm.reassign(realm, existingThings,thingToUpdate!!,tagUuid)
            showSnackbarTagAssigned()
            // Logs the event, dismisses the sheet and clears thingToUpdate again, after it is
            // already null.
            reassignSuccess()

        }

        mBottomSheetDialog!!.setContentView(sheetView)
        mBottomSheetDialog!!.show()
    }

    private fun reassignSuccess() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-write-tag")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Write tag")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        mFirebaseAnalytics.logEvent("select_item", bundle)
        mBottomSheetDialog!!.dismiss()
        thingToUpdate = null
    }
}
