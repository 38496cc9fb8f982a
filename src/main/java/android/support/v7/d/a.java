/*
 * Holds constant int tables. In nested class c, each int array is paired with index constants that
 * share its name prefix and give positions inside that array. Class b holds the key that c.a
 * passes to View.getTag and View.setTag to keep a view's earlier elevation. Class a_2 holds a
 * further group of named int constants. Code reads a slot as array[index constant], so the two
 * must stay in step.
 */
package android.support.v7.d;

public final class a {
   /**
    * Each index constant is a position in the array with the same prefix. Within every array the
    * values ascend, and each index follows its element's place in the array, not the order the
    * constants are declared in. Reordering or inserting an array element without renumbering the
    * later indices makes a lookup read the wrong slot.
    */
   public static final class c {
      public static final int CoordinatorLayout_keylines = 0;
      public static final int CoordinatorLayout_statusBarBackground = 1;
      /**
       * There are two entries, so keylines (0) and statusBarBackground (1) are the only valid
       * indices.
       */
      public static final int[] CoordinatorLayout = new int[]{2130968762, 2130968850};
      public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
      public static final int CoordinatorLayout_Layout_layout_anchor = 1;
      public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
      public static final int CoordinatorLayout_Layout_layout_behavior = 3;
      public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
      public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
      public static final int CoordinatorLayout_Layout_layout_keyline = 6;
      /**
       * There are seven entries, giving indices 0 to 6. The one smaller value comes first, which
       * is why android_layout_gravity is 0 and the layout_ names follow from 1.
       */
      public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130968765, 2130968766, 2130968767,
            2130968770, 2130968771, 2130968772};
      public static final int FontFamily_fontProviderAuthority = 0;
      public static final int FontFamily_fontProviderCerts = 1;
      public static final int FontFamily_fontProviderFetchStrategy = 2;
      public static final int FontFamily_fontProviderFetchTimeout = 3;
      public static final int FontFamily_fontProviderPackage = 4;
      public static final int FontFamily_fontProviderQuery = 5;
      public static final int[] FontFamily = new int[]{2130968728, 2130968729, 2130968730, 2130968731, 2130968732,
            2130968733};
      /**
       * These constants are declared out of index order. android_fontWeight is 1 and
       * android_fontStyle is 2 because they match element positions in the FontFamilyFont array,
       * whose values ascend.
       */
      public static final int FontFamilyFont_android_font = 0;
      public static final int FontFamilyFont_android_fontStyle = 2;
      public static final int FontFamilyFont_android_fontWeight = 1;
      public static final int FontFamilyFont_font = 3;
      public static final int FontFamilyFont_fontStyle = 4;
      public static final int FontFamilyFont_fontWeight = 5;
      public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968726, 2130968734,
            2130968735};
      /**
       * android_orientation is 0 and android_descendantFocusability is 1 for the same reason: the
       * smaller array value sits first.
       */
      public static final int RecyclerView_android_descendantFocusability = 1;
      public static final int RecyclerView_android_orientation = 0;
      public static final int RecyclerView_fastScrollEnabled = 2;
      public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
      public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
      public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
      public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
      public static final int RecyclerView_layoutManager = 7;
      public static final int RecyclerView_reverseLayout = 8;
      public static final int RecyclerView_spanCount = 9;
      public static final int RecyclerView_stackFromEnd = 10;
      /**
       * There are eleven entries, giving indices 0 to 10, and RecyclerView_stackFromEnd holds the
       * last one.
       */
      public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130968721, 2130968722, 2130968723,
            2130968724, 2130968725, 2130968764, 2130968825, 2130968840, 2130968846};
   }

   /**
    * Every value in this class is distinct. This matters for any value used as a tag key, because
    * two equal keys on one view would overwrite each other.
    */
   public static final class b {
      public static final int action_container = 2131296276;
      public static final int action_divider = 2131296278;
      public static final int action_image = 2131296279;
      public static final int action_text = 2131296285;
      public static final int actions = 2131296286;
      public static final int async = 2131296318;
      public static final int blocking = 2131296329;
      public static final int bottom = 2131296330;
      public static final int chronometer = 2131296354;
      public static final int end = 2131296388;
      public static final int forever = 2131296412;
      public static final int icon = 2131296474;
      public static final int icon_group = 2131296475;
      public static final int info = 2131296484;
      public static final int italic = 2131296491;
      /**
       * c.a uses this key to store a view's elevation from before the drag raise as a Float. c.a's
       * reset restores that value and then sets the tag back to null.
       */
      public static final int item_touch_helper_previous_elevation = 2131296494;
      public static final int left = 2131296496;
      public static final int line1 = 2131296497;
      public static final int line3 = 2131296498;
      public static final int none = 2131296558;
      public static final int normal = 2131296559;
      public static final int notification_background = 2131296561;
      public static final int notification_main_column = 2131296562;
      public static final int notification_main_column_container = 2131296563;
      public static final int right = 2131296607;
      public static final int right_icon = 2131296608;
      public static final int right_side = 2131296609;
      public static final int start = 2131296662;
      public static final int tag_transition_group = 2131296669;
      public static final int text = 2131296670;
      public static final int text2 = 2131296671;
      public static final int time = 2131296680;
      public static final int title = 2131296681;
      public static final int top = 2131296684;
   }

   public static final class a_2 {
      public static final int compat_button_inset_horizontal_material = 2131165282;
      public static final int compat_button_inset_vertical_material = 2131165283;
      public static final int compat_button_padding_horizontal_material = 2131165284;
      public static final int compat_button_padding_vertical_material = 2131165285;
      public static final int compat_control_corner_material = 2131165286;
      public static final int fastscroll_default_thickness = 2131165338;
      public static final int fastscroll_margin = 2131165339;
      public static final int fastscroll_minimum_range = 2131165340;
      public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165363;
      public static final int item_touch_helper_swipe_escape_max_velocity = 2131165364;
      public static final int item_touch_helper_swipe_escape_velocity = 2131165365;
      public static final int notification_action_icon_size = 2131165382;
      public static final int notification_action_text_size = 2131165383;
      public static final int notification_big_circle_margin = 2131165384;
      public static final int notification_content_margin_start = 2131165385;
      public static final int notification_large_icon_height = 2131165386;
      public static final int notification_large_icon_width = 2131165387;
      public static final int notification_main_column_padding_top = 2131165388;
      public static final int notification_media_narrow_margin = 2131165389;
      public static final int notification_right_icon_size = 2131165390;
      public static final int notification_right_side_padding_top = 2131165391;
      public static final int notification_small_icon_background_padding = 2131165392;
      public static final int notification_small_icon_size_as_large = 2131165393;
      public static final int notification_subtext_size = 2131165394;
      public static final int notification_top_pad = 2131165395;
      public static final int notification_top_pad_large_text = 2131165396;
   }
}
