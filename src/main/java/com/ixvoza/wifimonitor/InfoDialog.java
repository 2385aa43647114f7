/*
 * Ok dialog whose title comes from a resource and whose body is given either as text or as a
 * resource id. The text form wins when it is not null; otherwise descriptionId is looked up, so
 * the id constructor must pass a valid string resource.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

public class InfoDialog extends BaseOkDialog {

    private int titleId;
    private int descriptionId;
    private String description;

    public InfoDialog(Context context, int titleId, String description) {
        super(context);
        this.titleId = titleId;
        this.description = description;
    }

    public InfoDialog(Context context, int titleId, int descriptionId) {
        super(context);
        this.titleId = titleId;
        this.descriptionId = descriptionId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources r = getContext().getResources();

        // When the id constructor ran, description is null, so this check picks which source fills
        // the body.
        if (description != null) {
            mainText.setText(description);
        } else {
            mainText.setText(r.getString(descriptionId));
        }

        titleText.setText(r.getString(titleId));

    }
}
