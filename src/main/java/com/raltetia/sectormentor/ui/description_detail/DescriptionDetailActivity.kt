/*
 * Shows the name and HTML description of one ActivityType. The id comes from the saved state or
 * from the launching intent, and it is stored on the view model before any Realm lookup. The
 * description is wrapped in a styled HTML page and loaded into a WebView. The id is saved again on
 * rotation.
 */
package com.raltetia.sectormentor.ui.description_detail

import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebSettings
import androidx.activity.viewModels
import com.raltetia.sectormentor.databinding.ActivityDescriptionDetailBinding
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.utils.Constants
import timber.log.Timber

class DescriptionDetailActivity : BaseActivity() {
    private val vm: DescriptionDetailViewModel by viewModels()
    private lateinit var binding: ActivityDescriptionDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDescriptionDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A saved state takes priority over the intent, so the id survives a recreation.
        if (savedInstanceState != null) {
            Timber.i("Restoring DescriptionDetailActivity from savedInstanceState.")
            vm.activityTypeId = savedInstanceState.getInt(Constants.ARG_ACTIVITY_TYPE_ID)
        } else {
            val extras = intent.extras
            // The intent must carry the id. Otherwise it stays null and the lookup below throws.
            vm.activityTypeId = extras?.getInt(Constants.ARG_ACTIVITY_TYPE_ID)
        }

        val at = vm.getActivityType(realm)
        Timber.i("Displaying description for ActivityTypeId = %d", at.id)

        val webView = binding.descriptionWebView
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.settings.javaScriptEnabled = true
        val content = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style type=\"text/css\">body {font-family: system-ui, sans-serif; font-size: 18px; padding: 20px;}a {color: #6969BF; text-decoration: none}blockquote {border-left: 10px solid #6969BF; padding: 0.5em 10px;}blockquote p {display: inline;}</style></head><body>${at.description}</body></html>"
        // The page is sent base64-encoded because the CSS holds '#' colour values, which loadData
        // would misread in plain data.
        val encoded = Base64.encodeToString(content.toByteArray(), Base64.DEFAULT)
        webView.loadData(encoded, "text/html", "base64")

        supportActionBar?.title = at.name
    }

    override fun onResume() {
        super.onResume()
        Timber.i("DescriptionDetailActivity displayed")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The id is read back from Realm here, so the lookup must still succeed when the state is
        // saved.
        outState.putInt(Constants.ARG_ACTIVITY_TYPE_ID, vm.getActivityType(realm).id)
        super.onSaveInstanceState(outState)
    }

}
