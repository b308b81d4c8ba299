/*
 * Accessibility delegate whose behaviour is picked by an integer kind, with target as the object
 * it reads from. Kind 0 copies a CheckableImageButton's e and d fields into the node's checkable
 * and checked state, and kind 1 copies a navigation menu item's x field into checkable. Kind 2
 * sets a hint text chosen by whether the picker's m0 view is visible. Kind 3 exposes and handles a
 * dismiss-style action for a bottom sheet dialog, and any other kind reports a button's position
 * inside a toggle group. Each branch of the two init methods lets the base delegate fill the event
 * or node first.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.b_2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.k_2;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

import app.nodeinfo.CollectionItemInfo;
import app.nodeinfo.NodeInfoCompat;

public final class ListenerAccessibilityDelegate extends b_2 {
   /**
    * Selects the branch in every override; target must be of the type that branch casts it to, or
    * a ClassCastException follows.
    */
   public final int kind;
   public final Object target;

   public ListenerAccessibilityDelegate(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
      switch (this.kind) {
         case 0:
            super.onInitializeAccessibilityEvent(view, event);
            // The event's checked state comes from the same button field d that the node info
            // reports as checked.
            event.setChecked(((CheckableImageButton)this.target).d);
            break;
         default:
            super.onInitializeAccessibilityEvent(view, event);
      }
   }

   @Override
   public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoCompat info) {
      Object target = this.target;
      switch (this.kind) {
         case 0:
            super.onInitializeAccessibilityNodeInfo(view, info);
            CheckableImageButton button = (CheckableImageButton)target;
            boolean checkable = button.e;
            AccessibilityNodeInfo nodeInfo = info.nodeInfo;
            nodeInfo.setCheckable(checkable);
            nodeInfo.setChecked(button.d);
            break;
         case 1:
            super.onInitializeAccessibilityNodeInfo(view, info);
            boolean menuCheckable = ((NavigationMenuItemView)target).x;
            info.nodeInfo.setCheckable(menuCheckable);
            break;
         case 2:
            super.onInitializeAccessibilityNodeInfo(view, info);
            k_2 picker = (k_2)target;
            String hint;
            // Visibility 0 is View.VISIBLE, so the hint string is chosen by whether m0 is
            // currently shown.
            if (picker.m0.getVisibility() == 0) {
               hint = picker.F().getResources().getString(2131820880);
            } else {
               hint = picker.F().getResources().getString(2131820878);
            }

            info.nodeInfo.setHintText(hint);
            break;
         case 3:
            super.onInitializeAccessibilityNodeInfo(view, info);
            BottomSheetDialog dialog = (BottomSheetDialog)target;
            AccessibilityNodeInfo dialogInfo = info.nodeInfo;
            // The action added here is the one performAccessibilityAction turns into
            // dialog.cancel(), so both places test the same dialog.j flag.
            if (dialog.j) {
               info.addAction(1048576);
               dialogInfo.setDismissable(true);
            } else {
               dialogInfo.setDismissable(false);
            }
            break;
         default:
            super.onInitializeAccessibilityNodeInfo(view, info);
            int unusedValue = MaterialButtonToggleGroup.k;
            MaterialButtonToggleGroup group;
            group = (MaterialButtonToggleGroup)target;
            int position;
            if (view instanceof MaterialButton) {
               // position of the button among the counted buttons before it
               position = 0;
               // Example: with children A, B, then view, where only A is a MaterialButton passing
               // group.c, the view gets position 1.
               for (int child = 0; child < group.getChildCount(); ++child) {
                  if (group.getChildAt(child) == view) {
                     info.setCollectionItemInfo(CollectionItemInfo.obtain(((MaterialButton)view).o, 0, 1, position, 1));
                     return;
                  }

                  if (group.getChildAt(child) instanceof MaterialButton && group.c(child)) {
                     ++position;
                  }
               }
            }

            // Reached when view is not a child of the group or not a MaterialButton; -1 goes in
            // the same argument slot as a found position.
            position = -1;
            info.setCollectionItemInfo(CollectionItemInfo.obtain(((MaterialButton)view).o, 0, 1, position, 1));
      }
   }

   @Override
   public boolean performAccessibilityAction(View view, int action, Bundle arguments) {
      boolean handled;
      switch (this.kind) {
         case 3:
            // Any other action, or a dialog whose j flag is false, falls through to the base
            // delegate.
            if (action == 1048576) {
               BottomSheetDialog dialog = (BottomSheetDialog)this.target;
               if (dialog.j) {
                  dialog.cancel();
                  handled = true;
                  return handled;
               }
            }

            handled = super.performAccessibilityAction(view, action, arguments);
            break;
         default:
            handled = super.performAccessibilityAction(view, action, arguments);
      }

      return handled;
   }
}
