/*
 * Builds the intents that start background work in ServerTaskService. Each helper sets that
 * service as the explicit target and the matching action, stores its arguments under the service's
 * own extra keys and starts the service. The service then reads those same keys in onHandleIntent.
 */
package com.ralleria.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralleria.app.model.FileUpload;
import com.ralleria.app.model.entity.Comment;

public class ServerTaskUtils {


    public static void publicClientPhoto(Context context, FileUpload fileUpload) {
        // The component is set explicitly, so the action string only selects the branch inside
        // onHandleIntent.
        Intent intent = new Intent(ServerTaskService.ACTION_PUBLIC_CLIENT_PHOTOS, null, context, ServerTaskService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ServerTaskService.BUNDLE_PUBLIC_CLIENT_FILEUPLOAD, fileUpload);
        intent.putExtras(bundle);
        context.startService(intent);
    }




    public static void publicComment(Context context, String keyId, Comment comment, int position) {
        Intent intent = new Intent(ServerTaskService.ACTION_PUBLIC_COMMENT, null, context, ServerTaskService.class);
        Bundle bundle = new Bundle();
        bundle.putString(ServerTaskService.BUNDLE_PUBLIC_COMMENT_KEYID, keyId);
        bundle.putSerializable(ServerTaskService.BUNDLE_PUBLIC_COMMENT_TASK, comment);
        // This position is carried back in the comment-changed broadcast; if it is never set, the
        // service uses -1.
        bundle.putInt(ServerTaskService.BUNDLE_PUBLIC_COMMENT_POSITION, position);
        intent.putExtras(bundle);
        context.startService(intent);
    }
}
