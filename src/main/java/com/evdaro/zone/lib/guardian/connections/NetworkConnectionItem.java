/*
 * Shows one network connection type as a page row with a title, a status text and a status icon,
 * and keeps that row in step with connectivity changes. The Factory turns an item's template
 * string into a ConnectionType and adds the row to the container. During onCreate the row fetches
 * the shared Connectivity and reads its state, then joins the view and the lifecycle only if the
 * type applies to the device. While resumed it is registered as a listener, and each change
 * re-reads the state and asks the activity to redraw the row through getView.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;

import org.apache.log4j.Logger;

public class NetworkConnectionItem extends PageItem
    implements ConnectivityListener {

    public static final String ITEM_TYPE = "network_connections";

    public static final String TEMPLATE_CURRENT = "current";

    private static Logger log = Logger.getLogger( NetworkConnectionItem.class );
    private static int LAYOUT_ID = R.layout.connection_list_item;
    private static int TAG_ID = R.string.network_connection_item_view_holder;

    private static TextViewStyle sTitleStyle = new TextViewStyle( "feature_title" );
    private static TextViewStyle sTextStyle = new TextViewStyle( "feature_text" );

    /**
     * Starts as UNKNOWN until onCreate reads the real state; getView uses it to choose the icon
     * and the status text.
     */
    private ConnectionState mConnectionState = ConnectionState.UNKNOWN;
    private ConnectionType mConnectionType;
    /**
     * Assigned only in onCreate, and dereferenced by onConnectivityChange, getView, onResume and
     * onPause, so onCreate must run before any of them.
     */
    private Connectivity mConnectivity;

    protected NetworkConnectionItem( Page page, Item item, ConnectionType type ) {
        super( page, item );
        mConnectionType = type;
    }

    @Override
    public void onConnectivityChange( ) {
        // Only the state is cached here; the status string is fetched again from Connectivity each
        // time getView runs.
        mConnectionState = mConnectivity.getConnectionState( mConnectionType );
        getContext().updateItemView( this );
    }

    @Override
    public int getViewType( ) {
        return LAYOUT_ID;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View view = convertView;

        PageActivity context = getContext();
        ViewHolder item = null;
        // A new row is inflated and given a holder; a recycled row reuses the holder tagged on it,
        // or gets one built now if it has none.
        if ( view == null ) {
            LayoutInflater inflater = context.getLayoutInflater( );
            view = inflater.inflate( LAYOUT_ID, null );
            item = new ViewHolder( view );
        }
        else {
            item = (ViewHolder) view.getTag( TAG_ID );
            if ( item == null ) {
                item = new ViewHolder( view );
            }
        }

        item.title.setText( item.titleText );

        // The icon defaults to "not connected". OFF swaps in the n/a icon and the plain "off"
        // text, and CONNECTED swaps in the connected icon. Any other state, UNKNOWN for example,
        // keeps the default icon but still shows the status string.
        int resId = R.drawable.sym_not_connected;
        if ( mConnectionState == ConnectionState.OFF ) {
            item.status.setText( item.statusTextOff );
            resId = R.drawable.sym_na;
        }
        else {
            if ( mConnectionState == ConnectionState.CONNECTED ) {
                resId = R.drawable.sym_connected;
            }
            // The status string from Connectivity is put into the device_connectivity_on_status
            // format and then parsed as HTML, so markup in either one is rendered.
            CharSequence statusText = Html.fromHtml( context.getString( R.string.device_connectivity_on_status,
                    mConnectivity.getStatusString(mConnectionType) ) );
            item.status.setText( statusText );
        }
        item.statusIcon.setImageResource( resId );

        return view;
    }

    @Override
    public void onCreate( DisplayableActivity context, Bundle savedInstanceState ) {
        super.onCreate( context, savedInstanceState );

        mConnectivity = Connectivity.instance( context );
        mConnectionState = mConnectivity.getConnectionState( mConnectionType );
        log.error( "Connection State for " + mConnectionType + ": " + mConnectionState );
        // A NOT_APPLICABLE type is never added to the view or the lifecycle, so it gets no row and
        // no onResume/onPause calls.
        if ( mConnectionState != ConnectionState.NOT_APPLICABLE ) {
            context.addToView( this );
            context.addToLifecycle( this );
        }
    }

    @Override
    public void onResume( ) {
        super.onResume( );
        // Paired with removeListener in onPause, so change callbacks reach the row only while it
        // is resumed.
        mConnectivity.addListener( this );
    }

    @Override
    public void onPause( ) {
        mConnectivity.removeListener( this );
        super.onPause( );
    }

    /**
     * Inner class so it can read the enclosing item's context and mConnectionType. The title and
     * "off" texts are parsed once per row, not on every getView.
     */
    private class ViewHolder {
        PageActivity context;
        TextView title;
        TextView status;
        CharSequence titleText;
        CharSequence statusTextOff;
        ImageView statusIcon;

        ViewHolder( View row ) {
            context = getContext( );
            title = (TextView) row.findViewById( R.id.item_title );
            status = (TextView) row.findViewById( R.id.status );
            statusIcon = (ImageView) row.findViewById( R.id.status_check );
            titleText = Html.fromHtml( context.getString( mConnectionType.getNameResId() ) );
            statusTextOff = Html.fromHtml( context.getString( R.string.off ) );

            sTitleStyle.apply( title );
            sTextStyle.apply( status );

            // The tag is keyed by a resource id, which lets getView find the holder again on a
            // recycled row.
            row.setTag( TAG_ID, this );
        }

    }

    public static class Factory extends PageItemFactory {

        @Override
        public void createPageItem( Page page, Item item, PageItemContainer container, Intent intent ) {
            try {
                // The template must exactly match a ConnectionType constant name. A mismatch or a
                // null template throws; the throw is caught below and logged, and no row is added.
                ConnectionType connectionType = ConnectionType.valueOf( item.getTemplate( ) );
                container.addPageItem( page, item, new NetworkConnectionItem( page, item, connectionType ) );
            }
            catch ( Throwable t ) {
                log.error( "Error creating page item " + item.toString( ), t );
            }
        }

        private void addConnectionItem( PageItemContainer container, Page page, Item item, ConnectionType type ) {
            item.setAction( "page" );
            String uri = type.name( ) + "Connection";
            item.setUri( uri );
            container.addPageItem( page, item, new NetworkConnectionItem( page, item, type ) );
        }
    }
}
