/*
 * Fills the overview group row for the data connection: network type label, active network string
 * with the Wi-Fi network name when on Wi-Fi, status label, and connected or not connected with a
 * matching icon. The item listens to Connectivity between onResume and onPause and redraws on each
 * change.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.os.Bundle;
import android.text.Html;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.connections.ConnectionType;
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.connections.ConnectivityListener;
import com.evdaro.zone.lib.selfcare.R;

public class DataOverviewItem extends GenericOverviewItem implements
    ConnectivityListener {

	public static final String TEMPLATE_TYPE = "connections_overview";
	private Connectivity mConnectivity = null;
  
  public DataOverviewItem( Page page, Item item) {
    super(page, item);
  }

  @Override
  public void onConnectivityChange() {
  	getContext().updateItemView(this);
  }
  
  public void onResume() {
  	super.onResume();
	  // Registered on resume and removed on pause, so redraws happen only while the page is
	  // visible.
	  Connectivity.instance(getContext()).addListener(this);
  }
  public void onPause() {
  	super.onPause();
	  Connectivity.instance(getContext()).removeListener(this);
  }
  
  @Override
	public void onCreate(DisplayableActivity context,Bundle savedInstanceState) {
		super.onCreate(context,savedInstanceState);
		mConnectivity = Connectivity.instance(context);
  }
	
	  @Override
	  public void setGroupItem(ViewHolder holder, Item item) {
	  	
	  	PageActivity context = getContext();
	  	// The same singleton as mConnectivity, fetched again from the current context.
	  	Connectivity connectivity = Connectivity.instance(context);

	  	holder.first_label.setText(Html.fromHtml(context.getString(R.string.network_type_label)));
	  	String connection;
	    if (connectivity.isConnectedToNetwork()) {
	    	connection = context.getString(R.string.connected);
	    	holder.summary_icon.setImageResource(R.drawable.ic_ov_data_network_connected);
	    }
	    else {
	    	connection = context.getString(R.string.not_connected);
	    	holder.summary_icon.setImageResource(R.drawable.ic_ov_data_network_not_connected);
	    }

	    holder.second_label.setText(Html.fromHtml(mConnectivity.getActiveNetworkString()));
	    // On Wi-Fi the plain network string just set is replaced by a formatted string that
	    // combines it with the Wi-Fi network name.
	    if(connectivity.getActiveNetworkType() == ConnectionType.NETWORK_WIFI)
			{
				int wifiResId = R.string.wifi_access_point_name;
				holder.second_label.setText(Html.fromHtml(context.getString(wifiResId,mConnectivity.getActiveNetworkString(),mConnectivity.getWiFiNetworkName())));
			}

	    holder.third_label.setText(Html.fromHtml(context.getString(R.string.status_label)));

	    holder.fourth_label.setText(connection);
	  	
	  }

}
