/*
 * Supplies the two tiles of a grid. Each tile is inflated from one layout and shows the thumbnail
 * at its position. Only the second tile also gets a protection icon. That icon is the drawable
 * named by mPackageName, or a default drawable when no name was given.
 */
package com.evdaro.zone.lib.guardian.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdaro.zone.lib.guardian.R;

public class GuardianImageAdapter extends BaseAdapter
{
    // references to our images
    private Integer[] mThumbIds =
    {
        R.drawable.btn_menu_guardian_family_safety_sq, R.drawable.btn_menu_guardian_mobile_security_sq
    };

    /**
     * Holds a drawable name that getView resolves each time it runs; null keeps the default
     * protection icon.
     */
    String mPackageName;
    Context mContext;

    /**
     * Leaves mPackageName and mContext null, so getView skips the lookup and uses the default
     * protection icon.
     */
    public GuardianImageAdapter()
    {
        super();
    }

    /**
     * @param context
     * @param packageName
     */
    public GuardianImageAdapter(Context context, String packageName)
    {
        super();
        this.mPackageName = packageName;
        this.mContext = context;
    }

    public int getCount()
    {
        return mThumbIds.length;
    }

    public Object getItem(int position)
    {
        // Returns the position itself (boxed) rather than a data object, which matches getItemId.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    // inflate the tile view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View myView = convertView;
        int resID = R.drawable.sq_device_guardian_unprotected;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myView = inflater.inflate(R.layout.guardian_tile_image, null);

        }

        ImageView imageViewNormal = (ImageView) myView.findViewById(R.id.iv_guardian_frag);
        ImageView imageViewProtect = (ImageView) myView.findViewById(R.id.iv_guardian_protection_icon);
        imageViewNormal.setImageResource(mThumbIds[position]);

        if (mPackageName != null)
        {
            // getIdentifier returns 0 when this package has no drawable with that name.
            resID = mContext.getResources().getIdentifier(mPackageName, "drawable", mContext.getPackageName());
        }
        if(position == 1)
        {
            imageViewProtect.setImageResource(resID);
        }
        return myView;
    }
}
