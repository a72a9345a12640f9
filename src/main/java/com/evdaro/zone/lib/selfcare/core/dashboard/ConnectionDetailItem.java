/*
 * Shows one dashboard row with icons for the 3G, 4G LTE and Wi-Fi connections, each labelled and
 * marked On or Off, and opens the matching network page when an icon is pressed. setupLayout reads
 * each connection's state from the Connectivity instance. It keeps the connections not marked
 * NOT_APPLICABLE, in 3G, 4G, Wi-Fi order, and picks a one-, two- or three-icon layout from how
 * many there are. getView then fills the left, middle and right slots from that list through a
 * ViewHolder cached on the row. Between onResume and onPause the item is a registered listener,
 * and onConnectivityChange refreshes the stored states and asks the activity to update the item's
 * view.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.connections.ConnectionState;
import com.evdaro.zone.lib.guardian.connections.ConnectionType;
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.connections.ConnectivityListener;
import com.evdaro.zone.lib.selfcare.R;

import java.util.ArrayList;

import org.apache.log4j.Logger;

//Implementing ConnectivityListener in order to receive updates about the current network connection state
public class ConnectionDetailItem extends PageItem implements ConnectivityListener {
   //TODO: Probably would be useful to make this an enum
   public static final String ITEM_TYPE = "data_connection_detail";
   /**
    * Slot codes passed to setViewElement; any value other than LEFT or MIDDLE is drawn in the
    * right slot.
    */
   public static final int LEFT = 0;
   public static final int MIDDLE = 1;
   /**
    * Item type that findItem looks for among the page's items when linking an icon to a page; the
    * template of such an item names a connection type.
    */
   public static final String NETWORK_ITEM_TYPE = "data_network_connections";
   public static final int RIGHT = 2;
   private static Logger log = Logger.getLogger(ConnectionDetailItem.class);

   /**
    * String resource id used only as the key for the row's ViewHolder tag, so setTag in the holder
    * and getTag in getView agree on where the holder is kept.
    */
   private static int TAG_ID = R.string.data_detail_view_holder;
   private static int LAYOUT_ID_THREE_ICONS = R.layout.data_detail_list_item3;
   private static int LAYOUT_ID_TWO_ICONS = R.layout.data_detail_list_item2;
   private static int LAYOUT_ID_ONE_ICON = R.layout.data_detail_list_item1;
   /**
    * This item's layout: setupLayout writes it, and getViewType, getView and the ViewHolder
    * constructor all read it.
    */
   private int LAYOUT_ID = LAYOUT_ID_THREE_ICONS;

   /**
    * Shared by every instance; the ViewHolder applies the title style to the heading and the slot
    * labels, and the text style to the On/Off values.
    */
   public static TextViewStyle sTitleStyle = new TextViewStyle( "feature_title" );
   public static TextViewStyle sTextStyle = new TextViewStyle( "feature_text" );

   // Custom data
   private Connectivity mConnectivity;
   /**
    * Fixed descriptors for the three connection types, each with its connected and not-connected
    * icons; their states are filled in by setupLayout and onConnectivityChange.
    */
   ConnectionDetailInfo mInfo3g = new ConnectionDetailInfo( ConnectionType.NETWORK_3G, R.drawable.ic_3g_connected, R.drawable.ic_3g_not_connected );
   ConnectionDetailInfo mInfo4g = new ConnectionDetailInfo( ConnectionType.NETWORK_4G_LTE, R.drawable.ic_4g_connected, R.drawable.ic_4g_not_connected );
   ConnectionDetailInfo mInfoWifi = new ConnectionDetailInfo( ConnectionType.NETWORK_WIFI, R.drawable.ic_wifi_connected, R.drawable.ic_wifi_not_connected );
   /**
    * Holds references to the three descriptors above rather than copies, so state updates on them
    * show in the next getView without rebuilding the list. Its order, 3G then 4G then Wi-Fi,
    * decides which slot each connection takes.
    */
   private ArrayList<ConnectionDetailInfo> mApplicableConnections = new ArrayList<ConnectionDetailInfo>();

   /**
    * Protected, so pages build this item through Factory.
    */
   protected ConnectionDetailItem( Page page, Item behavior ) {
      super( page, behavior );
   }

   @Override
   public void onCreate( DisplayableActivity context, Bundle savedInstanceState ) {
      // setupLayout must run before the item is added to the view, because getViewType and getView
      // depend on the layout id and list it sets.
      super.onCreate( context, savedInstanceState );
      setupLayout( context );
      context.addToView(this);
      context.addToLifecycle(this);
   }

   /**
    * Clears and rebuilds the applicable list on each call, then sets LAYOUT_ID to match its size.
    * Example: with 3G NOT_APPLICABLE and 4G and Wi-Fi reporting other states, the list holds 4G
    * and Wi-Fi, its size is 2 and the two-icon layout is chosen.
    */
   public void setupLayout(DisplayableActivity context) {
      mConnectivity = Connectivity.instance(context);
      mInfo3g.setConnState(mConnectivity.getConnectionState(ConnectionType.NETWORK_3G));
      mInfo4g.setConnState(mConnectivity.getConnectionState(ConnectionType.NETWORK_4G_LTE));
      mInfoWifi.setConnState(mConnectivity.getConnectionState(ConnectionType.NETWORK_WIFI));

      ConnectionType activeConnType = mConnectivity.getActiveNetworkType();

      log.info("Active Connection Type [" + activeConnType + "]");
      log.info("Current Connection State for " + mInfo3g.getConnType() + ": " + mInfo3g.getConnState());
      log.info("Current Connection State for " + mInfo4g.getConnType() + ": " + mInfo4g.getConnState());
      log.info("Current Connection State for " + mInfoWifi.getConnType() + ": " + mInfoWifi.getConnState());

      // Only display applicable connection types
      mApplicableConnections.clear();
      if (mInfo3g.getConnState() != ConnectionState.NOT_APPLICABLE) {
         mApplicableConnections.add(mInfo3g);
      }
      if (mInfo4g.getConnState() != ConnectionState.NOT_APPLICABLE) {
         mApplicableConnections.add(mInfo4g);
      }
      if (mInfoWifi.getConnState() != ConnectionState.NOT_APPLICABLE) {
         mApplicableConnections.add(mInfoWifi);
      }

      // Select layout base on number of applicable connection types
      switch (mApplicableConnections.size()) {
         case 1:
            LAYOUT_ID = LAYOUT_ID_ONE_ICON;
            break;
         case 2:
            LAYOUT_ID = LAYOUT_ID_TWO_ICONS;
            break;
         case 3:
         // An empty list also lands here, so zero applicable connections still selects the
         // three-icon layout while getView leaves all its slots unfilled.
         default:
            LAYOUT_ID = LAYOUT_ID_THREE_ICONS;
            break;
      }

   }

   @Override
   public void onResume() {
      super.onResume();

      // Registration is made on each resume and undone in onPause, so change callbacks reach this
      // item only between those two calls.
      DisplayableActivity context = getContext();
      Connectivity connectivity = Connectivity.instance(context);
      connectivity.addListener(this);

   }
   @Override
   public void onPause() {
      super.onPause();
      // Removes the listener added in onResume; without this the item would keep receiving
      // callbacks after the page pauses.
      Connectivity.instance(getContext()).removeListener(this);
   }

   /**
    * Builds the item for a page entry and hands it to the container, which is the only place an
    * instance is created here.
    */
   public static class Factory extends PageItemFactory {
      @Override
      public void createPageItem( Page page, Item item, PageItemContainer container, Intent intent ) {
         container.addPageItem( page, item, new ConnectionDetailItem( page, item ) );
      }
   }

   @Override
   public int getViewType() {
      // The layout resource id doubles as the view type, so items showing different icon counts
      // report different types.
      return LAYOUT_ID;
   }

   @Override
   public View getView( int position, View convertView, ViewGroup parent ) {
      // A null convertView means a fresh row is inflated from LAYOUT_ID; otherwise the holder
      // cached under TAG_ID is reused, and a new one is built if the tag is empty.
      View row = convertView;
      PageActivity context = getContext();
      ViewHolder holder = null;
      // Setup
      if ( row == null ) {
         // Inflate
         row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
         holder = new ViewHolder(row);
      } else {
         // get holder back from the tag of the recycled view
         holder = (ViewHolder) row.getTag(TAG_ID);

         // If we get a recycled view without the holder in the tag just recreate
         if ( holder == null ) {
            holder = new ViewHolder( row );
         }
      }
      // The heading text is fixed here rather than taken from the page item.
      holder.setHeadingLabel("Test Connections");

      // Slot placement follows the list order: one entry goes in the middle, two go left and
      // right, and three fill left, middle and right. With no entries the row keeps only its
      // heading.
      switch(mApplicableConnections.size()) {
         case 1:
         {
            ConnectionDetailInfo cdiCenter = mApplicableConnections.get(0);
            setViewElement(holder, cdiCenter, MIDDLE);
            setupTouchEvent(holder.data_icon_mid, cdiCenter.getConnType());
         }
            break;
         case 2:
         {
            ConnectionDetailInfo cdiLeft = mApplicableConnections.get(0);
            ConnectionDetailInfo cdiRight = mApplicableConnections.get(1);
            setViewElement(holder, cdiLeft, LEFT);
            setViewElement(holder, cdiRight, RIGHT);
            setupTouchEvent(holder.data_icon_left, cdiLeft.getConnType());
            setupTouchEvent(holder.data_icon_right, cdiRight.getConnType());
         }
            break;
         case 0:
            break;
         case 3:
         default:
         {
            ConnectionDetailInfo cdiLeft = mApplicableConnections.get(0);
            ConnectionDetailInfo cdiCenter = mApplicableConnections.get(1);
            ConnectionDetailInfo cdiRight = mApplicableConnections.get(2);
            setViewElement(holder, cdiLeft, LEFT);
            setViewElement(holder, cdiCenter, MIDDLE);
            setViewElement(holder, cdiRight, RIGHT);
            setupTouchEvent(holder.data_icon_left, cdiLeft.getConnType());
            setupTouchEvent(holder.data_icon_mid, cdiCenter.getConnType());
            setupTouchEvent(holder.data_icon_right, cdiRight.getConnType());
         }
            break;
      }

      return row;
   }

   /**
    * Chooses the icon and value text from the state: OFF gives the not-connected icon and "Off",
    * CONNECTED gives the connected icon and "On", and any other state, a null one included, gives
    * the not-connected icon but still "On". Each holder setter does nothing when the current
    * layout lacks that slot.
    */
   public void setViewElement( ViewHolder holder, ConnectionDetailInfo connDetailInfo, int position ) {
      PageActivity context = getContext();
      ConnectionState connState = connDetailInfo.getConnState();
      int dataIconConnId = connDetailInfo.getIconConnected();
      int dataIconNotConnId = connDetailInfo.getIconNotConnected();

      log.info("Current Connection State [" + connState + "]");

      switch(position) {
         case LEFT:
            holder.setDataLabelLeft(connDetailInfo.getLabel(context));
            if (connState == ConnectionState.OFF) {
               holder.setDataIconLeft(dataIconNotConnId);
               holder.setDataValueLeft("Off");
            } else {
               if (connState == ConnectionState.CONNECTED) {
                  holder.setDataIconLeft(dataIconConnId);
               } else {
                  holder.setDataIconLeft(dataIconNotConnId);
               }
               holder.setDataValueLeft("On");
            }
            break;
         case MIDDLE:
            holder.setDataLabelMid(connDetailInfo.getLabel(context));
            if (connState == ConnectionState.OFF) {
               holder.setDataIconMid(dataIconNotConnId);
               holder.setDataValueMid("Off");
            } else {
               if (connState == ConnectionState.CONNECTED) {
                  holder.setDataIconMid(dataIconConnId);
               } else {
                  holder.setDataIconMid(dataIconNotConnId);
               }
               holder.setDataValueMid("On");
            }
            break;
         case RIGHT:
         default:
            holder.setDataLabelRight(connDetailInfo.getLabel(context));
            if (connState == ConnectionState.OFF) {
               holder.setDataIconRight(dataIconNotConnId);
               holder.setDataValueRight("Off");
            } else {
               if (connState == ConnectionState.CONNECTED) {
                  holder.setDataIconRight(dataIconConnId);
               } else {
                  holder.setDataIconRight(dataIconNotConnId);
               }
               holder.setDataValueRight("On");
            }
            break;
      }
   }

   @Override
   public void onConnectivityChange() {
      // Relies on mConnectivity set by setupLayout, so onCreate must have run first. Only the
      // three states are refreshed; the applicable list and LAYOUT_ID stay as setupLayout left
      // them.
      mInfo3g.setConnState(mConnectivity.getConnectionState(ConnectionType.NETWORK_3G));
      mInfo4g.setConnState(mConnectivity.getConnectionState(ConnectionType.NETWORK_4G_LTE));
      mInfoWifi.setConnState(mConnectivity.getConnectionState(ConnectionType.NETWORK_WIFI));

      log.info("Current Connection State for " + mInfo3g.getConnType() + ": " + mInfo3g.getConnState());
      log.info("Current Connection State for " + mInfo4g.getConnType() + ": " + mInfo4g.getConnState());
      log.info("Current Connection State for " + mInfoWifi.getConnType() + ": " + mInfoWifi.getConnState());

      getContext().updateItemView(this);
   }

   /**
    * Binds the icon to the page of the network item found for connType. When the view or the item
    * is missing, no listener is set and any listener already on a recycled icon stays in place.
    */
   public void setupTouchEvent(ImageView view, ConnectionType connType) {
      Item cachedItem;
      log.debug("setupTouchEvent for imageview - connectionType [" + connType.toString() + "]");
      cachedItem = findItem(connType);
      if ((view != null) && (cachedItem != null)) {
         // The uri is read once here and captured by the listener, so the press uses the value the
         // item had when the row was drawn.
         final String uri = cachedItem.getUri();

         view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               boolean actionProcessed = false;

               // Only the press-down event is handled and reported as consumed; every other event
               // returns false and is left to the view's own handling.
               if (event.getAction() == MotionEvent.ACTION_DOWN) {
                  //Open the page of the matching connection item when the icon is pressed
                  Action.instance().doAction(getContext(), new Params("page", uri, "", null, null));
                  actionProcessed = true;
               }
               return actionProcessed;
            }
         });
      }
   }

   /**
    * Scans the page's items in order and returns the first one of NETWORK_ITEM_TYPE whose
    * template, read as a ConnectionType name, equals callingType. Returns null when callingType is
    * null or no item matches.
    */
   public Item findItem(ConnectionType callingType) {
      Item connectionItem = null;
      ConnectionType cType = null;

      if (callingType != null) {
         ArrayList<Item> items = getPage().getItems();
         for (Item item : items) {
            if (item.getType().equals(NETWORK_ITEM_TYPE)) {
               // The item's template names its connection type
               cType = ConnectionType.valueOf(item.getTemplate());
               if (callingType == cType) {
                  connectionItem = item;
                  break;
               }
            }
         }
      }
      return connectionItem;
   }

   /**
    * Non-static inner class, so each instance belongs to an enclosing item. Ties a connection type
    * to its two icon resources, its label resource and the last state read from Connectivity.
    */
   public class ConnectionDetailInfo {
      private ConnectionType mConnType;
      private ConnectionState mConnState;
      private int mIconConnectedId;
      private int mIconNotConnectedId;
      private int mLabelId;

      public ConnectionDetailInfo() {

      }

      public ConnectionDetailInfo(ConnectionType connType) {
         this.mConnType = connType;
      }

      /**
       * With a null type nothing is stored, leaving the type null and both icon ids and the label
       * id at zero.
       */
      public ConnectionDetailInfo(ConnectionType connType, int connectedId, int notConnectedId) {
         if (connType != null) {
            mConnType = connType;
            mIconConnectedId = connectedId;
            mIconNotConnectedId = notConnectedId;
            mLabelId = connType.getNameResId();
         }
      }

      public ConnectionType getConnType() {
         return mConnType;
      }

      public void setConnType(ConnectionType mConnType) {
         this.mConnType = mConnType;
      }

      public ConnectionState getConnState() {
         return mConnState;
      }

      public void setConnState(ConnectionState mConnState) {
         this.mConnState = mConnState;
      }

      public int getIconConnected() {
         return mIconConnectedId;
      }

      public void setIconConnected(int mIconConnectedId) {
         this.mIconConnectedId = mIconConnectedId;
      }

      public int getIconNotConnected() {
         return mIconNotConnectedId;
      }

      public void setIconNotConnected(int mIconNotConnectedId) {
         this.mIconNotConnectedId = mIconNotConnectedId;
      }

      /**
       * Without a context the label is an empty string instead of a lookup of mLabelId.
       */
      public String getLabel(DisplayableActivity context) {
         return context != null ? context.getString(mLabelId) : "";
      }

      public int getLabelId() {
         return mLabelId;
      }

      public void setLabelId(int mLabelId) {
         this.mLabelId = mLabelId;
      }
   }

   /**
    * Android code for optimizing performance of list views by retaining the views in memory
    */
   private class ViewHolder {
      TextView heading_label;
      ImageView data_icon_left;
      TextView data_label_left;
      TextView data_value_left;
      ImageView data_icon_mid;
      TextView data_label_mid;
      TextView data_value_mid;
      ImageView data_icon_right;
      TextView data_label_right;
      TextView data_value_right;

      /**
       * Looks up only the views that the current LAYOUT_ID contains and leaves the other slots
       * null, then stores itself on the row under TAG_ID so a recycled row can hand it back.
       */
      ViewHolder( View row ) {
         heading_label = (TextView) row.findViewById(R.id.heading_label);
         sTitleStyle.apply(heading_label);

         // For example, the one-icon layout binds just the middle slot, so any left or right
         // setter called later stops at its null check.
         if (LAYOUT_ID == LAYOUT_ID_ONE_ICON) {
            data_icon_mid = (ImageView) row.findViewById(R.id.data_icon_mid);
            data_label_mid = (TextView) row.findViewById(R.id.data_title_mid);
            data_value_mid = (TextView) row.findViewById(R.id.data_value_mid);
            sTitleStyle.apply(data_label_mid);
            sTextStyle.apply(data_value_mid);
         } else if (LAYOUT_ID == LAYOUT_ID_TWO_ICONS) {
            data_icon_left = (ImageView) row.findViewById(R.id.data_icon_left);
            data_label_left = (TextView) row.findViewById(R.id.data_title_left);
            data_value_left = (TextView) row.findViewById(R.id.data_value_left);
            data_icon_right = (ImageView) row.findViewById(R.id.data_icon_right);
            data_label_right = (TextView) row.findViewById(R.id.data_title_right);
            data_value_right = (TextView) row.findViewById(R.id.data_value_right);
            sTitleStyle.apply(data_label_left);
            sTextStyle.apply(data_value_left);
            sTitleStyle.apply(data_label_right);
            sTextStyle.apply(data_value_right);
         } else {
            data_icon_left = (ImageView) row.findViewById(R.id.data_icon_left);
            data_label_left = (TextView) row.findViewById(R.id.data_title_left);
            data_value_left = (TextView) row.findViewById(R.id.data_value_left);
            data_icon_mid = (ImageView) row.findViewById(R.id.data_icon_mid);
            data_label_mid = (TextView) row.findViewById(R.id.data_title_mid);
            data_value_mid = (TextView) row.findViewById(R.id.data_value_mid);
            data_icon_right = (ImageView) row.findViewById(R.id.data_icon_right);
            data_label_right = (TextView) row.findViewById(R.id.data_title_right);
            data_value_right = (TextView) row.findViewById(R.id.data_value_right);
            sTitleStyle.apply(data_label_left);
            sTextStyle.apply(data_value_left);
            sTitleStyle.apply(data_label_mid);
            sTextStyle.apply(data_value_mid);
            sTitleStyle.apply(data_label_right);
            sTextStyle.apply(data_value_right);
         }

         row.setTag( TAG_ID, this );
      }

      /**
       * Every text setter passes its string through Html.fromHtml, so markup in labels and values
       * is rendered, and skips the call when its view was not bound for this layout.
       */
      public void setHeadingLabel(String headingLabel) {
         if (heading_label != null) {
            heading_label.setText(Html.fromHtml(headingLabel));
         }
      }

      public void setDataIconLeft(int imageRes) {
         if (data_icon_left != null) {
            data_icon_left.setImageResource(imageRes);
         }
      }

      public void setDataLabelLeft(String tempLabel) {
         if (data_label_left != null) {
            data_label_left.setText(Html.fromHtml(tempLabel));
         }
      }

      public void setDataValueLeft(String tempValue) {
         if (data_value_left != null) {
            data_value_left.setText(Html.fromHtml(tempValue));
         }
      }

      public void setDataIconMid(int imageRes) {
         if (data_icon_mid != null) {
            data_icon_mid.setImageResource(imageRes);
         }
      }

      public void setDataLabelMid(String voltLabel) {
         if (data_label_mid != null) {
            data_label_mid.setText(Html.fromHtml(voltLabel));
         }
      }

      public void setDataValueMid(String voltValue) {
         if (data_value_mid != null) {
            data_value_mid.setText(Html.fromHtml(voltValue));
         }
      }

      public void setDataIconRight(int imageRes) {
         if (data_icon_right != null) {
            data_icon_right.setImageResource(imageRes);
         }
      }

      public void setDataLabelRight(String remLabel) {
         if (data_label_right != null) {
            data_label_right.setText(Html.fromHtml(remLabel));
         }
      }

      public void setDataValueRight(String remValue) {
         if (data_value_right != null) {
            data_value_right.setText(Html.fromHtml(remValue));
         }
      }
   }
}
