package com.evdaro.zone.lib.guardian.power_settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is used to add a button to the Power Settings page used to apply
 * one of the power management options.
 *
 */
public class ApplyButton extends PageItem implements View.OnClickListener {

	private final static int TAG_ID = R.string.apply_button_view_holder;

	private static int LAYOUT_ID = R.layout.apply_button;

	/**
	 * Logger
	 */
	private static Logger log = Logger.getLogger(ApplyButton.class);
	
	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
	private static TextViewStyle sButtonStyle = new TextViewStyle("button_style");
	
	/**
	 * Type of the ApplyButton
	 */
	public final static String ITEM_TYPE = "apply_power_policy";

	/**
	 * Replaced by the constructor; the factory derives it from the item template.
	 */
	private PowerUsage mPowerUsage = PowerUsage.UNKNOWN;

	/**
	 * Icon shown when the item has no image of its own.
	 */
	private int mIconResId = R.drawable.transparent;

	/**
	 * Constructor.
	 *
	 * @param page
	 * @param item
	 * @param usageLevel
	 */
	public ApplyButton(Page page, Item item, PowerUsage usageLevel) {
		super(page, item);
		mPowerUsage = usageLevel;
	}

	/**
	 * Constructor with the icon to show when the item has no image.
	 *
	 * @param page
	 * @param item
	 * @param usageLevel
	 * @param iconResId drawable resource id of the icon
	 */
	public ApplyButton(Page page, Item item, PowerUsage usageLevel, int iconResId) {
		this(page, item, usageLevel);
		mIconResId = iconResId;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.evdaro.zone.lib.core.PageItem#onCreate(com.evdaro.zone.lib.core
	 * .DisplayableActivity, android.os.Bundle)
	 */
	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);

		(context).addToView(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.evdaro.zone.lib.core.PageItem#getViewType()
	 */
	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.evdaro.zone.lib.core.PageItem#createActionParams()
	 */
	@Override
	public Params createActionParams() {
		// This item handles its own clicks, so it supplies no action parameters.
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.evdaro.zone.lib.core.PageItem#getView(int,
	 *      android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ViewHolder holder = null;

		// check if a view can be recycled
		if (row == null) {
			row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);
		}
		else {
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(row);
			}
		}

		Item item = getItem();

		holder.setIcon(item, mIconResId);
		holder.setTitle(item);
		holder.setText(item);
		holder.applyButton.setText(getItem().getExtra());
		// Reassigned on every bind so a recycled row calls back into this item, not the one it was
		// last bound to.
		holder.applyButton.setOnClickListener(this);

		return row;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.apply) {
			// Presets first save the current settings so they can be restored later. An existing
			// saved set is overwritten only if the user answers Yes; No applies the preset and
			// keeps the earlier set.
			if (mPowerUsage.isPreset()) {
				
				// Save the current settings before applying a preset; ask before overwriting earlier saved ones.
				final PageActivity context = getContext();
				if (PowerSetting.hasSavedSettings(context)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(R.string.overwrite_saved_power_settings)
					       .setCancelable(false)
					       .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   PowerSetting.saveCurrentSettings(context);
					        	   applyPowerSetting();
					           }
					       })
					       .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   applyPowerSetting();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
					// The dialog callbacks apply the setting, so returning here keeps it from
					// being applied twice.
					return;
				}
				else {
					PowerSetting.saveCurrentSettings(context);
				}
			}
			applyPowerSetting();
		}
	}
	
	/**
	 * Applies selected power setting.
	 */
	private void applyPowerSetting() {
		// Display manual instructions if necessary.
		PageActivity context = getContext();
		WindowManager.LayoutParams lp;
		LinkedList<PowerSetting.ManualInstruction> manualInstructions = new LinkedList<PowerSetting.ManualInstruction>();

		List<PowerSetting> powerSettings = PowerSetting.createPowerSettings(mPowerUsage);
		
		// Get screen settings.
		lp = context.getWindow().getAttributes();
		
		for (PowerSetting ps : powerSettings) {
			// Unsupported settings are skipped. Each apply is isolated, so one failure is logged
			// and the remaining settings still run.
			if (ps.isSupported(context)) {
				try {
					ps.apply(manualInstructions);
				}
				catch (Throwable t) {
					log.error("Error applying power setting '"+ 
							ps.getName() + "'", t);
				}
			}
		}
		
		// Set brightness.
		lp = context.getWindow().getAttributes();
		// Brightness on a 0–255 scale becomes the window's 0–1 fraction, so it shows at once on
		// this window; 255 gives 1.0 and 128 about 0.5.
		lp.screenBrightness = (float)Display.instance(context).getBrightness()/255.0f;
		context.getWindow().setAttributes(lp);
		
		// Display manual instructions if any.
		if (manualInstructions.isEmpty()) {
			// The page closes only when nothing needs manual steps; otherwise it stays open behind
			// the instruction dialog.
			context.finish();
		}
		else {
			ManualSettingsDialog dialog = new ManualSettingsDialog(
					context, manualInstructions);
			
			// Show dialog.
			int dialogId = context.addDialog(dialog);
			context.showDialog(dialogId);
		}
		
		// Once the saved setting has been restored, it is no longer needed.
		if (mPowerUsage == PowerUsage.SAVED_SETTING) {
			PowerSetting.clearCurrentSettings(context);
		}
	}

	/**
	 * Factory for this item.
	 */
	public static class Factory extends PageItemFactory {

		/*
		 * (non-Javadoc)
		 *
		 * @see com.evdaro.zone.lib.core.PageItemFactory#createPageItem(com
		 * .sprint.zone.lib.core.data.Page,
		 * com.evdaro.zone.lib.core.data.Item,
		 * com.evdaro.zone.lib.core.PageItemContainer,
		 * android.content.Intent)
		 */
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
			try {
				// The template must exactly match a PowerUsage constant name. Otherwise valueOf
				// throws, the item is logged and no button is added.
				PowerUsage usageLevel = PowerUsage.valueOf(item.getTemplate());
				container.addPageItem(page, item, new ApplyButton(page, item, usageLevel));
			}
			catch (Throwable t) {
				log.error("Converting power usage '" + item.getTemplate() + "'", t);
			}
		}
	}

	/*
	 * View holder class for this item.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView text;
		TextView applyButton;

		ViewHolder(View row) {
			icon = (ImageView) row.findViewById(R.id.feature_icon);
			title = (TextView) row.findViewById(R.id.feature_title);
			// Title and text are optional in the layout. The apply view is styled without a check,
			// so the layout must contain it.
			if (title != null) {
				sTitleStyle.apply(title);
			}
			text = (TextView) row.findViewById(R.id.feature_text);
			if (text != null) {
				sTextStyle.apply(text);
			}
			applyButton = (TextView) row.findViewById(R.id.apply);
			sButtonStyle.apply(applyButton);
			row.setTag(TAG_ID, this);
		}

		void setIcon(Item item, int defaultIconResId) {
			if (icon != null) {
				Image image = item.getImage();
				if ((image != null) && (image.getBitmap() != null)) {
					icon.setImageBitmap(image.getBitmap());
				}
				else {
					// The default icon (transparent unless given) stops a recycled row from showing
					// the previous item's bitmap.
					icon.setImageResource(defaultIconResId);
				}
			}
		}

		void setTitle(Item item) {
			if (title != null) {
				title.setText(item.getTitle());
			}
		}

		void setText(Item item) {
			if (text != null) {
				text.setText(item.getText());
			}
		}
	}
}
