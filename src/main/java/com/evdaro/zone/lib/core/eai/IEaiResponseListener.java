package com.evdaro.zone.lib.core.eai;

import java.util.ArrayList;

/** Interface implemented in order to receive success/failure callbacks from EAI. */
public interface IEaiResponseListener {
    /**
     * EAI has returned results for the supplied action string.
     * 
     * @param action
     * @param dataList | The list should be of class type {@link EaiResponseData}
     *            . Type restricted to enable generic list passing.
     */
    public abstract void onEaiResultSuccess(String action, ArrayList<? extends EaiResponseData> dataList);

    /**
     * An error occurred on the supplied action.
     * 
     * @param action
     * @param errorId
     * @param errorMessage | An error message suitable for display supplied by
     *            the originating
     *            {@link com.evdaro.zone.lib.core.error.IZoneErrorHandler}
     *            instance.
     */
    public abstract void onEaiResultFailed(String action, int errorId, String errorMessage);
}
