/*
 * Shows one list row for external media storage: a usage bar and used/free text from the latest
 * system resource sample, plus a per-category file count and size summary that a background scan
 * fills in later. getView reads utilization through getFilesystemUtilization. The first time it
 * finds storage it starts a FileCountTask and keeps it in the activity's state holder under the
 * item id plus ".task", where onCreate of a later instance finds it again. The task scans the
 * storage root into a FileTypes of four TypeInfo buckets and hands it back through
 * updateFileTypes, which asks the activity to redraw the row. onPause detaches the task from the
 * item, and onResume reattaches it and applies any result that arrived in between.
 */
package com.evdaro.zone.lib.guardian.system_resources;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.FilesystemInfo;
import com.evdaro.zone.lib.guardian.data.GuardianData;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Item for media storage stage.
 *
 */
class MediaStorageItem extends StorageDetailsItem
{
    private Logger log = Logger.getLogger(MediaStorageItem.class);
    /**
     * Latest scan result shown in the summary; it stays null until the first scan completes, which
     * keeps the summary invisible.
     */
    private FileTypes mFileTypes = null;
    /**
     * Scan task for this item; once non-null it is not reset in this class, so getView starts at
     * most one scan per item instance.
     */
    private FileCountTask mTask = null;
    
    protected MediaStorageItem(Page page, Item item)
    {
        super(page, item);
    }
    
    @Override
    public int getViewType()
    {
        return MEDIA_LAYOUT_ID;
    }
    
    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
    {
        super.onCreate(context, savedInstanceState);
        // Pick up a file count task kept in the activity's state holder, if any
        String key = getItem().getId() + ".task";
        // Null when no task was stored yet; getView then starts one once storage is found.
        mTask = (FileCountTask)context.getStateHolder().get (key);
    }

    private void updateFileTypes (FileTypes fileTypes)
    {
        // Skipping null and the instance already shown avoids a redundant redraw when onResume
        // reapplies a result that onPostExecute already delivered.
        if (fileTypes != null && fileTypes != mFileTypes)
        {
            mFileTypes = fileTypes;
            getContext().updateItemView(this);
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        if (mTask != null)
        {
            // Redirect the result for the currently running task to this item
            mTask.setItem(this);
            
            // If the result already arrived while the item was paused,
            // apply the cached result to this item.
            updateFileTypes (mTask.getResult());
        }
    }
    
    @Override
    public void onPause()
    {
        if (mTask != null)
        {
            // Prevent setting result on view that is being paused
            mTask.setItem(null);
        }
        super.onPause();
    }
    
    /**
     * Falls back to acquiring a fresh sample synchronously when no recent one exists; the result
     * is null when both sources fail, and getView treats that as storage not found.
     */
    protected FilesystemUtilization getFilesystemUtilization()
    {
    	// Return latest data. if none available, get a new sample and return that.
        SystemResourceData data = getMostRecentData();
        if (data == null)
        {
        	data = getInitialSystemResource();
        }
        FilesystemUtilization memoryUtilization = (data != null) ? data.getExternalStorageUsage() : null;
    	return memoryUtilization;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        View result = convertView;
        PageActivity context = getContext();
        
        ViewHolder holder;
        // A recycled row normally carries its ViewHolder under TAG_ID; a row without one gets a
        // new holder, which tags it.
        if (result == null)
        {
            result = context.getLayoutInflater().inflate (MEDIA_LAYOUT_ID, null);
            holder = new ViewHolder(result, context);
        }
        else
        {
            holder = (ViewHolder)result.getTag (TAG_ID);
            if (holder == null)
            {
                holder = new ViewHolder(result, context);
            }
        }
        
		FilesystemUtilization memoryUtilization = getFilesystemUtilization();

        String label = null;
        // A total of zero or less also counts as missing, which also guarantees a nonzero divisor
        // for the progress ratio below.
        if (memoryUtilization == null || !memoryUtilization.isValid() || memoryUtilization.getMemTotal() <= 0)
        {
        	// Storage not found: hide usage details and show the empty icon
            holder.progress.setVisibility (View.GONE);
            holder.summary.setVisibility (View.GONE);
            holder.icon.setImageResource (R.drawable.ic_media_none);
            FilesystemInfo filesystemInfo = (memoryUtilization != null) ? memoryUtilization.getInfo() : null;
            // The utilization may not carry its info, so it is looked up by path in the shared
            // filesystem list; the name then fills the label template.
            if (filesystemInfo == null && memoryUtilization != null)
            {
                filesystemInfo = GuardianData.instance().getFilesystemInfo (memoryUtilization.getPath());                    
            }
            if (filesystemInfo != null)
            {
            	label = context.getString (R.string.media_storage_template, filesystemInfo.getName());
            }            
        }
        else
        {
        	FilesystemInfo filesystemInfo = memoryUtilization.getInfo();
            if (filesystemInfo == null)
            {
                filesystemInfo = GuardianData.instance().getFilesystemInfo (memoryUtilization.getPath());                    
            }
        	FilesystemInfo.Type filesystemType = FilesystemInfo.Type.MEDIA;
        	if (filesystemInfo != null)
        	{
        		filesystemType = filesystemInfo.getType();
                label = context.getString (R.string.media_storage_template, filesystemInfo.getName());
        	}            
            
            // Start background task to populate details
            if (mTask == null)
            {
                // The task is stored in the state holder before it runs, so a recreated item finds
                // it even while the scan is still running.
                mTask = new FileCountTask(this);
                context.getStateHolder().put(getItem().getId() + ".task", mTask);
                mTask.execute (memoryUtilization.getPath());
            }

            // Construct summary info
            long total = memoryUtilization.getMemTotal();
            // Example: total 1200 and free 900 give used 300.
            long used = total - memoryUtilization.getMemFree();

            holder.progress.setVisibility (View.VISIBLE);
            // A 0 to 1000 scale gives the bar tenths of a percent; with used 300 of 1200 the ratio
            // 0.25 becomes progress 250, truncated by the int cast.
            holder.progress.setMax (1000);
            holder.icon.setImageResource (filesystemType.getIconResId());
            float value = (float)used / (float)total;
            float scaled = 1000.0f * value;
            int progress = (int)scaled;
            holder.progress.setProgress (progress);

            if (mFileTypes == null)
            {
                // INVISIBLE rather than GONE keeps the summary's space reserved until the scan
                // finishes.
                holder.summary.setVisibility (View.INVISIBLE);
            }
            else
            {
                holder.summary.setVisibility (View.VISIBLE);
                // The total line sums all four buckets, so it covers every file the scan counted.
                TypeInfo totals = new TypeInfo();
                totals.add (mFileTypes.getOther());
                totals.add (mFileTypes.getVideo());
                totals.add (mFileTypes.getAudio());
                totals.add (mFileTypes.getImage());
                // Lines are joined with <br/> and parsed by Html.fromHtml, so each entry shows on
                // its own line.
                StringBuilder sb = new StringBuilder();
                sb.append (context.getString (R.string.media_type_format,
                                              context.getString (R.string.media_total),
                                              Long.toString (totals.getCount()),
                                              Formatter.formatFileSize (context, totals.getTotalSpace())));
                TypeInfo info = mFileTypes.getImage();
                sb.append ("<br/>").append (context.getString (R.string.media_type_format,
                                              context.getString (R.string.media_image),
                                              Long.toString (info.getCount()),
                                              Formatter.formatFileSize (context, info.getTotalSpace())));
                info = mFileTypes.getVideo();
                sb.append ("<br/>").append (context.getString (R.string.media_type_format,
                                                         context.getString (R.string.media_video),
                                                         Long.toString (info.getCount()),
                                                         Formatter.formatFileSize (context, info.getTotalSpace())));
                info = mFileTypes.getAudio();
                sb.append ("<br/>").append (context.getString (R.string.media_type_format,
                                                         context.getString (R.string.media_audio),
                                                         Long.toString (info.getCount()),
                                                         Formatter.formatFileSize (context, info.getTotalSpace())));
                info = mFileTypes.getOther();
                sb.append ("<br/>").append (context.getString (R.string.media_type_format,
                                                         context.getString (R.string.media_other),
                                                         Long.toString (info.getCount()),
                                                         Formatter.formatFileSize (context, info.getTotalSpace())));
                holder.summary.setText (Html.fromHtml (sb.toString()));
            }
        }

        // Falls back to the generic label when neither branch found filesystem info.
        if (label == null)
        {
        	label = context.getString (R.string.media_storage_label);
        }
        holder.label.setText (Html.fromHtml (label));
        // formatMemoryUsage itself yields the not available text for an invalid utilization, so
        // only null needs handling here.
        holder.text.setText (Html.fromHtml ((memoryUtilization != null)
                ? memoryUtilization.formatMemoryUsage (context)
                : context.getString (R.string.not_available)));
        
        return result;
    }    
    
    /**
     * Counts files under a storage root off the main thread and keeps the result, so an item that
     * resumes later can still collect it.
     */
    private static class FileCountTask extends AsyncTask<File, Void, FileTypes>
    {
        private MediaStorageItem mItem = null;
        private FileTypes mResult = null;
        /**
         * Application context, used for mount point lookups, so the task holds no reference to the
         * activity while scanning.
         */
        private Context mContext;
        
        public FileCountTask(MediaStorageItem item)
        {
            super();
            mItem = item;
            mContext = item.getContext().getApplicationContext();
        }
        
        /**
         * Called with null on pause and with the current item on resume; onPostExecute delivers
         * only to a non-null item.
         */
        public void setItem (MediaStorageItem item)
        {
            mItem = item;
        }
        
        public FileTypes getResult()
        {
            return mResult;
        }
        
        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected FileTypes doInBackground (File... params)
        {
            // Only the first parameter is scanned.
            File root = params[0];
            FileTypes result = new FileTypes (root);
            // The map values are the result's own buckets, so counting through the map updates the
            // returned FileTypes directly; keys include the dot and are lowercase.
            HashMap<String, TypeInfo> map = new HashMap<String, MediaStorageItem.TypeInfo>();
            map.put (".jpg", result.getImage());
            map.put (".jpeg", result.getImage());
            map.put (".gif", result.getImage());
            map.put (".png", result.getImage());
            map.put (".mp3", result.getAudio());
            map.put (".mp4", result.getVideo());
            map.put (".3gp", result.getVideo());
            // The root is passed with checkMountPoint false so it is scanned even though it is
            // itself a mount point; every level below passes true.
            traverse (root, map, result.getOther(), false);
            return result;
        }
        
        private void traverse (File file, HashMap<String, TypeInfo> map, TypeInfo other, boolean checkMountPoint)
        {
            if (file == null || !file.exists())
            {
                // Ignore
            }
            else if (file.isDirectory())
            {
                // Nested mount points are skipped, so files on another filesystem mounted inside
                // this tree are not counted here.
                if (!checkMountPoint || !FilesystemMounts.instance(mContext).isMountPoint (file.getPath()))
                {
                    File[] subs = file.listFiles();
                    // listFiles returns null when the directory cannot be read; such a directory
                    // is treated as empty.
                    if (subs != null)
                    {
                        for (File sub : subs)
                        {
                            traverse (sub, map, other, true);
                        }
                    }
                }
            }
            else if (file.isFile())
            {
                String name = file.getName();
                int pos = name.lastIndexOf ('.');
                TypeInfo info = null;
                // Because pos must be above zero, a name that only starts with a dot, such as
                // .nomedia, has no extension and goes to other; Photo.JPG gives .jpg and counts as
                // an image.
                if (pos > 0)
                {
                    String ext = name.substring (pos);
                    if (ext != null)
                    {
                        ext = ext.toLowerCase();
                        info = map.get (ext);
                    }
                }
                if (info == null)
                {
                    info = other;
                }
                // Zero-length files are ignored by addFile.
                info.addFile (file.length());
            }
        }
        
        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute (FileTypes result)
        {
            mResult = result;
            // Delivers only if the item is attached and still owns this task; otherwise the cached
            // mResult waits for onResume.
            if (mItem != null && mItem.mTask == this)
            {
                // Result applies
                mItem.updateFileTypes (result);
            }
        }
    }
    
    /**
     * Scan result: one TypeInfo per category, each filled by traverse and read by getView.
     */
    private static class FileTypes
    {
        private File mRoot;
        
        private TypeInfo mOther = new TypeInfo();
        private TypeInfo mImage = new TypeInfo();
        private TypeInfo mVideo = new TypeInfo();
        private TypeInfo mAudio = new TypeInfo();
        
        public FileTypes (File root)
        {
            mRoot = root;
        }
        
        public File getRoot()
        {
            return mRoot;
        }

        public TypeInfo getOther()
        {
            return mOther;
        }

        public TypeInfo getImage()
        {
            return mImage;
        }

        public TypeInfo getVideo()
        {
            return mVideo;
        }

        public TypeInfo getAudio()
        {
            return mAudio;
        }
    }
    
    /**
     * Running file count and byte total for one category.
     */
    private static class TypeInfo
    {
        private long mCount = 0;
        private long mTotalSpace = 0;
        
        public TypeInfo()
        {
        }

        public long getCount()
        {
            return mCount;
        }

        public long getTotalSpace()
        {
            return mTotalSpace;
        }
        
        public void addFile (long size)
        {
            // Files with a length of zero are not counted at all, neither in the count nor in the
            // total.
            if (size > 0)
            {
                ++mCount;
                mTotalSpace += size;
            }
        }
        
        /**
         * Merges another bucket into this one; getView uses it to build the total line.
         */
        public void add (TypeInfo info)
        {
            mCount += info.getCount();
            mTotalSpace += info.getTotalSpace();
        }
    }

    /**
     * Caches the row's child views and applies the shared text styles once, when the holder is
     * created.
     */
    private static class ViewHolder
    {
        ImageView icon;
        TextView label;
        TextView text;
        TextView summary;
        ProgressBar progress;
        
        ViewHolder (View row, Context context)
        {
            icon = (ImageView)row.findViewById (R.id.icon);
            label = (TextView)row.findViewById (R.id.storage_label);
            text = (TextView)row.findViewById (R.id.used_text);
            summary = (TextView)row.findViewById (R.id.summary_text);
            progress = (ProgressBar)row.findViewById (R.id.progress_bar);
            sLabelStyle.apply (label);
            sTextStyle.apply (text);
            sTextStyle.apply (summary);
            // Tagging the row lets getView reuse this holder when the row is recycled.
            row.setTag (TAG_ID, this);
        }
    }
}
