/*
 * Adds a tappable page row that runs a data-connection test for one ConnectionType and shows its
 * progress and outcome. The DataConnectionTest object is kept in the activity's state holder, so a
 * running test survives the activity being recreated; this item only reattaches itself as the
 * test's listener and context. A click starts the test and redraws the row, and each status change
 * from the test triggers another redraw. getView maps the test's current status to a message, a
 * check or fail icon, and a progress animation. On pause the item detaches the test's context and
 * listener, and on resume it reattaches them.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;

import org.apache.log4j.Logger;

public class ConnectionTestItem extends PageItem implements
        View.OnClickListener, DataConnectionTest.ConnectionListener {

    private static final Logger log = Logger.getLogger(ConnectionTestItem.class);

    /**
     * A view-tag key under which the progress view records the test object its animation was
     * started for.
     */
    private static final int PROGRESS_TAG = R.string.progress_tag;

    private static int LAYOUT_ID = R.layout.connection_test_item;
    private static int TAG_ID = R.string.connection_test_item_view_holder;

    public final static String ITEM_TYPE = "connection_test";

    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    private Connectivity mConnectivity = null;
    private ConnectionType mConnectionType = ConnectionType.NONE;
    private DataConnectionTest mDataConnectionTest = null;

    private ImageView mDataAnimation = null;
    /**
     * Becomes true when a click on this instance starts a test. onCreate resets it, so a recreated
     * item starts with false even if the kept test is still running.
     */
    private boolean mTestInProgress = false;

    /**
     * Created with the thread that builds the item, so posted animation calls run on that thread's
     * looper.
     */
    private Handler mUIHandler = new Handler();

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            try {
                // valueOf requires the template to exactly match a constant name; a mismatch is
                // logged and the row is skipped.
                ConnectionType connectionType = ConnectionType.valueOf(item.getTemplate());
                container.addPageItem(page, item, new ConnectionTestItem(page, item, connectionType));
            } catch (Throwable t) {
                log.error("Converting ConnectionType '" + item.getTemplate() + "'", t);
            }
        }
    }

    private static class ViewHolder {
        TextView title;
        TextView text;
        ImageView statusCheck;
        ImageView statusFail;
        ImageView progress;

        ViewHolder(View row) {
            title = (TextView) row.findViewById(R.id.test_title);
            text = (TextView) row.findViewById(R.id.test_text);
            statusCheck = (ImageView) row.findViewById(R.id.status_check);
            statusFail = (ImageView) row.findViewById(R.id.status_fail);
            progress = (ImageView) row.findViewById(R.id.progress);
            sTitleStyle.apply(title);
            sTextStyle.apply(text);
            row.setTag(TAG_ID, this);
        }
    }

    public ConnectionTestItem(Page page, Item item, ConnectionType connectionType) {
        super(page, item);
        mConnectionType = connectionType;
    }

    @Override
    public void onCreate(DisplayableActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        mConnectivity = Connectivity.instance(activity);
        activity.addToView(this);
        activity.addToLifecycle(this);

        DisplayableActivity.StateHolder stateHolder = activity.getStateHolder();
        // The key is the item id plus "data"; an id of "42" gives "42data". Each test row on a
        // page therefore keeps its own test object.
        String dataKey = this.getItem().getId() + "data";
        mDataConnectionTest = (DataConnectionTest) stateHolder.get(dataKey);
        // On the first creation a new test is stored. After recreation the stored one is reused,
        // so its running state and last status carry over.
        if (mDataConnectionTest == null) {
            mDataConnectionTest = new DataConnectionTest(activity);
            stateHolder.put(dataKey, mDataConnectionTest);
        }
        // Moves the listener from any earlier instance to this one, so status changes reach the
        // item that is currently showing.
        mDataConnectionTest.setListener(this);
        mTestInProgress = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The context is restored here because onPause set it to null.
        mDataConnectionTest.setContext(this.getContext());
        mDataConnectionTest.setListener(this);
        // onPause removes the listener, so a test started here that ended while paused never
        // notified this item. One redraw shows its final result.
        if (mTestInProgress && (mDataConnectionTest.getStatus() != DataConnectionTest.Status.STATUS_RUNNING)) {
            this.getContext().updateItemView(this);
        }
    }

    @Override
    public void onPause() {
        // Guards against a pause arriving when no test object was set up.
        if (mDataConnectionTest != null) {
            mDataConnectionTest.setContext(null);
            mDataConnectionTest.removeListener();
        }
        super.onPause();
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        ViewHolder holder;

        PageActivity context = this.getContext();
        if (result == null) {
            result = context.getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(result);
        } else {
            holder = (ViewHolder) result.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(result);
            }
        }

        // The click listener is attached on every bind, so a recycled row always starts this
        // item's test.
        result.setOnClickListener(this);

        Item item = this.getItem();
        holder.title.setText(item.getTitle());
        // Both status icons are hidden first and only the matching case shows one. Without this, a
        // recycled row could keep a stale check or cross.
        holder.statusCheck.setVisibility(View.GONE);
        holder.statusFail.setVisibility(View.GONE);
        boolean showProgress = false;

        DataConnectionTest.Status status = mDataConnectionTest.getStatus();

        // Every failure variant shares one message and the fail icon, idle and user-cancel show no
        // icon, and only RUNNING turns on the progress animation. Each message has the connection
        // type's name formatted into it; for NETWORK_WIFI that is its wifi name resource.
        switch (status) {
            case STATUS_IDLE:
                holder.text.setText(context.getString(R.string.connection_test_start, context.getString(mConnectionType.getNameResId())));
                break;
            case STATUS_RUNNING:
                holder.text.setText(context.getString(R.string.connection_test_running, context.getString(mConnectionType.getNameResId())));
                showProgress = true;
                break;
            case STATUS_SUCCESS:
                holder.text.setText(context.getString(R.string.connection_test_ok, context.getString(mConnectionType.getNameResId())));
                holder.statusCheck.setVisibility(View.VISIBLE);
                break;
            case STATUS_FAILURE:
            case STATUS_FAILURE_ONVOICECALL:
            case STATUS_FAILURE_AIRPLANEMODE:
            case STATUS_FAILURE_INACTIVEDEVICE:
            case STATUS_FAILURE_WIFION:
            case STATUS_FAILURE_UNSUPPORTED_TYPE:
                holder.text.setText(context.getString(R.string.connection_test_fail, context.getString(mConnectionType.getNameResId())));
                holder.statusFail.setVisibility(View.VISIBLE);
                break;
            case STATUS_USER_CANCEL:
                holder.text.setText(context.getString(R.string.connection_test_canceled, context.getString(mConnectionType.getNameResId())));
                break;
        }

        // Hands the progress view and the test object to updateProgress, which uses the object as
        // the tag to detect whether the animation is already running for this test.
        mDataAnimation = updateProgress(holder.progress, showProgress, mDataConnectionTest);
        return result;
    }

    /**
     * Shows or hides the progress view and starts or stops its frame animation, then returns the
     * view. The view's background must be an AnimationDrawable or the cast throws; a null view or
     * null background skips everything. Start and stop are posted to the handler, so they run
     * after the current bind has returned.
     */
    private ImageView updateProgress(ImageView progress, boolean showProgress, Object tag) {

        if (progress != null) {
            final AnimationDrawable animation = (AnimationDrawable) progress.getBackground();
            if (animation != null) {
                if (showProgress) {
                    progress.setVisibility(View.VISIBLE);
                    // The tag check stops repeated binds during one run from restarting the
                    // animation: it starts only when the animation is idle and the view is not
                    // already tagged with this test.
                    if (!animation.isRunning() && progress.getTag(PROGRESS_TAG) != tag) {
                        progress.setTag(PROGRESS_TAG, tag);
                        log.debug("#### Starting animation " + animation + " for " + tag);
                        mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        animation.start();
                                    }
                                    
                                });
                        
                    }
                } else {
                    progress.setVisibility(View.GONE);
                    // Clearing the tag here lets the next run start the animation again. For
                    // example, a test that reaches SUCCESS clears the tag and posts a stop.
                    if (animation.isRunning() || progress.getTag(PROGRESS_TAG) != null) {
                        progress.setTag(PROGRESS_TAG, null);
                        log.debug("##### Stopping animation " + animation + " for " + tag);
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                animation.stop();
                            }
                        });
                    }
                }
            }
        }
        return progress;
    }

    @Override
    public void onClick(View v) {
        log.debug("Testing " + mConnectionType);
        runTest();
    }


    /**
     * Starts the test for this row's type, marks it as started here, and redraws at once so the
     * row shows whatever status startTest has set. Nothing happens if there is no test object.
     */
    private void runTest() {
        if (mDataConnectionTest != null) {
            log.debug("Data test != null");
            mDataConnectionTest.startTest(mConnectionType);
            mTestInProgress = true;
            this.getContext().updateItemView(this);
        }
    }

    @Override
    public void onStatusChange(DataConnectionTest.Status status) {
        this.getContext().updateItemView(this);
    }

    @Override
    public Params createActionParams() {
        // Gives no action parameters; starting the test is handled by onClick on the row instead.
        return null;
    }
}
