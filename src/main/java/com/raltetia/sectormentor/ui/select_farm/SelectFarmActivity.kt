/*
 * Lets the user choose the active farm, then sends them to the home screen. onCreate loads the
 * farms through the view model. With no farms, it logs the user out and restarts at the startup
 * screen. With exactly one farm, it selects that farm automatically. Otherwise SelectFarmAdapter
 * shows the list, and a row click reaches onFarmClicked, which stores the chosen id in dataStore,
 * clears the saved expanded state when the farm changes, and opens HomeActivity.
 */
package com.raltetia.sectormentor.ui.select_farm

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivitySelectFarmBinding
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.home.HomeActivity
import com.raltetia.sectormentor.ui.startup_transition.StartupTransitionActivity
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import timber.log.Timber

class SelectFarmActivity : BaseActivity() {
    private val vm: SelectFarmViewModel by viewModels()
    private lateinit var binding: ActivitySelectFarmBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectFarmBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // This runs before any automatic selection below. The Up button therefore reflects only an
        // active farm id stored before this screen opened, so a user with no stored farm gets
        // none.
        updateStatusBackButton()

        // Show warning about farm reset if requested by the caller.
        if (intent.getBooleanExtra(Constants.ARG_FARM_RESET, false)) {
            Timber.i("Showing farm reset dialog")
            Utils.createErrorDialog(
                this,
                "",
                getString(R.string.multiple_active_farm_reset_info),
            ).show()
        }

        // The farms come sorted by name, so the list shows them alphabetically.
        val farms = vm.getFarms(realm)

        // Logout if there are no farms in the db by this point in the flow
        if (farms.isEmpty()) {
            Timber.i("No farms in db, so something must have interrupted the clean/sync workflow. Logging user out.")
            Utils.logoutUser(realm, dataStore)
            val intent = Intent(this, StartupTransitionActivity::class.java)
            // CLEAR_TASK together with NEW_TASK starts the startup screen in a fresh task, and
            // finishAffinity closes this activity and those below it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            ActivityCompat.finishAffinity(this)
        }

        // Automatically set active farm if there is only one in the db
        if (farms.size == 1) {
            Timber.i("%s has been set as the active farm because it is the only farm in the db", farms[0].name)
            dataStore.setActiveFarmId(farms[0].id)
            redirectToHomeView()
        }

        val recyclerView: RecyclerView = findViewById(R.id.select_farm_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Create an adapter and supply the data to be displayed.
        val adapter = SelectFarmAdapter({ onFarmClicked(it) })
        // This must be set before submitList, because onBindViewHolder reads dataStore to
        // highlight the active farm.
        adapter.dataStore = dataStore
        adapter.submitList(farms)

        // Connect the adapter with the RecyclerView.
        recyclerView.adapter = adapter
    }

    private fun updateStatusBackButton() {
        val hasActiveFarm = dataStore.getNullableActiveFarmId() != null
        supportActionBar?.setDisplayHomeAsUpEnabled(hasActiveFarm)
        supportActionBar?.setHomeButtonEnabled(hasActiveFarm)
    }

    private fun onFarmClicked(farm: Farm) {
        Timber.i("%s has been set as the active farm", farm.name)

        val prevFarmId = dataStore.getNullableActiveFarmId()
        val newFarmId = farm.id

        dataStore.setActiveFarmId(farm.id)

        // Expanded samples and blocks are cleared only when the farm changes. For example,
        // previous 4 and chosen 4 keeps them, while previous null or 4 and chosen 7 clears them.
        if (prevFarmId == null || prevFarmId != newFarmId) {
            dataStore.deleteExpandedSamples()
            dataStore.deleteExpandedBlocks()
        }

        redirectToHomeView()
    }

    private fun redirectToHomeView() {
        val intent = Intent(this, HomeActivity::class.java)
        // CLEAR_TOP reuses an existing HomeActivity and removes the activities above it, and
        // finish drops this screen so Back does not return to it.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP,
        )
        startActivity(intent)
        finish()
    }
}
