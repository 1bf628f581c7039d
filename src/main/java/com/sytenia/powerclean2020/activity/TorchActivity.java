package com.sytenia.powerclean2020.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;

import unnamed.SharedPrefsHelper;
import unnamed.TorchOffEvent;

/**
 * Toggles the flash through the camera service, keeps the state in "is_torch_on", broadcasts
 * "torchpage.change" with "torch_status", posts TorchOffEvent when it goes off, and finishes.
 * Extras: referrer (0 toolbar, 1 charging screen), needKey (false: shown over the lock screen).
 */
public class TorchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra("needKey", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        boolean on = !(Boolean) SharedPrefsHelper.getByTransfer(getApplicationContext(), "is_torch_on", false);
        if (setTorch(on)) {
            SharedPrefsHelper.putToNew(getApplicationContext(), "is_torch_on", on);
            Intent change = new Intent("com.sytenia.powerclean2020.torchpage.change");
            change.setPackage(getPackageName());
            change.putExtra("torch_status", on);
            sendBroadcast(change);
            if (!on) {
                EventBus.getDefault().post(new TorchOffEvent());
            }
        }
        finish();
    }

    /** Sets the torch of the first camera with a flash; false when there is none or it fails. */
    private boolean setTorch(boolean on) {
        try {
            CameraManager camera = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            for (String id : camera.getCameraIdList()) {
                Boolean flash = camera.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    camera.setTorchMode(id, on);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
