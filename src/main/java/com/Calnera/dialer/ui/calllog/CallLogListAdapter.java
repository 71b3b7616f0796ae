/*
 * Extends SimpleAdapter so that each call-log row, after the usual key-to-view binding, gets a
 * call button that dials the number shown in that row.
 */
package com.Calnera.dialer.ui.calllog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Calnera.dialer.R;
import com.Calnera.dialer.ui.dialpad.DialerFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogListAdapter extends SimpleAdapter {

	Context mContext;
	
	ArrayList<HashMap<String, String>>data = new ArrayList<HashMap<String,String>>();

		public CallLogListAdapter(Context context,
				ArrayList<HashMap<String, String>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			
			mContext = context;
			this.data = data;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// SimpleAdapter fills the row's views from the map first, so textView_remote_number
			// already holds this row's number.
			View view = super.getView(position, convertView, parent);

			final TextView ph_number=(TextView) view.findViewById(R.id.textView_remote_number);

			final ImageView im_callType = (ImageView) view.findViewById(R.id.img_call);
			// Clickability is restored on every bind because a recycled row may have had it
			// switched off after a call.
			im_callType.setClickable(true);

			im_callType.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						// Calling needs the dialer service and the list fragment's account button
						// reading "Registered". After a call is requested, the image stops
						// accepting clicks until the row is rebound.
						if(DialerFragment.service != null && CallLogListFragment.mAccountChooserButton.textView.getText().equals("Registered")){
						DialerFragment.service.makeCallWithOptions(ph_number.getText().toString().trim(), 1,null);
						im_callType.setClickable(false);
					}
					else{
						Toast.makeText(mContext, "Please Register", Toast.LENGTH_LONG).show();
					}
					} catch (Exception e) {
					}
				}
			});
			return view;
		}
}
