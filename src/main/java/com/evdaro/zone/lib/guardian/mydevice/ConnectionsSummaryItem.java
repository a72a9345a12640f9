package com.evdaro.zone.lib.guardian.mydevice;

import android.content.Context;
import android.os.Bundle;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.connections.ConnectionType;
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.connections.ConnectivityListener;

import org.apache.log4j.Logger;

/**
 * Item to draw the Connections section in the "my device" page
 */
public class ConnectionsSummaryItem extends MyDeviceItem implements ConnectivityListener {

    /**
     * Constant used in the JSON to identify this
     */
    public static final String TEMPLATE_TYPE = "connections";

    /**
     * Logger for this class
     */
    private Logger log = Logger.getLogger(ConnectionsSummaryItem.class);

    /**
     * The connection manager for this device
     */
    private Connectivity mConnectivity = null;

    /**
     * Constructor
     * 
     * @param page
     *            The page this item is associated with
     * @param item
     *            The item being managed
     */
    protected ConnectionsSummaryItem(Page page, Item item) {
        super(page, item);
    }

    /**
     * Called by the system when this item is being created.
     * 
     * @param context
     *            The activity creating this item
     * @param savedInstanceState
     *            Bundle of currently saved state
     */
    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);

        // Cached here; getStatusLine and getIconResource use this field, so they must not run
        // before onCreate.
        mConnectivity = Connectivity.instance(context);
        context.addToLifecycle(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with removeListener in onPause, so connectivity changes redraw this row only
        // while the page is resumed.
        Connectivity.instance(getContext()).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        Connectivity.instance(getContext()).removeListener(this);
    }

    @Override
    protected String getStatusLine(Item item) {

        Context context = getContext();
        StringBuilder html = new StringBuilder();

        // Find out the active network
        ConnectionType activeNetwork = mConnectivity.getActiveNetworkType();

        // Airplane mode is checked first, so it wins over both "not connected" and a named active
        // network.
        if (mConnectivity.isAirplaneMode()) {
            html.append("<b>").append(context.getString(R.string.device_connectivity_airplane_mode)).append("</b>");
        } 
        else if( activeNetwork == ConnectionType.NONE) {
            html.append("<b>").append(context.getString(R.string.device_connectivity_not_connected)).append("</b>");
        }
        else {
            html.append(formatStatusString(context,
                         R.string.my_device_wireless_connected_to,
                         mConnectivity.getActiveNetworkString()));
        }
        // The network summary is appended after the break whichever headline was chosen above.
        html.append("<br/>");
        html.append(mConnectivity.getNetworkSummaryAsHtml());
        return html.toString();
    }

    @Override
    protected int getStatusLineIndicator(Item item) {
        return 0;// Not used
    }

    @Override
    public void onConnectivityChange() {
        // The item keeps no connection state of its own, so a redraw that re-queries mConnectivity
        // is enough.
        log.debug("onConnectivityChange()");
        // Re-calculate and redraw
        getContext().updateItemView(this);
    }

    @Override
    protected int getIconResource(Item item) {
        // Find out the active network
        ConnectionType activeNetwork = mConnectivity.getActiveNetworkType();
        // Depends only on the active network type; airplane mode has no icon of its own here.
        return (activeNetwork == ConnectionType.NONE) ? 
                R.drawable.ic_connections_0 : R.drawable.ic_connections_default;
    }

    @Override
    protected int getIconIndicator(Item item) {
        return 0;// Not used
    }

}
