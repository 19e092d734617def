/*
 * Fills a ListView with Realm attachments, one row per attachment that shows its filename. Tapping
 * a row sends an ACTION_VIEW intent for the attachment's file string, parsed as a URI.
 */
package com.raltetia.sectormentor.ui.activity_detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.model.realm.Attachment
import io.realm.OrderedRealmCollection
import io.realm.RealmBaseAdapter

class AttachmentListAdapter(
        private val context: Context,
        private val realmResults: OrderedRealmCollection<Attachment>
) : RealmBaseAdapter<Attachment>(realmResults) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        var view = convertView
        // A recycled row view is reused as it is, and a new one is inflated only when there is
        // none to reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.attachments_list_item, parent, false)
        }

        val text = view!!.findViewById<TextView>(R.id.title)
        val attachment = realmResults.get(position)
        text.text = attachment.filename
        // Set again on every bind, so a recycled row opens its current attachment and not the one
        // it showed before.
        text.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(attachment.file))
            context.startActivity(intent)
        }
        return view
    }
}
