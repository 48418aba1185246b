/*
 * Bottom sheet offering album, camera or cancel. It docks at the bottom of the window with the
 * shared dialog animation, and its onClick runs the album or camera listener for those buttons.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MyClickListener;

public class PickImageDlg extends AppCompatDialog implements View.OnClickListener {

    private MyClickListener.OnMyClickListener mAlbumBtnListener, mCameraBtnListener;

    public PickImageDlg(Context context, MyClickListener.OnMyClickListener albumListener,
                        MyClickListener.OnMyClickListener cameraListener) {
        super(context, R.style.MyDialog_Style);
        mAlbumBtnListener = albumListener;
        mCameraBtnListener = cameraListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bottom_dlg);
        findViewById(R.id.from_album).setOnClickListener(this);
        findViewById(R.id.from_camera).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        Window window = getWindow();
        // Gravity.BOTTOM pins the dialog to the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.MyDialog_Anim);
    }

    @Override
    public void onClick(View view) {
        // Both listeners are called with null. Cancel matches no case, and every click, cancel
        // included, reaches dismiss after any listener has run.
        switch (view.getId()) {
            case R.id.from_album:
                mAlbumBtnListener.onClick(null);
                break;
            case R.id.from_camera:
                mCameraBtnListener.onClick(null);
                break;
        }
        dismiss();
    }
}
