// Written by hand in the form Android view binding generates for new_menu_pause_action_button_item.xml
package com.norvavex.bronline.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvavex.bronline.R;

public final class NewMenuPauseActionButtonItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View newMenuPauseActionButtonsAura;

  @NonNull
  public final ImageView newMenuPauseActionButtonsIcon;

  @NonNull
  public final TextView newMenuPauseActionButtonsText;

  private NewMenuPauseActionButtonItemBinding(@NonNull FrameLayout rootView,
      @NonNull View newMenuPauseActionButtonsAura, @NonNull ImageView newMenuPauseActionButtonsIcon,
      @NonNull TextView newMenuPauseActionButtonsText) {
    this.rootView = rootView;
    this.newMenuPauseActionButtonsAura = newMenuPauseActionButtonsAura;
    this.newMenuPauseActionButtonsIcon = newMenuPauseActionButtonsIcon;
    this.newMenuPauseActionButtonsText = newMenuPauseActionButtonsText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewMenuPauseActionButtonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewMenuPauseActionButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_menu_pause_action_button_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewMenuPauseActionButtonItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.new_menu_pause_action_buttons_aura;
      View newMenuPauseActionButtonsAura = rootView.findViewById(id);
      if (newMenuPauseActionButtonsAura == null) {
        break missingId;
      }

      id = R.id.new_menu_pause_action_buttons_icon;
      ImageView newMenuPauseActionButtonsIcon = rootView.findViewById(id);
      if (newMenuPauseActionButtonsIcon == null) {
        break missingId;
      }

      id = R.id.new_menu_pause_action_buttons_text;
      TextView newMenuPauseActionButtonsText = rootView.findViewById(id);
      if (newMenuPauseActionButtonsText == null) {
        break missingId;
      }

      return new NewMenuPauseActionButtonItemBinding((FrameLayout) rootView,
          newMenuPauseActionButtonsAura, newMenuPauseActionButtonsIcon,
          newMenuPauseActionButtonsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
