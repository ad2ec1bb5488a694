package com.tt.travelanddriverbxcx.view;

import android.content.Context;

/**
 * AlertDialogConfirm shown at the end of a trip; its default title says the trip has ended.
 */
public class AlertDialogUserDifine extends AlertDialogConfirm {

    public AlertDialogUserDifine(Context context) {
        super(context);
        defaultTitle = "行程已结束";
    }
}
