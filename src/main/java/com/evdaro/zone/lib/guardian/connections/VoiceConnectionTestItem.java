/*
 * Shows a tappable row that runs the voice connection test and displays its progress and result.
 * When voice is supported, onCreate takes the VoiceConnectionTest from the activity's state
 * holder, or creates and stores one there, so a running test is found again when the item is
 * created anew. A click starts the test after a one-second delay and marks it in progress. The
 * item listens only while resumed, and testCompleted or a status check in onResume clears the
 * in-progress flag and redraws. getView maps the test's Status to text, a pass or fail icon and a
 * progress animation.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evdaro.zone.lib.guardian.data.GuardianData;

import org.apache.log4j.Logger;

public class VoiceConnectionTestItem extends PageItem
                                     implements View.OnClickListener, VoiceConnectionTest.Listener {

    public static final String ITEM_TYPE = "voice_test";

    private static Logger log = Logger.getLogger( VoiceConnectionTestItem.class );
    private static final int PROGRESS_TAG = R.string.progress_tag;
    private static int LAYOUT_ID = R.layout.connection_test_item;
    private static int TAG_ID = R.string.voice_connection_test_view_holder;

    private static TextViewStyle sTitleStyle = new TextViewStyle( "feature_title" );
    private static TextViewStyle sTextStyle = new TextViewStyle( "feature_text" );

    /**
     * Stays null when voice is not supported. In that case the item is never added to the view,
     * and the null checks below make the lifecycle calls do nothing.
     */
    private VoiceConnectionTest mVoiceConnectionTest = null;
    private ImageView mVoiceAnimation = null;
    /**
     * The item's own view of whether a run is under way. It is set on click and restored in
     * onCreate, and it blocks new runs until it is cleared.
     */
    private boolean mTestInProgress = false;

    private Handler mUIHandler = new Handler( );

    public VoiceConnectionTestItem( Page parent, Item item ) {
        super( parent, item );
    }

    @Override
    public void onCreate( DisplayableActivity context, Bundle savedInstanceState ) {
        super.onCreate( context, savedInstanceState );

        if( GuardianData.instance().isVoiceSupported() ) {
            DisplayableActivity.StateHolder stateHolder = context.getStateHolder( );
            String id = getItem().getId( );
            // The key joins the item id with "voice", so each item keeps its own test in the
            // shared state holder.
            String key = id + "voice";
            mVoiceConnectionTest = (VoiceConnectionTest) stateHolder.get( key );
            if( mVoiceConnectionTest == null ) {
                mVoiceConnectionTest = new VoiceConnectionTest( context );
                stateHolder.put( key, mVoiceConnectionTest );
            }
            else {
                // A reused test may still be running from before, so the flag is restored from its
                // status, not left false.
                mTestInProgress = mVoiceConnectionTest.getStatus( ) == VoiceConnectionTest.Status.STATUS_RUNNING;
            }
            context.addToView( this );
            context.addToLifecycle( this );
        }
    }

    @Override
    public void onResume( ) {
        super.onResume( );
        if ( mVoiceConnectionTest != null ) {
            mVoiceConnectionTest.setListener( this );
            // A test that finished while the item was paused had no listener to call. The status
            // is checked here instead, and the row is redrawn with the result.
            if ( mTestInProgress && mVoiceConnectionTest.getStatus( ) != VoiceConnectionTest.Status.STATUS_RUNNING ) {
                mTestInProgress = false;
                getContext( ).updateItemView( this );
            }
        }
    }

    @Override
    public void onPause( ) {
        if ( mVoiceConnectionTest != null ) {
            // Detached so results arriving while paused do not touch this item. onResume catches
            // up.
            mVoiceConnectionTest.setListener( null );
        }
        super.onPause( );
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View view = convertView;

        PageActivity context = getContext( );
        ViewHolder item = null;
        if( view == null ) {
            LayoutInflater inflater = context.getLayoutInflater( );
            view = inflater.inflate( LAYOUT_ID, null );
            item = new ViewHolder( view );
        }
        else {
            item = (ViewHolder) view.getTag( TAG_ID );
            if( item == null ) {
                item = new ViewHolder( view );
            }
        }
        // The whole row is the click target, set again on every bind because rows are recycled.
        view.setOnClickListener( this );
        Item data = getItem();

        item.title.setText( data.getTitle() );
        // Both result icons are hidden first, and only STATUS_SUCCESS or a failure status shows
        // one of them. A recycled row therefore never keeps a stale icon.
        item.statusCheck.setVisibility( View.GONE );
        item.statusFail.setVisibility( View.GONE );
        if( mVoiceConnectionTest != null ) {
            VoiceConnectionTest.Status testStatus = mVoiceConnectionTest.getStatus();
            boolean enableProgress = false;
            String voiceString = context.getString( R.string.voice_label );
            switch( testStatus ) {
                case STATUS_IDLE:
                    item.text.setText( context.getString( R.string.connection_test_start, voiceString ) );
                    break;

                case STATUS_RUNNING:
                    enableProgress = true;
                    item.text.setText( context.getString( R.string.connection_test_running, voiceString ) );
                    break;

                case STATUS_SUCCESS:
                    item.statusCheck.setVisibility( View.VISIBLE );
                    item.text.setText( context.getString( R.string.connection_test_ok, voiceString ) );
                    break;

                case STATUS_CANCELED:
                    item.text.setText( context.getString( R.string.connection_test_canceled, voiceString ) );
                    break;

                case STATUS_TIMED_OUT:
                case RESULT_ERROR_GENERIC_FAILURE:
                case RESULT_ERROR_NO_SERVICE:
                case RESULT_ERROR_NULL_PDU:
                case RESULT_ERROR_RADIO_OFF:
                default:
                    item.statusFail.setVisibility( View.VISIBLE );
                    item.text.setText( context.getString( R.string.connection_test_fail, voiceString ) );
                    break;
            }
            // Only RUNNING turns the animation on. The test object is passed as the tag, so
            // redraws during one run do not restart it.
            mVoiceAnimation = updateProgress( item.progress, enableProgress, mVoiceConnectionTest );
        }

        return view;
    }

    @Override
    public Params createActionParams() {
        return null;
    }

    @Override
    public void onClick( View v ) {
        runTest();
    }

    /**
     * Returns the same ImageView it was given, which may be null. The progress view must have an
     * AnimationDrawable background. Start and stop are posted to the UI handler, not called
     * inline.
     */
    private ImageView updateProgress( ImageView progress, boolean enable, Object tag ) {
        if ( progress != null ) {
            // the animation is started and stopped through the UI handler
            final AnimationDrawable animation = (AnimationDrawable) progress.getBackground( );
            if (animation != null) {
                if ( enable ) {
                    progress.setVisibility( View.VISIBLE );

                    // Starts only when the animation is idle and the view is not already tagged
                    // with this test, compared by identity, so repeated binds during a run post a
                    // single start.
                    if ( !animation.isRunning( ) && progress.getTag( PROGRESS_TAG ) != tag ) {
                        progress.setTag( PROGRESS_TAG, tag );
                        log.debug( "#### Starting animation " + animation + " for " + tag );
                        mUIHandler.post( new Runnable() {
                            public void run() {
                                animation.start( );
                            }
                        } );
                    }
                }
                else {
                    progress.setVisibility( View.GONE );

                    // Stops if the animation is running or a tag is still set. The tag is cleared
                    // so the next run's start check passes again.
                    if ( animation.isRunning( ) || progress.getTag( PROGRESS_TAG ) != null ) {
                        progress.setTag( PROGRESS_TAG, null );
                        log.debug( "##### Stopping animation " + animation + " for " + tag );
                        mUIHandler.post( new Runnable() {
                            public void run() {
                                animation.stop( );
                            }
                        } );
                    }
                }
            }
        }
        return progress;
    }

    /**
     * Static, unlike the holder in NetworkConnectionItem, because it needs only view references
     * and the static styles.
     */
    private static class ViewHolder {
        TextView title;
        TextView text;
        ImageView statusCheck;
        ImageView statusFail;
        ImageView progress;

        ViewHolder( View row ) {
            title = (TextView) row.findViewById( R.id.test_title );
            text = (TextView) row.findViewById( R.id.test_text );
            statusCheck = (ImageView) row.findViewById( R.id.status_check );
            statusFail = (ImageView) row.findViewById( R.id.status_fail );
            progress = (ImageView) row.findViewById( R.id.progress );
            sTitleStyle.apply( title );
            sTextStyle.apply( text );
            row.setTag( TAG_ID, this );
        }
    }

    public static class Factory extends PageItemFactory {

        @Override
        public void createPageItem( Page parentPage, Item item, PageItemContainer container, Intent data ) {
            try {
                container.addPageItem( parentPage, item, new VoiceConnectionTestItem( parentPage, item ) );
            }
            catch ( Throwable t ) {
                log.error( "Converting ConnectionType '" + item.getTemplate( ) + "'", t );
            }
        }
    }

    /**
     * A second tap during a run shows a toast instead of starting anything.
     */
    private void runTest( ) {
        if ( mTestInProgress ) {
            Toast.makeText( getContext(), getContext().getString( R.string.test_in_progress ), Toast.LENGTH_LONG ).show( );
        }
        else if ( mVoiceConnectionTest != null ) {
            log.debug( "Voice test != null" );
            // start returns false when the start is deferred, so the flag below is set whatever it
            // returns, and the row shows RUNNING at once.
            mVoiceConnectionTest.start( mUIHandler, 1000 );

            mTestInProgress = true;
            getContext().updateItemView( this );
        }
    }

    @Override
    public void testCompleted( VoiceConnectionTest.Status status, String errMessage ) {
        // Only clears the flag and redraws; getView reads the final status from the test, so
        // status and errMessage are not used here.
        mTestInProgress = false;
        getContext().updateItemView( this );
    }
}
