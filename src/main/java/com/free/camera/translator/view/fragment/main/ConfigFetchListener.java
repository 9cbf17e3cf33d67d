package com.free.camera.translator.view.fragment.main;

import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.free.camera.translator.MyApplication;
import com.free.camera.translator.R;
import com.free.camera.translator.controller.utils.Const;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Starts detection once the remote config fetch succeeds, or tells the user that it failed.
 */
final class ConfigFetchListener implements OnCompleteListener<Void> {
    final FragmentDetect detect;

    ConfigFetchListener(final FragmentDetect detect) {
        this.detect = detect;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            // Activated first so getString returns the fetched values.
            MyApplication.mFirebaseRemoteConfig.activateFetched();
            Const.TRANSLATE_GOOGLE = MyApplication.mFirebaseRemoteConfig.getString("TRANSLATE_GOOGLE");
            Const.getDataParam = MyApplication.mFirebaseRemoteConfig.getString("getDataParam");

            Log.i("TRANSLATE_GOOGLE", Const.TRANSLATE_GOOGLE);

            detect.startDetection();
        } else {
            // On a failed fetch detection never starts, so the user is told.
            Toast.makeText(detect.getActivity(), R.string.network, Toast.LENGTH_SHORT).show();
        }
    }
}
