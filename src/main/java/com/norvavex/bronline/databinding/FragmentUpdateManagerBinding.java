// Written by hand in the form Android view binding generates for fragment_update_manager.xml
package com.norvavex.bronline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvavex.bronline.R;

public final class FragmentUpdateManagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonRepeat;

  @NonNull
  public final Button buttonSend;

  @NonNull
  public final Switch devModSwitch;

  @NonNull
  public final TextView loadingPercent;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvBr;

  @NonNull
  public final TextView tvBr2;

  @NonNull
  public final TextView tvPatchData;

  @NonNull
  public final TextView tvSizeOfAdditionDownloadPatchData;

  @NonNull
  public final TextView tvSizeOfUpdate;

  @NonNull
  public final ProgressBar waitFinishOfCancel;

  @NonNull
  public final TextView waitFinishOfCancelText;

  private FragmentUpdateManagerBinding(@NonNull FrameLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonRepeat, @NonNull Button buttonSend, @NonNull Switch devModSwitch,
      @NonNull TextView loadingPercent, @NonNull TextView loadingText,
      @NonNull ProgressBar progressBar, @NonNull TextView tvBr, @NonNull TextView tvBr2,
      @NonNull TextView tvPatchData, @NonNull TextView tvSizeOfAdditionDownloadPatchData,
      @NonNull TextView tvSizeOfUpdate, @NonNull ProgressBar waitFinishOfCancel,
      @NonNull TextView waitFinishOfCancelText) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonRepeat = buttonRepeat;
    this.buttonSend = buttonSend;
    this.devModSwitch = devModSwitch;
    this.loadingPercent = loadingPercent;
    this.loadingText = loadingText;
    this.progressBar = progressBar;
    this.tvBr = tvBr;
    this.tvBr2 = tvBr2;
    this.tvPatchData = tvPatchData;
    this.tvSizeOfAdditionDownloadPatchData = tvSizeOfAdditionDownloadPatchData;
    this.tvSizeOfUpdate = tvSizeOfUpdate;
    this.waitFinishOfCancel = waitFinishOfCancel;
    this.waitFinishOfCancelText = waitFinishOfCancelText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_update_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateManagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_cancel;
      Button buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_repeat;
      Button buttonRepeat = rootView.findViewById(id);
      if (buttonRepeat == null) {
        break missingId;
      }

      id = R.id.button_send;
      Button buttonSend = rootView.findViewById(id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.dev_mod_switch;
      Switch devModSwitch = rootView.findViewById(id);
      if (devModSwitch == null) {
        break missingId;
      }

      id = R.id.loading_percent;
      TextView loadingPercent = rootView.findViewById(id);
      if (loadingPercent == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = rootView.findViewById(id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_br;
      TextView tvBr = rootView.findViewById(id);
      if (tvBr == null) {
        break missingId;
      }

      id = R.id.tv_br2;
      TextView tvBr2 = rootView.findViewById(id);
      if (tvBr2 == null) {
        break missingId;
      }

      id = R.id.tv_patch_data;
      TextView tvPatchData = rootView.findViewById(id);
      if (tvPatchData == null) {
        break missingId;
      }

      id = R.id.tv_size_of_addition_download_patch_data;
      TextView tvSizeOfAdditionDownloadPatchData = rootView.findViewById(id);
      if (tvSizeOfAdditionDownloadPatchData == null) {
        break missingId;
      }

      id = R.id.tv_size_of_update;
      TextView tvSizeOfUpdate = rootView.findViewById(id);
      if (tvSizeOfUpdate == null) {
        break missingId;
      }

      id = R.id.wait_finish_of_cancel;
      ProgressBar waitFinishOfCancel = rootView.findViewById(id);
      if (waitFinishOfCancel == null) {
        break missingId;
      }

      id = R.id.wait_finish_of_cancel_text;
      TextView waitFinishOfCancelText = rootView.findViewById(id);
      if (waitFinishOfCancelText == null) {
        break missingId;
      }

      return new FragmentUpdateManagerBinding((FrameLayout) rootView, buttonCancel, buttonRepeat,
          buttonSend, devModSwitch, loadingPercent, loadingText, progressBar, tvBr, tvBr2,
          tvPatchData, tvSizeOfAdditionDownloadPatchData, tvSizeOfUpdate, waitFinishOfCancel,
          waitFinishOfCancelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
