/*
 * Describes one storage root: its File, a display name, and a Type that supplies an icon and a
 * label resource ID for showing the storage in the UI. GuardianData builds these from the
 * per-device "filesystems" JSON and looks them up by root path. The constructor stores all three
 * references without checks.
 */
package com.evdaro.zone.lib.guardian.data;

import com.evdaro.zone.lib.guardian.R;

import java.io.File;

public class FilesystemInfo {
    
    /**
     * Every constant overrides both getters. SD_CARD and REMOVABLE share the external-media icon
     * but have different labels, so the label is what tells them apart on screen.
     */
    public static enum Type {
        NONE {
            
            @Override
            public int getIconResId() {
                return R.drawable.ic_media_none;
            }
            @Override
            public int getLabelResId() {
                return R.string.storage_none_label;
            }
        },
        INTERNAL {
            
            @Override
            public int getIconResId() {
                return R.drawable.ic_media_internal;
            }
            @Override
            public int getLabelResId() {
                return R.string.storage_internal_label;
            }
        },
        SD_CARD {
            
            @Override
            public int getIconResId() {
                return R.drawable.ic_media_external;
            }
            @Override
            public int getLabelResId() {
                return R.string.storage_sd_card_label;
            }
        },
        REMOVABLE {
            
            @Override
            public int getIconResId() {
                return R.drawable.ic_media_external;
            }
            @Override
            public int getLabelResId() {
                return R.string.storage_removable_label;
            }
        },
        MEDIA {
            
            @Override
            public int getIconResId() {
                return R.drawable.ic_media_generic;
            }
            @Override
            public int getLabelResId() {
                return R.string.storage_media_label;
            }
        };

        /**
         * These defaults return the NONE resources; all five constants override them, so they are
         * reached only by a constant that lacks its own override.
         */
        public int getIconResId() {
            return R.drawable.ic_media_none;
        }
        
        public int getLabelResId() {
            return R.string.storage_none_label;
        }
    }
    
    private File mRoot;
    private String mName;
    private Type mType;

    public FilesystemInfo(File root, String name, Type type) {
        mRoot = root;
        mName = name;
        mType = type;
    }

    public File getRoot() {
        return mRoot;
    }
    
    /**
     * Delegates to the root File, so it throws NullPointerException when the object was built with
     * a null root.
     */
    public String getPath() {
        return mRoot.getPath();
    }

    public String getName() {
        return mName;
    }

    public Type getType() {
        return mType;
    }
}
