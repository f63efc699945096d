package org.chromium.chrome;

/**
 * Generated table of ids for this package's dimension resources. Each field is a static final int
 * set from a literal, so it is a compile-time constant: javac copies the number into every class
 * that reads it. Changing a value here without recompiling those classes leaves them holding the
 * old id.
 */
public final class R$dimen {
    /**
     * The values are resource ids, not sizes in pixels or dp. Each one splits as 0xPPTTEEEE. For
     * example, 2131558679 is 0x7F0D0117: package 0x7F, type 0x0D, entry 0x0117 (279).
     */
    public static final int abc_action_bar_content_inset_material = 2131558679;
    /**
     * Fields are listed by name, not by id. This one is 0x7F0D0116, one below the field above it,
     * so a field's position tells nothing about its id.
     */
    public static final int abc_action_bar_default_height_material = 2131558678;
    public static final int abc_action_bar_default_padding_end_material = 2131558681;
    public static final int abc_action_bar_default_padding_start_material = 2131558680;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131558682;
    public static final int abc_action_bar_overflow_padding_end_material = 2131558687;
    public static final int abc_action_bar_overflow_padding_start_material = 2131558686;
    public static final int abc_action_bar_progress_bar_size = 2131558644;
    public static final int abc_action_bar_stacked_max_height = 2131558643;
    public static final int abc_action_bar_stacked_tab_max_width = 2131558642;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131558684;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131558683;
    public static final int abc_action_button_min_height_material = 2131558690;
    public static final int abc_action_button_min_width_material = 2131558689;
    public static final int abc_action_button_min_width_overflow_material = 2131558688;
    public static final int abc_alert_dialog_button_bar_height = 2131558668;
    public static final int abc_button_inset_horizontal_material = 2131558656;
    public static final int abc_button_inset_vertical_material = 2131558655;
    public static final int abc_button_padding_horizontal_material = 2131558658;
    public static final int abc_button_padding_vertical_material = 2131558657;
    /**
     * A name written in mixed case is kept exactly as the field name. The field name, not its
     * place in the list, is what callers bind to.
     */
    public static final int abc_config_prefDialogWidth = 2131558641;
    public static final int abc_control_corner_material = 2131558661;
    public static final int abc_control_inset_material = 2131558659;
    public static final int abc_control_padding_material = 2131558660;
    public static final int abc_dialog_fixed_height_major = 2131558653;
    public static final int abc_dialog_fixed_height_minor = 2131558654;
    public static final int abc_dialog_fixed_width_major = 2131558651;
    public static final int abc_dialog_fixed_width_minor = 2131558652;
    public static final int abc_dialog_list_padding_vertical_material = 2131558669;
    public static final int abc_dialog_min_width_major = 2131558671;
    public static final int abc_dialog_min_width_minor = 2131558672;
    public static final int abc_dialog_padding_material = 2131558666;
    public static final int abc_dialog_padding_top_material = 2131558667;
    /**
     * This and the next field differ only in the _dark/_light suffix, yet they are separate
     * entries (0x7F0D0134 and 0x7F0D0133). Two names always mean two resources here, even when the
     * names nearly match.
     */
    public static final int abc_disabled_alpha_material_dark = 2131558708;
    public static final int abc_disabled_alpha_material_light = 2131558707;
    public static final int abc_dropdownitem_icon_width = 2131558650;
    public static final int abc_dropdownitem_text_padding_left = 2131558648;
    public static final int abc_dropdownitem_text_padding_right = 2131558649;
    public static final int abc_edit_text_inset_bottom_material = 2131558664;
    public static final int abc_edit_text_inset_horizontal_material = 2131558662;
    public static final int abc_edit_text_inset_top_material = 2131558663;
    public static final int abc_floating_window_z = 2131558706;
    public static final int abc_list_item_padding_horizontal_material = 2131558685;
    public static final int abc_panel_menu_list_width = 2131558645;
    public static final int abc_search_view_preferred_width = 2131558647;
    public static final int abc_search_view_text_min_width = 2131558646;
    public static final int abc_seekbar_track_background_height_material = 2131558709;
    public static final int abc_seekbar_track_progress_height_material = 2131558710;
    public static final int abc_select_dialog_padding_start_material = 2131558670;
    public static final int abc_switch_padding = 2131558665;
    public static final int abc_text_size_body_1_material = 2131558700;
    public static final int abc_text_size_body_2_material = 2131558699;
    public static final int abc_text_size_button_material = 2131558702;
    public static final int abc_text_size_caption_material = 2131558701;
    public static final int abc_text_size_display_1_material = 2131558694;
    public static final int abc_text_size_display_2_material = 2131558693;
    public static final int abc_text_size_display_3_material = 2131558692;
    public static final int abc_text_size_display_4_material = 2131558691;
    public static final int abc_text_size_headline_material = 2131558695;
    public static final int abc_text_size_large_material = 2131558703;
    public static final int abc_text_size_medium_material = 2131558704;
    public static final int abc_text_size_menu_material = 2131558698;
    public static final int abc_text_size_small_material = 2131558705;
    public static final int abc_text_size_subhead_material = 2131558697;
    public static final int abc_text_size_subtitle_material_toolbar = 2131558677;
    public static final int abc_text_size_title_material = 2131558696;
    public static final int abc_text_size_title_material_toolbar = 2131558676;
    /**
     * 2131558406 is 0x7F0D0006, entry 6. It is low in the type even though the field sits well
     * down the alphabetical list.
     */
    public static final int accessibility_tab_height = 2131558406;
    public static final int account_chooser_dialog_item_margin = 2131558586;
    public static final int account_chooser_dialog_margin = 2131558585;
    public static final int account_chooser_dialog_title_descriptive_text_size = 2131558588;
    public static final int account_chooser_dialog_title_main_text_size = 2131558587;
    public static final int action_bar_height = 2131558605;
    public static final int activity_horizontal_margin = 2131558613;
    public static final int activity_vertical_margin = 2131558614;
    public static final int address_bar_padding_bottom = 2131558608;
    public static final int address_bar_padding_left = 2131558606;
    public static final int address_bar_padding_top = 2131558607;
    public static final int auto_scroll_full_velocity = 2131558428;
    public static final int autofill_card_unmask_tooltip_horizontal_padding = 2131558492;
    public static final int autofill_card_unmask_tooltip_vertical_padding = 2131558493;
    public static final int badge_border_size = 2131558478;
    public static final int badge_radius = 2131558477;
    public static final int badged_user_picture_height = 2131558475;
    public static final int badged_user_picture_width = 2131558476;
    public static final int bookmark_drawer_drawable_padding = 2131558572;
    public static final int bookmark_folder_item_left = 2131558570;
    public static final int bookmark_item_corner_radius = 2131558565;
    public static final int bookmark_item_icon_size = 2131558567;
    public static final int bookmark_item_icon_text_size = 2131558566;
    public static final int bookmark_item_min_icon_size = 2131558568;
    public static final int bookmark_item_popup_width = 2131558569;
    public static final int bookmark_minimum_dialog_size_tablet = 2131558571;
    public static final int bookmark_widget_min_height = 2131558574;
    public static final int bookmark_widget_min_width = 2131558573;
    public static final int border_texture_title_fade = 2131558421;
    public static final int clear_browsing_data_checkbox_height = 2131558589;
    public static final int color_button_height = 2131558713;
    public static final int color_picker_gradient_margin = 2131558712;
    public static final int compositor_button_slop = 2131558473;
    public static final int compositor_tab_title_bar_shadow_x_offset = 2131558467;
    public static final int compositor_tab_title_bar_shadow_x_offset_incognito = 2131558469;
    public static final int compositor_tab_title_bar_shadow_y_offset = 2131558468;
    public static final int compositor_tab_title_bar_shadow_y_offset_incognito = 2131558470;
    public static final int compositor_tab_title_favicon_size = 2131558472;
    public static final int compositor_tab_title_text_size = 2131558471;
    public static final int config_min_scaling_span = 2131558716;
    public static final int config_min_scaling_touch_major = 2131558717;
    /**
     * 2131558401 is entry 1, the neighbour of the base entry on the next line. The two fields are
     * listed thin-then-wide but numbered wide-then-thin.
     */
    public static final int connection_info_padding_thin = 2131558401;
    /**
     * Lowest id in the table: 2131558400 = 0x7F0D0000, entry 0 of type 0x0D. Every other value
     * here is this base plus its entry index. For example, accessibility_tab_height is 2131558400
     * + 6.
     */
    public static final int connection_info_padding_wide = 2131558400;
    public static final int contextual_search_caption_text_size = 2131558450;
    public static final int contextual_search_peek_promo_height = 2131558448;
    public static final int contextual_search_peek_promo_padding = 2131558449;
    public static final int control_container_height = 2131558497;
    public static final int custom_tabs_bottom_bar_max_height = 2131558581;
    public static final int custom_tabs_control_container_height = 2131558498;
    public static final int custom_tabs_title_text_size = 2131558580;
    public static final int custom_tabs_toolbar_maxWidth = 2131558575;
    public static final int custom_tabs_toolbar_vertical_padding = 2131558576;
    public static final int custom_tabs_url_text_size = 2131558579;
    public static final int data_reduction_promo_button_text_size = 2131558465;
    public static final int data_reduction_promo_illustration_margin_bottom = 2131558466;
    public static final int data_reduction_promo_normal_text_size = 2131558464;
    public static final int data_reduction_promo_screen_width = 2131558461;
    public static final int data_reduction_promo_screen_width_horizontal = 2131558462;
    public static final int data_reduction_promo_title_text_size = 2131558463;
    public static final int data_usage_chart_height = 2131558460;
    public static final int default_favicon_size = 2131558582;
    public static final int dgv_overlap_if_switch_straight_line = 2131558616;
    public static final int dialog_padding_sides = 2131558495;
    public static final int dialog_padding_top = 2131558494;
    /**
     * Not the same resource as abc_disabled_alpha_material_dark (2131558708). It has its own id,
     * 2131558637 = 0x7F0D00ED. A name differing only by a prefix reads a different entry.
     */
    public static final int disabled_alpha_material_dark = 2131558637;
    public static final int disabled_alpha_material_light = 2131558636;
    public static final int document_toolbar_menu_offset = 2131558538;
    public static final int dropdown_item_divider_height = 2131558715;
    public static final int dropdown_item_height = 2131558714;
    public static final int even_out_scrolling = 2131558413;
    public static final int fab_actions_spacing = 2131558598;
    public static final int fab_icon_size = 2131558592;
    public static final int fab_labels_margin = 2131558599;
    public static final int fab_plus_icon_size = 2131558593;
    public static final int fab_plus_icon_stroke = 2131558594;
    public static final int fab_shadow_offset = 2131558595;
    public static final int fab_shadow_radius = 2131558596;
    public static final int fab_size_mini = 2131558591;
    public static final int fab_size_normal = 2131558590;
    public static final int fab_stroke_width = 2131558597;
    public static final int find_in_page_popup_height = 2131558510;
    public static final int find_in_page_popup_margin_end = 2131558511;
    public static final int find_in_page_popup_width = 2131558509;
    public static final int find_in_page_separator_width = 2131558508;
    public static final int find_result_bar_active_min_height = 2131558504;
    public static final int find_result_bar_draw_width = 2131558502;
    public static final int find_result_bar_min_gap_between_stacks = 2131558506;
    public static final int find_result_bar_result_min_height = 2131558503;
    public static final int find_result_bar_stacked_result_height = 2131558507;
    public static final int find_result_bar_touch_width = 2131558501;
    public static final int find_result_bar_vertical_padding = 2131558505;
    public static final int fre_button_bar_height = 2131558481;
    public static final int fre_button_padding = 2131558482;
    public static final int fre_button_text_size = 2131558485;
    public static final int fre_content_margin = 2131558479;
    public static final int fre_image_height = 2131558487;
    public static final int fre_margin = 2131558483;
    public static final int fre_normal_text_size = 2131558486;
    public static final int fre_title_text_size = 2131558484;
    public static final int fre_tos_checkbox_padding = 2131558488;
    public static final int fre_vertical_spacing = 2131558480;
    public static final int highlight_alpha_material_colored = 2131558640;
    public static final int highlight_alpha_material_dark = 2131558639;
    public static final int highlight_alpha_material_light = 2131558638;
    public static final int incognito_block_height = 2131558609;
    public static final int incognito_tab_height = 2131558611;
    public static final int incognito_tab_width = 2131558610;
    public static final int infobar_big_icon_margin = 2131558447;
    public static final int infobar_big_icon_message_size = 2131558430;
    public static final int infobar_big_icon_size = 2131558446;
    public static final int infobar_control_margin_between_columns = 2131558443;
    public static final int infobar_control_margin_between_items = 2131558441;
    public static final int infobar_control_margin_between_rows = 2131558442;
    public static final int infobar_descriptive_text_size = 2131558431;
    public static final int infobar_margin_above_button_row = 2131558440;
    public static final int infobar_margin_above_control_groups = 2131558439;
    public static final int infobar_margin_between_stacked_buttons = 2131558433;
    public static final int infobar_max_width = 2131558435;
    public static final int infobar_min_width = 2131558434;
    public static final int infobar_padding = 2131558432;
    public static final int infobar_peeking_height = 2131558438;
    public static final int infobar_shadow_height = 2131558437;
    public static final int infobar_shadow_width = 2131558436;
    public static final int infobar_small_icon_margin = 2131558445;
    public static final int infobar_small_icon_size = 2131558444;
    public static final int infobar_text_size = 2131558429;
    public static final int item_home_page_height = 2131558602;
    /**
     * Three related names, but ids 617, 618 and 619 run in a different order from the listing
     * (max_drag, escape_max, escape). Refer to each by field name, never by offset from a
     * neighbour.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131558617;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131558619;
    public static final int item_touch_helper_swipe_escape_velocity = 2131558618;
    /**
     * The keyboard_accessory fields hold the top of the range, 2131558718 to 2131558722 (entries
     * 0x013E to 0x0142). All of this type's entries therefore fit in 0x0000 to 0x0142, well inside
     * the 16-bit entry part of the id.
     */
    public static final int keyboard_accessory_chip_height = 2131558718;
    public static final int keyboard_accessory_half_padding = 2131558719;
    public static final int keyboard_accessory_height = 2131558720;
    public static final int keyboard_accessory_padding = 2131558721;
    /**
     * Highest id in the table: 2131558722 = 0x7F0D0142, entry 322. Together with the base entry 0,
     * all 323 fields fall inside 0x7F0D0000 to 0x7F0D0142.
     */
    public static final int keyboard_accessory_text_size = 2131558722;
    public static final int link_preview_overlay_radius = 2131558711;
    public static final int location_bar_icon_width = 2131558533;
    public static final int location_bar_incognito_badge_padding = 2131558528;
    public static final int location_bar_margin_bottom = 2131558525;
    public static final int location_bar_margin_top = 2131558524;
    public static final int location_bar_status_separator_width = 2131558537;
    public static final int location_bar_url_text_size = 2131558527;
    public static final int media_session_icon_size = 2131558583;
    public static final int menu_badge_translation_y_distance = 2131558427;
    public static final int menu_negative_software_vertical_offset = 2131558425;
    public static final int menu_vertical_fade_distance = 2131558426;
    public static final int menu_width = 2131558424;
    public static final int min_spacing = 2131558411;
    public static final int min_toolbar_icon_side_padding = 2131558578;
    public static final int min_touch_target_size = 2131558459;
    public static final int most_visited_bg_corner_radius = 2131558539;
    public static final int most_visited_icon_size = 2131558548;
    public static final int most_visited_layout_bleed = 2131558543;
    public static final int most_visited_layout_max_width = 2131558540;
    public static final int most_visited_layout_no_logo_padding_top = 2131558542;
    public static final int most_visited_layout_padding_top = 2131558541;
    public static final int most_visited_max_horizontal_spacing = 2131558546;
    public static final int most_visited_min_horizontal_spacing = 2131558545;
    public static final int most_visited_offline_badge_size = 2131558549;
    public static final int most_visited_tile_width = 2131558547;
    public static final int most_visited_vertical_spacing = 2131558544;
    public static final int mr_controller_volume_group_list_item_height = 2131558633;
    public static final int mr_controller_volume_group_list_item_icon_size = 2131558634;
    public static final int mr_controller_volume_group_list_max_height = 2131558632;
    public static final int mr_controller_volume_group_list_padding_top = 2131558635;
    public static final int mr_dialog_fixed_width_major = 2131558630;
    public static final int mr_dialog_fixed_width_minor = 2131558631;
    public static final int notification_large_icon_height = 2131558674;
    public static final int notification_large_icon_width = 2131558673;
    public static final int notification_subtext_size = 2131558675;
    public static final int ntp_interest_item_image_size = 2131558559;
    public static final int ntp_interest_item_image_text_size = 2131558560;
    public static final int ntp_interest_item_min_height = 2131558558;
    public static final int ntp_interest_item_text_size = 2131558557;
    public static final int ntp_list_item_min_height = 2131558552;
    public static final int ntp_list_item_padding = 2131558551;
    public static final int ntp_list_item_text_size = 2131558553;
    public static final int ntp_logo_height = 2131558550;
    public static final int ntp_shadow_height = 2131558554;
    public static final int offline_page_item_vertical_spacing = 2131558584;
    public static final int omnibox_suggestion_answer_height = 2131558530;
    public static final int omnibox_suggestion_height = 2131558529;
    public static final int omnibox_suggestion_list_padding_bottom = 2131558532;
    public static final int omnibox_suggestion_list_padding_top = 2131558531;
    public static final int over_scroll = 2131558412;
    public static final int over_scroll_slide = 2131558416;
    public static final int overlay_panel_bar_height = 2131558451;
    public static final int overlay_panel_text_size = 2131558452;
    public static final int password_generation_divider_height = 2131558453;
    public static final int password_generation_horizontal_margin = 2131558455;
    public static final int password_generation_text_size = 2131558454;
    public static final int password_generation_text_vertical_margin = 2131558456;
    public static final int pref_autofill_field_horizontal_padding = 2131558457;
    public static final int pref_autofill_field_top_padding = 2131558458;
    /**
     * Listed after the pref_ fields even though "pl" sorts before "pr". Lookups go by field name,
     * so the listing order has no effect on which id a caller gets.
     */
    public static final int place_autocomplete_button_padding = 2131558620;
    public static final int place_autocomplete_powered_by_google_height = 2131558628;
    public static final int place_autocomplete_powered_by_google_start = 2131558629;
    public static final int place_autocomplete_prediction_height = 2131558623;
    public static final int place_autocomplete_prediction_horizontal_margin = 2131558624;
    public static final int place_autocomplete_prediction_primary_text = 2131558625;
    public static final int place_autocomplete_prediction_secondary_text = 2131558626;
    public static final int place_autocomplete_progress_horizontal_margin = 2131558622;
    public static final int place_autocomplete_progress_size = 2131558621;
    public static final int place_autocomplete_separator_start = 2131558627;
    public static final int recent_tabs_visible_separator_padding = 2131558561;
    public static final int settings_padding = 2131558612;
    public static final int signin_chooser_padding = 2131558490;
    public static final int signin_image_carousel_width = 2131558489;
    public static final int signin_screen_top_padding = 2131558491;
    public static final int snackbar_margin_tablet = 2131558564;
    public static final int snackbar_min_height = 2131558562;
    public static final int snackbar_width_tablet = 2131558563;
    public static final int snippets_thumbnail_size = 2131558555;
    public static final int snippets_vertical_space = 2131558556;
    public static final int stack_buffer_height = 2131558409;
    public static final int stack_buffer_width = 2131558410;
    public static final int stacked_tab_visible_size = 2131558408;
    public static final int swipe_commit_distance = 2131558407;
    public static final int tab_menu_item_height = 2131558600;
    public static final int tab_menu_width = 2131558601;
    public static final int tab_strip_and_toolbar_height = 2131558500;
    public static final int tab_strip_height = 2131558496;
    public static final int tab_title_favicon_end_padding = 2131558423;
    public static final int tab_title_favicon_start_padding = 2131558422;
    public static final int tabindicator_separator_width = 2131558615;
    public static final int tablet_toolbar_end_padding = 2131558536;
    public static final int tablet_toolbar_start_padding = 2131558534;
    public static final int tablet_toolbar_start_padding_no_buttons = 2131558535;
    public static final int tabswitcher_border_frame_padding_left = 2131558417;
    public static final int tabswitcher_border_frame_padding_top = 2131558418;
    public static final int tabswitcher_border_frame_transparent_side = 2131558420;
    public static final int tabswitcher_border_frame_transparent_top = 2131558419;
    public static final int toolbar_button_width = 2131558523;
    public static final int toolbar_edge_padding = 2131558526;
    public static final int toolbar_height_no_shadow = 2131558522;
    public static final int toolbar_icon_height = 2131558577;
    public static final int toolbar_swipe_commit_distance = 2131558415;
    public static final int toolbar_swipe_space_between_tabs = 2131558414;
    /**
     * Adjacent entries 0x0078 and 0x0079 (2131558520 and 2131558521). Each digit count has its own
     * id, and nothing in this class links one to the other.
     */
    public static final int toolbar_tab_count_text_size_1_digit = 2131558520;
    public static final int toolbar_tab_count_text_size_2_digit = 2131558521;
    public static final int user_picture_size = 2131558474;
    public static final int vk_header_height = 2131558603;
    public static final int vk_item_height = 2131558604;
    public static final int webapp_control_container_height = 2131558499;
    public static final int webapp_home_screen_icon_size = 2131558512;
    public static final int webapp_splash_large_title_margin_bottom = 2131558519;
    public static final int webapp_splash_offset = 2131558513;
    public static final int webapp_splash_small_image_size = 2131558517;
    public static final int webapp_splash_small_title_margin_top = 2131558518;
    /**
     * The three splash image fields are listed ideal, minimum, threshold, but their ids run 514,
     * 515, 516 as ideal, threshold, minimum. Here too the id order cannot be read off the listing.
     */
    public static final int webapp_splash_image_size_ideal = 2131558514;
    public static final int webapp_splash_image_size_minimum = 2131558516;
    public static final int webapp_splash_image_size_threshold = 2131558515;
    /**
     * Values of the same type share the 0x7F0D prefix. Only the low 16 bits tell one dimension
     * from another. For this field that is 0x0003, from 2131558403 - 2131558400.
     */
    public static final int website_settings_popup_button_height = 2131558403;
    public static final int website_settings_popup_button_padding_sides = 2131558404;
    public static final int website_settings_popup_padding_sides = 2131558402;
    public static final int website_settings_popup_permission_icon_size = 2131558405;
}
