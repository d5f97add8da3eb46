/*
 * Creates and shows one of the app's custom dialogs for a TYPE value, through one lazily created
 * instance. FEEDBACK, FORGOT_PASSWORD and ITEM_PURCHASE_NOT_YET_AVAILABLE match no branch, so
 * nothing is shown for them.
 */
package com.braravia.dvo.helpers.util;

import android.app.Activity;
import android.app.Dialog;

import com.braravia.dvo.helpers.widget.DialogGiftInventoryRedemption;
import com.braravia.dvo.helpers.widget.DialogGiftRetrieval;
import com.braravia.dvo.helpers.widget.DialogNonSubscriptionPurchaseSuccess;
import com.braravia.dvo.helpers.widget.DialogOwnNewDevotion;
import com.braravia.dvo.helpers.widget.DialogPasswordChangeConfirmation;
import com.braravia.dvo.helpers.widget.DialogShare;
import com.braravia.dvo.helpers.widget.DialogSubscriptionPurchaseSuccess;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;

public class DialogHelper {

    private static DialogHelper dialogHelper = null;

    private DialogHelper() {

    }

    public static DialogHelper getInstance() {
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper();
        }
        return (dialogHelper);
    }

    /**
     * Each constant picks one dialog class in showDialog; a new constant needs its own branch
     * there, or it shows nothing.
     */
    public static enum TYPE {
        FEEDBACK,
        FORGOT_PASSWORD,
        PASSWORD_CHANGE_CONFIRMATION,
        GIFT_INVENTORY_REDEMPTION,
        GIFT_RETRIEVAL,
        OWN_NEW_DEVOTION,
        SHARE,
        PURCHASE_SUBSCRIPTION_SUCCESS,
        PURCHASE_NON_SUBSCRIPTION_SUCCESS,
        ITEM_PURCHASE_NOT_YET_AVAILABLE
    }

    /**
     * selectedSubs reaches only the own-new-devotion dialog and the two purchase-success dialogs,
     * and dialogType reaches only the subscription-success dialog, so other types can pass null
     * for both. The share dialog gets empty strings for its three text arguments.
     */
    public void showDialog(TYPE type, Activity context, PurchaseInfo selectedSubs, DialogSubscriptionPurchaseSuccess.DialogType dialogType) {
        Dialog dialog = null;

        if (type.equals(TYPE.PASSWORD_CHANGE_CONFIRMATION)) {
            dialog = new DialogPasswordChangeConfirmation(context);
        } else if (type.equals(TYPE.GIFT_INVENTORY_REDEMPTION)) {
            dialog = new DialogGiftInventoryRedemption(context);
        } else if (type.equals(TYPE.GIFT_RETRIEVAL)) {
            dialog = new DialogGiftRetrieval(context);
        } else if (type.equals(TYPE.OWN_NEW_DEVOTION)) {
            dialog = new DialogOwnNewDevotion(context, selectedSubs);
        } else if (type.equals(TYPE.SHARE)) {
            dialog = new DialogShare(context, "", "", "");
        } else if (type.equals(TYPE.PURCHASE_SUBSCRIPTION_SUCCESS)) {
            dialog = new DialogSubscriptionPurchaseSuccess(context, dialogType, selectedSubs);
        } else if (type.equals(TYPE.PURCHASE_NON_SUBSCRIPTION_SUCCESS)) {
            dialog = new DialogNonSubscriptionPurchaseSuccess(context, selectedSubs);
        }

        if (dialog != null) {
            dialog.show();
        }
    }

}
