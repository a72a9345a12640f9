/*
 * Lists the connection states in rank order from NOT_APPLICABLE (-1) to CONNECTED (3). Each state
 * maps to a string resource for its full name and one for an on/off label. Constants override the
 * base methods where they differ.
 */
package com.evdaro.zone.lib.guardian.connections;

import com.evdaro.zone.lib.guardian.R;

public enum ConnectionState {

    NOT_APPLICABLE(-1) {
        @Override
        public int getNameResId() {
            return R.string.not_applicable;
        }

        @Override
        public int getOnOffResId() {
            return R.string.not_applicable;
        }
    },
    UNKNOWN(0) {
        @Override
        public int getNameResId() {
            return R.string.unknown;
        }

        @Override
        public int getOnOffResId() {
            return R.string.unknown;
        }
    },
    OFF(1) {
        @Override
        public int getNameResId() {
            return R.string.off;
        }

    },
    NOT_CONNECTED(2) {
        @Override
        public int getNameResId() {
            return R.string.not_connected;
        }

        @Override
        public int getOnOffResId() {
            return R.string.on;
        }
    },
    CONNECTED(3) {
        @Override
        public int getNameResId() {
            return R.string.connected;
        }

        @Override
        public int getOnOffResId() {
            return R.string.on;
        }
    };

    /**
     * A higher rank means further toward connected; for example CONNECTED (3) outranks
     * NOT_CONNECTED (2).
     */
    private int mRank;

    private ConnectionState(int rank) {
       mRank = rank;
    }

    public int getRank() {
        return mRank;
    }

    /**
     * Only OFF relies on this default; the other four constants override it. As a result
     * NOT_CONNECTED and CONNECTED both read "on".
     */
    public int getOnOffResId() {
        return R.string.off;
    }

    public int getNameResId() {
        return R.string.not_applicable;
    }

}
