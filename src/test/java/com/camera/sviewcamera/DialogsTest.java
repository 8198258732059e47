/*
 * Checks the activity's two alert dialogs: help, which also hides any open panel, and the error
 * dialog shown when no camera answers, whose positive button finishes the activity and starts a
 * new SViewActivity.
 */
package com.camera.sviewcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogsTest extends CameraTestCase {
    @Test
    public void helpClosesThePanelsAndShowsTheInstructions() {
        launch("SVCAM-51");
        activity.findViewById(R.id.btn_ae_adjust).performClick();
        activity.findViewById(R.id.btn_help).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.toolpanelrtp_ae).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.Instructions), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void withNoCameraTheErrorDialogReconnectsByStartingAfresh() {
        // No startCamera: nothing listens on port 8080, so the stream attempt fails and the error
        // dialog appears.
        launch("SVCAM-12");
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(activity).getNextStartedActivity(); // the storage permission request of onCreate
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SViewActivity.class.getName(), restart.getComponent().getClassName());
    }
}
