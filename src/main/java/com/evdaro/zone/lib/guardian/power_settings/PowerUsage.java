/*
 * Defines the power usage levels, each with a numeric rank and the string resources used to name,
 * describe, colour and annotate it. Constant-specific bodies override the defaults at the bottom
 * of the enum: LOW_POWER, MODERATE_POWER and HIGH_POWER supply their own colour and annotation and
 * stay presets, while UNKNOWN, SAVED_SETTING and CURRENT_SETTING keep the default colour and
 * annotation and report isPreset as false. Ranks order the levels through greaterThan and
 * lessThan, and PowerUsageCalculator uses the ranks of the three presets both as weights and as
 * thresholds.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;

import com.evdaro.zone.lib.guardian.R;

/**
 * The expectd power usage levels
 * 
 */
public enum PowerUsage {
    /**
     * UNKNOWN and SAVED_SETTING rank far above HIGH_POWER, so a rank comparison treats them as
     * greater than every preset; for example UNKNOWN.greaterThan(HIGH_POWER) is 1000 > 7, which is
     * true.
     */
    UNKNOWN(1000) {
        @Override
        public int getNameResId() {
            return R.string.unknown_power_label;
        }
        @Override
        public int getShortNameResId() {
            return R.string.unknown_power_label;
        }
        @Override
        public int getDescriptionResId() {
            return R.string.unknown_power_description;
        }
        @Override
        public boolean isPreset() {
            return false;
        }
    },
    SAVED_SETTING(999) {
        @Override
        public int getNameResId() {
            return R.string.saved_power_label;
        }
        @Override
        public int getShortNameResId() {
            return R.string.saved_power_label_short;
        }
        @Override
        public int getDescriptionResId() {
            return R.string.saved_power_description;
        }
        @Override
        public boolean isPreset() {
            return false;
        }
    },
    /**
     * CURRENT_SETTING ranks 0, below LOW_POWER's 1, so it compares as the lowest level.
     */
    CURRENT_SETTING(0) {
        @Override
        public int getNameResId() {
            return R.string.current_power_label;
        }
        @Override
        public int getShortNameResId() {
            return R.string.current_power_label_short;
        }
        @Override
        public int getDescriptionResId() {
            return R.string.current_power_description;
        }
        @Override
        public boolean isPreset() {
            return false;
        }
    },
    /**
     * The preset ranks 1, 3 and 7 are the thresholds onto which PowerUsageCalculator maps an
     * averaged weighted rank.
     */
    LOW_POWER(1) {
        @Override
        public int getNameResId() {
            return R.string.low_power_label;
        }
        @Override
        public int getShortNameResId() {
            return R.string.low_power_label_short;
        }
        @Override
        public int getDescriptionResId() {
            return R.string.low_power_description;
        }
        @Override
        public int getColorResId() {
            return R.string.html_color_ok;
        }
        @Override
        public int getAnnotiationResId() {
            return R.string.low_power_label_annotation;
        }
    },
    MODERATE_POWER(3) {
        @Override
        public int getNameResId() {
            return R.string.moderate_power_label;
        }
        @Override
        public int getShortNameResId() {
            return R.string.moderate_power_label_short;
        }
        @Override
        public int getDescriptionResId() {
            return R.string.moderate_power_description;
        }
        @Override
        public int getColorResId() {
            return R.string.html_color_warning;
        }
        @Override
        public int getAnnotiationResId() {
            return R.string.moderate_power_label_annotation;
        }
    },
    HIGH_POWER(7) {
        @Override
        public int getNameResId() {
            return R.string.high_power_label;
        }
        @Override
        public int getShortNameResId() {
            return R.string.high_power_label_short;
        }
        @Override
        public int getDescriptionResId() {
            return R.string.high_power_description;
        }
        @Override
        public int getColorResId() {
            return R.string.html_color_alert;
        }
        @Override
        public int getAnnotiationResId() {
            return R.string.high_power_label_annotation;
        }
    };
    
    private PowerUsage(int rank) {
        mRank = rank;
    }
    
    /**
     * Rank of power usage levels
     */
    private final int mRank;
    
    public int getRank() {
        return mRank;
    }
    
    /**
     * Is this power usage a preset value.
     */
    public boolean isPreset() {
        // Only LOW_POWER, MODERATE_POWER and HIGH_POWER inherit this true; the other three
        // constants override it to false.
        return true;
    }
    
    /**
     * Strict comparison of ranks, so a level is neither greater nor less than itself.
     */
    public boolean greaterThan(PowerUsage rhs) {
        return mRank > rhs.mRank;
    }
    
    public boolean lessThan(PowerUsage rhs) {
        return mRank < rhs.mRank;
    }
    public int getNameResId() {
        return R.string.unknown_power_label;
    }

    public int getShortNameResId() {
        return R.string.unknown_power_label;
    }
    
    public int getDescriptionResId() {
        return R.string.unknown_power_description;
    }
    
    /**
     * Colour and annotation are string resource ids; only the three presets override them, and the
     * rest fall back to the normal colour and the unknown annotation.
     */
    public int getColorResId() {
        return R.string.html_color_normal;
    }
    
    public int getAnnotiationResId() {
        return R.string.unknown_power_label_annotation;
    }
    
    /**
     * Resolves the annotation resource against the given Context; PowerSettingItem appends the
     * result after a status value.
     */
    public String getAnnotation(Context c) {
        return c.getString(getAnnotiationResId());
    }
}
