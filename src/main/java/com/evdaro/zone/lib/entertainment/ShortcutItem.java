/*
 * Offers, once, to put an entertainment shortcut on the home screen when its page item is created.
 * onCreate reads the boolean "is_created" from the private "ez_zone" preferences and shows
 * ConfirmDialog while it is false. The item itself draws no view. Either dialog button calls
 * setPrefs, which stores true so the offer does not return. The positive button also has
 * ShortcutActivity broadcast the install request.
 */
package com.evdaro.zone.lib.entertainment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.sprint.dev.R;

public class ShortcutItem extends PageItem {
	public final static String ITEM_TYPE = "install_ent_shortcut";
	private static final String TAG = "ShortcutItem";
	private Context mContext;
	/**
	 * Serves as the default when "is_created" was never saved. It is never changed, so the first
	 * run shows the dialog.
	 */
	private boolean isCreated = false;
	ConfirmDialog cDialog;

    public ShortcutItem(Page page, Item item) {
        super(page, item);
    }
    
    public void onCreate( DisplayableActivity context, Bundle state ) {
    	super.onCreate(context, state);
    	Log.d(TAG,"onCreate(): " + getItem().toString() );
    	mContext = getContext();
    	Log.e("mContext",getContext() +"");
    	//Shortcut Prefs for if the shortcut has already been created    
		SharedPreferences myPrefs = mContext.getSharedPreferences("ez_zone", Context.MODE_PRIVATE);
		boolean isShortcut = myPrefs.getBoolean("is_created",isCreated);
		if(!isShortcut){
	    	cDialog = new ConfirmDialog();
	    	// Shown with the activity's platform fragment manager, which is why ConfirmDialog
	    	// extends the platform DialogFragment.
	    	cDialog.show(getContext().getFragmentManager(), "confirm_dialog");
		}
    }
	
	public int getViewType() {
    	return 0;
    }
	
	@SuppressLint("WorldReadableFiles")
	public static void setPrefs(Context context){
		
		//Shortcut Prefs for if the shortcut has already been created    
		SharedPreferences shortcutPrefs = context.getSharedPreferences("ez_zone", Context.MODE_PRIVATE);
		SharedPreferences.Editor shortEdit = shortcutPrefs.edit();
		shortEdit.putBoolean("is_created", true);
		// commit writes synchronously, so the flag is stored before the button handler goes on.
		shortEdit.commit();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent extras) {
			container.addPageItem(page, item, new ShortcutItem(page, item) );
		}
	}
	
/**
 * Public and static, so the fragment manager can re-create it; it works in the activity it is
 * attached to.
 */
public static class ConfirmDialog extends DialogFragment{
	AlertDialog.Builder dialog;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage(R.string.shortcut_dialog_message);
		dialog.setNegativeButton(R.string.shortcut_negative, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Declining also saves the flag, so the question is asked only until it has been
				// answered once.
				setPrefs(getActivity());
				dialog.dismiss();
			}
		 });
		dialog.setPositiveButton(R.string.shortcut_positive, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				setPrefs(getActivity());
				// Serves only to carry the dialog's activity as the context through which
				// setShortcut sends the install broadcast.
				ShortcutActivity ent_me = new ShortcutActivity(getActivity());
				ent_me.setShortcut();
			
			}
		});
		
		return dialog.create();
	}
}

}
