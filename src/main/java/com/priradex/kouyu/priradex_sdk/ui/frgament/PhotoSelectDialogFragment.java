/*
 * Shows a dialog at the bottom of the screen that offers camera, album or cancel, and reports the
 * choice to a PhotoSelectListener. newInstance stores two request flags and a photo name in the
 * arguments. onViewCreated styles the window and reads those values back, and onClick passes the
 * matching flag to the listener before dismissing. The caller sets the listener separately,
 * because it is not part of the arguments.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.priradex.kouyu.priradex_sdk.R;

public class PhotoSelectDialogFragment extends DialogFragment implements View.OnClickListener {


    Button btnPhoto;
    Button btnAlbum;
    Button btnCancel;
    /**
     * Copied from the arguments in onViewCreated. Until then it holds the int default of 0.
     */
    private int flag_take_photo;
    private int flag_choose_photo;
    private String photoName;

    public PhotoSelectDialogFragment() {

    }

    /**
     * Optional: when it is null, the photo and album buttons only dismiss the dialog. It is not
     * stored in the arguments, so each new instance needs it set again.
     */
    private PhotoSelectListener listener;

    public void setListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Intended way to create the dialog. The values go into the argument bundle, which the
     * fragment manager keeps when it recreates the fragment.
     */
    public static PhotoSelectDialogFragment newInstance(int takePhoto, int choosePhoto, String photoName) {

        Bundle args = new Bundle();
        args.putInt("takePhoto", takePhoto);
        args.putInt("choosePhoto", choosePhoto);
        args.putString("photoName", photoName);
        PhotoSelectDialogFragment fragment = new PhotoSelectDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar. A window feature must be requested before the dialog's content is
        // set, so it is done here in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_photo, container, false);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        btnPhoto = view.findViewById(R.id.btn_photo);
        btnAlbum = view.findViewById(R.id.btn_album);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnPhoto.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog's window exists at this point. It is placed at the bottom, given a
        // transparent background, and its decor padding is removed so the layout can reach the
        // screen edges.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setWindowAnimations(R.style.Animation);
        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sets the width to the full display width in pixels and keeps the window's current
        // height. For example, on a screen 1080 pixels wide the dialog is 1080 pixels wide.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);

        flag_take_photo = getArguments().getInt("takePhoto");
        flag_choose_photo = getArguments().getInt("choosePhoto");
        photoName = getArguments().getString("photoName");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each choice passes on its flag from the arguments, so the caller can tell its requests
        // apart, and then closes the dialog.
        if (id == R.id.btn_photo) {
            if (listener != null) {
                listener.takePhoto(flag_take_photo);
            }
            dismiss();

        } else if (id == R.id.btn_album) {
            if (listener != null) {
                listener.selectPhoto(flag_choose_photo);
            }
            dismiss();

        } else if (id == R.id.btn_cancel) {
            dismiss();

        }
    }

    /**
     * Implemented by the caller. Each method receives the flag that was given to newInstance for
     * that action.
     */
    public interface PhotoSelectListener {
        void takePhoto(int flag);

        void selectPhoto(int flag);
    }
}
